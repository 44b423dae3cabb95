/*
 * Hosts StatisticsFragment: it colours the action bar from the settings and hands the intent's
 * extras to the fragment unchanged as its arguments, so ARG_MODULE_ID reaches the fragment without
 * being read here.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.StatisticsFragment;

/**
 * Shows the statistics of the forum module given by the intent's ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String actionBarColor = ((ApplicationContext) this.getApplicationContext()).settingsManager.settings.ActionBarBgColor;
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
		// On a recreation the fragment manager brings back the earlier fragment, so adding only on
		// a first start keeps a single copy.
		if(savedInstanceState == null) {
			StatisticsFragment fragment = new StatisticsFragment();
			fragment.setArguments(this.getIntent().getExtras());
			this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
