// Stand-in for the Rong IM SDK's client: keeps the received messages in memory, per conversation,
// with their unread counts.
package io.rong.imlib;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
	/**
	 * Messages live only in memory, so the new RongIM that init makes starts empty; the Rong SDK
	 * keeps messages in a local database.
	 */
	private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	private final Map<String, Integer> unread = new HashMap<String, Integer>();

	public synchronized int getUnreadCount(ConversationType type, String targetId) {
		Integer count = unread.get(key(type, targetId));
		return count == null ? 0 : count;
	}

	public synchronized List<Message> getLatestMessages(ConversationType type, String targetId, int count) {
		List<Message> list = messages.get(key(type, targetId));
		List<Message> latest = new ArrayList<Message>();
		for (int i = list == null ? -1 : list.size() - 1; i >= 0 && latest.size() < count; i--) {
			latest.add(list.get(i));
		}
		return latest;
	}

	public synchronized void addReceived(ConversationType type, String targetId, Message message) {
		String key = key(type, targetId);
		if (!messages.containsKey(key)) {
			messages.put(key, new ArrayList<Message>());
		}
		messages.get(key).add(message);
		unread.put(key, getUnreadCount(type, targetId) + 1);
	}

	public synchronized void markRead(ConversationType type, String targetId) {
		unread.remove(key(type, targetId));
	}

	public synchronized int getTotalUnreadCount(ConversationType... types) {
		int total = 0;
		for (ConversationType type : types) {
			for (Map.Entry<String, Integer> e : unread.entrySet()) {
				if (e.getKey().startsWith(type.name() + "/")) {
					total += e.getValue();
				}
			}
		}
		return total;
	}

	private static String key(ConversationType type, String targetId) {
		return type.name() + "/" + targetId;
	}

	public enum ErrorCode {
		TOKEN_EMPTY
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}
}
