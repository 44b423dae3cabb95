/*
 * Tests the statistics screen, started as ForumStatisticsActivity with ARG_MODULE_ID 1 against the
 * server from ForumTest. The tests cover the counter rows, a refresh, and both failure paths of
 * ForumManager.getForumStatistics.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bhim.app.guide.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.manager.ForumManager;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest extends ForumTest {
	private ForumStatisticsActivity launch() {
		Intent intent = new Intent(this.app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		return Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
	}

	@Test
	public void countersShowInOrderWithGroupedDigits() throws Exception {
		ForumStatisticsActivity activity = this.launch();
		CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
		waitUntil(() -> card.getVisibility() == View.VISIBLE);
		assertEquals("Statistics", title(card));
		// Only five counters are expected, so no guest-online row shows. The post count shows with
		// grouped digits as 1,236, and tapping that row toasts the same text.
		assertEquals(List.of("Threads=3", "Posts=1,236", "Members=3", "Active members=2", "Online=2"), rows(card));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		clickRow(card, 1);
		assertEquals("1,236", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshShowsTheForumsNewCounts() throws Exception {
		ForumStatisticsActivity activity = this.launch();
		CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
		waitUntil(() -> card.getVisibility() == View.VISIBLE);
		// Adding one more thread line to the forum data and restarting the server raises the count
		// from 3 to 4, which the refresh must pick up.
		this.startForum("thread|Help|2", "thread|Help|2\nthread|News|7");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(card).get(0).equals("Threads=4"));
	}

	@Test
	public void forumDownShowsTheEmptyViewAndWhy() throws Exception {
		// With the server stopped the connection fails, so the result carries the
		// could-not-be-reached message built from the address.
		this.forum.stop();
		ForumStatisticsActivity activity = this.launch();
		waitUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("could not be reached"));
	}

	@Test
	public void forumErrorMessageIsToasted() throws Exception {
		// An address with an extra path segment makes the forum answer with an error status, and
		// its message is toasted unchanged through the ForumException branch.
		this.app.forumManager = new ForumManager(new ForumAccount(1, this.app.settingsManager.settings.ForumAddress + "/old"));
		ForumStatisticsActivity activity = this.launch();
		waitUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("No such page: /old/statistics", ShadowToast.getTextOfLatestToast());
	}
}
