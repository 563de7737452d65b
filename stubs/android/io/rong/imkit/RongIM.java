// Stand-in for the Rong IM SDK: a plain IM service. connect accepts any non-empty token (the user
// id is the token); messages come only from receive(targetId, text), which a test or run calls to
// play a teacher's message; startPrivateChat marks that conversation read. Answers on the main thread.
// init(Context) starts a fresh service (the Application calls it).
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class RongIM {
	private static RongIM instance;
	private static UserInfoProvider userInfoProvider;

	private final RongIMClient client = new RongIMClient();
	private UserInfo currentUserInfo;
	private OnReceiveUnreadCountChangedListener countListener;
	private ConversationType[] countTypes;

	public static void init(Context context) {
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		post(new Runnable() {
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onError(RongIMClient.ErrorCode.TOKEN_EMPTY);
				} else {
					callback.onSuccess(token);
				}
			}
		});
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		// The provider is only stored and isCacheUserInfo is ignored, while Rong's RongIM asks the
		// provider for names and portraits.
		userInfoProvider = provider;
	}

	public static void receive(String targetId, String text) {
		instance.client.addReceived(ConversationType.PRIVATE, targetId,
				new Message(new TextMessage(text), System.currentTimeMillis()));
		instance.notifyUnreadCount();
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
			ConversationType... types) {
		countListener = listener;
		countTypes = types;
		notifyUnreadCount();
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		// No chat screen opens and the context and title are ignored, while Rong's RongIM starts
		// its conversation activity.
		client.markRead(ConversationType.PRIVATE, targetId);
		notifyUnreadCount();
	}

	public void logout() {
		currentUserInfo = null;
		countListener = null;
	}

	private void notifyUnreadCount() {
		final OnReceiveUnreadCountChangedListener listener = countListener;
		if (listener != null) {
			final int count = client.getTotalUnreadCount(countTypes);
			post(new Runnable() {
				public void run() {
					listener.onMessageIncreased(count);
				}
			});
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}
}
