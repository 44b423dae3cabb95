/*
 * Forum API client. request builds the URL as the account's address plus a path, sends the shared
 * cookie and token when both are set, and parses the JSON answer, turning an error status into a
 * ForumException that carries the forum's message. The load and get methods write their results
 * into the module's ForumAccount, and screens read them from there. One session serves all
 * modules, and it must be set (for example through restoreSession) before loadUser asks the forum
 * for anyone.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forums of the app's forum modules over HTTP with JSON, under each module's forum
 * address, and holds the forum session (cookie and token) that is sent with the requests.
 */
public class ForumManager {
	/**
	 * Both fields stay null until restoreSession sets them; while either is null, no session
	 * headers are sent.
	 */
	public String cookie;
	public String sessionToken;
	/**
	 * Keyed by moduleId: a later account with the same id replaces the earlier one, and an id that
	 * was never passed in gives null.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<>();

	public ForumManager(ForumAccount... accounts) {
		for(ForumAccount account : accounts) {
			this.accounts.put(account.moduleId, account);
		}
	}

	public ForumAccount getForumAccount(long moduleId) {
		return this.accounts.get(moduleId);
	}

	public boolean hasSession() {
		return this.cookie != null && this.sessionToken != null;
	}

	public void restoreSession(String cookie, String sessionToken) {
		this.cookie = cookie;
		this.sessionToken = sessionToken;
	}

	public void loadForumConfig(long moduleId) throws IOException, JSONException {
		ForumAccount account = this.getForumAccount(moduleId);
		JSONObject json = this.request(account, "GET", "/config");
		ForumAccount.Config config = new ForumAccount.Config();
		// optString with a null fallback means a flag missing from the answer stays null, which
		// ForumAccount reads as off.
		config.signUpFlag = json.optString("signUpFlag", null);
		config.guestPeopleFlag = json.optString("guestPeopleFlag", null);
		config.guestSearchFlag = json.optString("guestSearchFlag", null);
		config.messageFlag = json.optString("messageFlag", null);
		config.conversationFlag = json.optString("conversationFlag", null);
		config.hidePeopleFlag = json.optString("hidePeopleFlag", null);
		account.config = config;
	}

	/** Loads the user of the session; none when there is no session or the forum knows none. */
	public void loadUser(long moduleId) throws IOException, JSONException {
		ForumAccount account = this.getForumAccount(moduleId);
		// Without a session the user is cleared with no network call, so isSignedIn turns false.
		if(!this.hasSession()) {
			account.user = null;
			return;
		}

		try {
			JSONObject json = this.request(account, "GET", "/user");
			ForumAccount.User user = new ForumAccount.User();
			user.userId = json.optString("userId", null);
			user.userName = json.optString("userName", null);
			user.avatarUrl = json.optString("avatarUrl", null);
			account.user = user;
		}
		catch(ForumException e) {
			ErrorLogger.log(e);
			account.user = null;
		}
	}

	/** Ends the session on the forum; true when the forum did. */
	public boolean signOut(long moduleId) {
		try {
			this.request(this.getForumAccount(moduleId), "POST", "/signout");
			return true;
		}
		catch(IOException | JSONException e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	/** Loads the config again, and the user when there is a session; a failure is logged. */
	public void refreshForumAccount(long moduleId) {
		// The config is loaded first, and if that fails the user is not reloaded. Any failure is
		// only logged, so the account keeps what it held before.
		try {
			this.loadForumConfig(moduleId);
			if(this.hasSession()) {
				this.loadUser(moduleId);
			}
		}
		catch(IOException | JSONException e) {
			ErrorLogger.log(e);
		}
	}

	public ServiceResult<ForumStatistics> getForumStatistics(long moduleId) {
		ForumAccount account = this.getForumAccount(moduleId);
		// On any failure, success stays false and data stays null, and message says why.
		ServiceResult<ForumStatistics> result = new ServiceResult<>();
		try {
			JSONObject json = this.request(account, "GET", "/statistics");
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = count(json, "totalThreads");
			statistics.totalPosts = count(json, "totalPosts");
			statistics.totalMembers = count(json, "totalMembers");
			statistics.activeMembers = count(json, "activeMembers");
			statistics.totalOnline = count(json, "totalOnline");
			statistics.guestOnline = count(json, "guestOnline");
			account.statistics = statistics;
			result.data = statistics;
			result.success = true;
		}
		catch(ForumException e) {
			result.message = e.getMessage();
		}
		catch(IOException | JSONException e) {
			// A connection or parse failure gets a fixed message naming the account's address, not
			// the exception text.
			ErrorLogger.log(e);
			result.message = "The forum at " + account.address + " could not be reached";
		}

		return result;
	}

	private static Integer count(JSONObject json, String name) throws JSONException {
		// An absent key becomes null; a value that is present but not numeric throws
		// JSONException.
		return json.has(name) ? Integer.valueOf(json.getInt(name)) : null;
	}

	/** Sends a request with the session, if any; an answer with an error status throws its message. */
	private JSONObject request(ForumAccount account, String method, String path) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(account.address + path).openConnection();
		try {
			connection.setRequestMethod(method);
			if(this.hasSession()) {
				connection.setRequestProperty("Cookie", this.cookie);
				connection.setRequestProperty("X-Session-Token", this.sessionToken);
			}

			int status = connection.getResponseCode();
			// For any status of 400 or above the error stream is read and its body is also parsed
			// as JSON, so a body that is not JSON throws JSONException before the status is
			// checked.
			try(InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				if(status >= 400) {
					throw new ForumException(json.optString("message", "The forum answered " + status));
				}

				return json;
			}
		}
		finally {
			// The connection is dropped after every request, whether the request returned or
			// threw.
			connection.disconnect();
		}
	}

	/**
	 * Outcome of a call that reports failure in message instead of throwing.
	 */
	public static class ServiceResult<T> {
		public boolean success;
		public T data;
		public String message;
	}

	/** An error that the forum answered, with its message. */
	private static class ForumException extends IOException {
		ForumException(String message) {
			super(message);
		}
	}
}
