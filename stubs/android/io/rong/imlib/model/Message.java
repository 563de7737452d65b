// Stand-in for the Rong IM SDK: a message with its content and the time it was sent (ms).
package io.rong.imlib.model;

public class Message {
	private final MessageContent content;
	private final long sentTime;

	public Message(MessageContent content, long sentTime) {
		this.content = content;
		this.sentTime = sentTime;
	}

	public MessageContent getContent() {
		return content;
	}

	public long getSentTime() {
		return sentTime;
	}
}
