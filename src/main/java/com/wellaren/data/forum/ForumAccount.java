/*
 * Per-module state that ForumManager fills in: the config from /config, the user from /user and
 * the statistics from /statistics. Screens then read it through the checks below.
 */
package com.wellaren.data.forum;

/**
 * The account of one forum module: the forum's config, the signed-in user and the last statistics.
 * A config flag is on when it is "1"; with no config loaded every flag is off.
 */
public class ForumAccount {
	public final long moduleId;
	public final String address;
	public Config config;
	public User user;
	public ForumStatistics statistics;

	public ForumAccount(long moduleId, String address) {
		this.moduleId = moduleId;
		this.address = address;
	}

	/**
	 * True as long as a user is loaded; loadUser sets it back to null when there is no session or
	 * the forum refuses it.
	 */
	public boolean isSignedIn() {
		return this.user != null;
	}

	public boolean isGuestSearchAllowed() {
		return this.config != null && "1".equals(this.config.guestSearchFlag);
	}

	public boolean isMessagingSupported() {
		return this.config != null && "1".equals(this.config.messageFlag);
	}

	public boolean isConversationSupported() {
		return this.config != null && "1".equals(this.config.conversationFlag);
	}

	public boolean isPeopleHidden() {
		return this.config != null && "1".equals(this.config.hidePeopleFlag);
	}

	/**
	 * The flags are kept as the forum's strings; a flag the forum leaves out is null and so reads
	 * as off.
	 */
	public static class Config {
		public String signUpFlag;
		public String guestPeopleFlag;
		public String guestSearchFlag;
		public String messageFlag;
		public String conversationFlag;
		public String hidePeopleFlag;
	}

	public static class User {
		public String userId;
		public String userName;
		public String avatarUrl;
	}
}
