// Stand-in for the Umeng push SDK: the push agent keeps this device's tags, aliases (one per alias
// type) and the handler that taps on notifications go to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.k;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
	private static PushAgent agent;

	private final Context context;
	private final TagManager tagManager = new TagManager();
	private final Map<String, String> aliases = new HashMap<String, String>();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (agent == null || agent.context != context.getApplicationContext()) {
			agent = new PushAgent(context.getApplicationContext());
		}
		return agent;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	public synchronized void addAlias(String alias, String type) throws JSONException {
		check(alias, type);
		// The alias is kept only in memory here, while the Umeng SDK registers it with its push
		// server.
		aliases.put(type, alias);
	}

	public synchronized void removeAlias(String alias, String type) throws JSONException {
		check(alias, type);
		if (alias.equals(aliases.get(type))) {
			aliases.remove(type);
		}
	}

	public synchronized Map<String, String> getAliases() {
		return new HashMap<String, String>(aliases);
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}

	private static void check(String alias, String type) {
		if (alias == null || alias.length() == 0 || type == null || type.length() == 0) {
			throw new k.e("alias and alias type must not be empty");
		}
	}
}
