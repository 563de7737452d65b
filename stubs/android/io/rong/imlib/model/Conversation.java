// Stand-in for the Rong IM SDK: the kinds of conversation.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE
	}
}
