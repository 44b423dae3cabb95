/*
 * Loads settings.properties from the assets once, in the constructor, and copies four keys into a
 * Settings object that ApplicationContext shares. Any holder can change its public fields later.
 */
package com.wellaren.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads the app's settings from the settings.properties file in its assets.
 */
public class SettingsManager {
	public final Settings settings = new Settings();

	public SettingsManager(Context context) {
		Properties properties = new Properties();
		try(InputStream in = context.getAssets().open("settings.properties")) {
			properties.load(in);
		}
		catch(IOException e) {
			// The IOException is rethrown unchecked, so a missing file stops the Application's
			// onCreate.
			throw new UncheckedIOException(e);
		}

		this.settings.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
		this.settings.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
		// A missing or non-numeric ForumModuleId throws NumberFormatException; the other keys are
		// simply null when absent.
		this.settings.ForumModuleId = Long.parseLong(properties.getProperty("ForumModuleId"));
		this.settings.ForumAddress = properties.getProperty("ForumAddress");
	}

	public static final class Settings {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public long ForumModuleId;
		public String ForumAddress;
	}
}
