/*
 * Launcher activity: it colours the action bar from the shared settings and then puts a
 * ForumAccountFragment into the content view. The fragment gets the settings' ForumModuleId as
 * ARG_MODULE_ID in its arguments. refresh swaps in a new fragment, which rebuilds the screen from
 * the settings as they are at that moment.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.manager.SettingsManager;

/**
 * The launcher: shows the account screen of the forum module named in the settings.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * The same Settings object that ApplicationContext holds, so changes made to its fields
	 * elsewhere are seen by the next refresh.
	 */
	private SettingsManager.Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.settings = ((ApplicationContext) this.getApplicationContext()).settingsManager.settings;
		// The bar is coloured only here, so a later change to ActionBarBgColor does not recolour
		// it.
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.settings.ActionBarBgColor)));
		// After a recreation the fragment manager restores the earlier fragment, so one is added
		// only on a first start.
		if(savedInstanceState == null) {
			this.refresh();
		}
	}

	/** Shows a new account screen for the same module, so its cards and menu are built again. */
	public void refresh() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", this.settings.ForumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		this.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
