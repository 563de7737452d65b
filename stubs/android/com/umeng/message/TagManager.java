// Stand-in for the Umeng push SDK: the tags this device is registered under.
package com.umeng.message;

import java.util.ArrayList;
import java.util.List;

public class TagManager {
	private final List<String> tags = new ArrayList<String>();

	/**
	 * Held only in memory; Umeng sends tags to its server.
	 */
	public synchronized void add(String... newTags) {
		for (String tag : newTags) {
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}

	public synchronized List<String> getTags() {
		return new ArrayList<String>(tags);
	}
}
