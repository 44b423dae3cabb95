/*
 * Builds the app-wide objects once at process start, in dependency order: the settings come first,
 * because the forum manager's only account is made from their ForumModuleId and ForumAddress, and
 * then the session store. Screens reach all three through getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumPreferences;
import com.wellaren.manager.SettingsManager;

/**
 * The app's Application: holds the settings, the forum manager for the settings' forum module and
 * the stored forum sessions.
 */
public class ApplicationContext extends Application {
	public SettingsManager settingsManager;
	public ForumManager forumManager;
	public ForumPreferences forumPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		this.settingsManager = new SettingsManager(this);
		SettingsManager.Settings settings = this.settingsManager.settings;
		this.forumManager = new ForumManager(new ForumAccount(settings.ForumModuleId, settings.ForumAddress));
		this.forumPreferences = new ForumPreferences(this);
	}
}
