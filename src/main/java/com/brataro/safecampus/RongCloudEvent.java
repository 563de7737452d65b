/*
 * Supplies RongIM with user info: once setOtherListener registers the single shared instance,
 * RongIM asks getUserInfo for each userId it needs to show.
 */
package com.brataro.safecampus;

import com.brataro.safecampus.model.User;
import com.brataro.safecampus.tool.LocalUserService;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 融云事件：连接成功后设置的监听
 */
public class RongCloudEvent implements RongIM.UserInfoProvider {

	private static RongCloudEvent instance;

	public static synchronized RongCloudEvent getInstance() {
		if (instance == null) {
			instance = new RongCloudEvent();
		}
		return instance;
	}

	public void setOtherListener() {
		RongIM.setUserInfoProvider(this, true);
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		User user = LocalUserService.getParentInfo();
		// The userId only becomes the UserInfo id; every id gets the same stored parent name, or
		// its own id when no parent is stored, and a null portrait.
		return new UserInfo(userId, user == null ? userId : user.getParentName(), null);
	}
}
