// Stand-in for the Umeng push SDK: its class k holds the exception k.e that alias calls raise.
package com.umeng.message.proguard;

public class k {
	public static class e extends RuntimeException {
		public e(String message) {
			super(message);
		}
	}
}
