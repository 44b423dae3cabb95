/*
 * Keeps each module's session in the private SharedPreferences file "forum", under keys that end
 * in the module id; for module 1 these are cookie_1 and session_token_1. The getters return null
 * when nothing is stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * The forum session (cookie and token) that a sign-in leaves, stored per forum module.
 */
public class ForumPreferences {
	private final SharedPreferences preferences;

	public ForumPreferences(Context context) {
		this.preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
	}

	public String getCookie(ForumAccount account) {
		return this.preferences.getString("cookie_" + account.moduleId, null);
	}

	public String getSessionToken(ForumAccount account) {
		return this.preferences.getString("session_token_" + account.moduleId, null);
	}

	public void setCookie(ForumAccount account, String cookie) {
		this.set("cookie_" + account.moduleId, cookie);
	}

	public void setSessionToken(ForumAccount account, String sessionToken) {
		this.set("session_token_" + account.moduleId, sessionToken);
	}

	/** A null value removes the key. */
	private void set(String key, String value) {
		// Storing null deletes the key, so the getters' null default then shows the session as
		// gone. apply writes the change asynchronously.
		if(value == null) {
			this.preferences.edit().remove(key).apply();
		}
		else {
			this.preferences.edit().putString(key, value).apply();
		}
	}
}
