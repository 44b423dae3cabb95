/*
 * Robolectric tests of the forum account screen as MainActivity shows it, run against the
 * ForumServer that ForumTest starts. Each test sets up state through the shared ApplicationContext
 * (a stored session, settings fields or forum data), starts or refreshes the screen, and waits on
 * the main looper until the forum card shows. It then checks card titles, row labels, or the
 * intents the rows start, which must target the right class and carry ARG_MODULE_ID 1.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bhim.app.guide.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest extends ForumTest {
	private MainActivity activity;

	private ForumAccount account() {
		return this.app.forumManager.getForumAccount(1);
	}

	/** Starts the app's launcher, as Android does, and waits until the cards are loaded. */
	private ForumAccountFragment launch() throws InterruptedException {
		// The intent is resolved from the manifest, so the test also fails if MainActivity stops
		// being the launcher.
		Intent launch = this.app.getPackageManager().getLaunchIntentForPackage(this.app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the lifecycle through resume, so onCreate has already added the fragment
		// when the wait begins.
		this.activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		return this.loaded();
	}

	private ForumAccountFragment loaded() throws InterruptedException {
		// A visible forum card is taken as the sign that loading has ended. The fragment is then
		// looked up in the content view, where refresh may have swapped it.
		waitUntil(() -> this.card(R.id.card_forum).getVisibility() == View.VISIBLE);
		return (ForumAccountFragment) this.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private CardViewNative card(int id) {
		return this.activity.findViewById(id);
	}

	/**
	 * Only ForumPreferences is written and the manager's session is left alone, so the session
	 * tests depend on the screen reading the stored session on its next load.
	 */
	private void signIn(String cookie, String token) {
		this.app.forumPreferences.setCookie(this.account(), cookie);
		this.app.forumPreferences.setSessionToken(this.account(), token);
	}

	private Intent nextStarted() {
		// Removes and returns the next intent started on the application.
		return shadowOf(this.app).getNextStartedActivity();
	}

	/** Taps a row; the screen it opens gets the module id. */
	private Intent open(int cardId, int row, Class<?> screen) {
		clickRow(this.card(cardId), row);
		Intent intent = this.nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Row screens must receive module 1.
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	@Test
	public void startShowsBothCardsAndHidesTheProgress() throws Exception {
		ForumAccountFragment fragment = this.launch();
		assertEquals(1, fragment.moduleId);
		assertEquals(View.VISIBLE, this.card(R.id.card_account).getVisibility());
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void signedOutOffersSignInSignUpPeopleAndStatistics() throws Exception {
		this.launch();
		// Signed out, the account card shows the generic title, the two sign-in rows and the
		// default light avatar; the unchanged forum data gives the forum card People and
		// Statistics.
		assertEquals("Account", title(this.card(R.id.card_account)));
		assertEquals(List.of("Sign in", "Sign up"), rows(this.card(R.id.card_account)));
		assertEquals(List.of("People", "Statistics"), rows(this.card(R.id.card_forum)));
		ImageView avatar = this.card(R.id.card_account).findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void signUpAndPeopleFollowTheConfig() throws Exception {
		// Turns the sign-up flag and the guest-people flag from 1 to 0 in the forum data, so each
		// of those rows disappears.
		this.startForum("signUpFlag|1\nconfig|guestPeopleFlag|1", "signUpFlag|0\nconfig|guestPeopleFlag|0");
		this.launch();
		assertEquals(List.of("Sign in"), rows(this.card(R.id.card_account)));
		assertEquals(List.of("Statistics"), rows(this.card(R.id.card_forum)));
	}

	@Test
	public void storedSessionIsRestoredAndTheUserShown() throws Exception {
		// The user's name showing proves the stored session was read back and sent. The avatar
		// loads separately and gets its own wait until a bitmap replaces the default.
		this.signIn("forum_session=a1", "token-a1");
		this.launch();
		assertEquals("alice", title(this.card(R.id.card_account)));
		assertEquals(List.of("Messages", "Profile", "Sign out"), rows(this.card(R.id.card_account)));
		assertEquals("1", this.account().user.userId);
		ImageView avatar = this.card(R.id.card_account).findViewById(R.id.card_header_ico);
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void sessionTheForumDoesNotKnowShowsTheSignedOutCard() throws Exception {
		// The forum refuses this token, so loadUser clears the user and the signed-out rows
		// appear.
		this.signIn("forum_session=a1", "expired");
		this.launch();
		assertNull(this.account().user);
		assertEquals(List.of("Sign in", "Sign up"), rows(this.card(R.id.card_account)));
	}

	@Test
	public void darkLayoutsOnlyForExactlyDark() throws Exception {
		// Only the exact string DARK gives the dark background 0xFF303030 and the dark title
		// colour. Lower-case dark falls back to the light values, so the match is case-sensitive.
		this.app.settingsManager.settings.PrimaryBgColor = "DARK";
		ForumAccountFragment fragment = this.launch();
		assertEquals(0xFF303030, ((ColorDrawable) fragment.getView().getBackground()).getColor());
		TextView title = this.card(R.id.card_account).findViewById(R.id.card_header_title);
		assertEquals(this.app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());

		this.app.settingsManager.settings.PrimaryBgColor = "dark";
		this.activity.refresh();
		fragment = this.loaded();
		assertEquals(0xFFFAFAFA, ((ColorDrawable) fragment.getView().getBackground()).getColor());
		title = this.card(R.id.card_account).findViewById(R.id.card_header_title);
		assertEquals(this.app.getColor(R.color.theme_light_title), title.getCurrentTextColor());
	}

	@Test
	public void menuIconsContrastWithTheActionBar() throws Exception {
		// A dark bar (#202020) should get the white search icon and a light one (#E0E0E0) the
		// black icon. Each refresh builds a fragment that reads the ActionBarBgColor of that
		// moment.
		this.app.settingsManager.settings.ActionBarBgColor = "#202020";
		this.launch();
		this.activity.refresh();
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(this.loaded().searchItem.getIcon()).getCreatedFromResId());

		this.app.settingsManager.settings.ActionBarBgColor = "#E0E0E0";
		this.activity.refresh();
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(this.loaded().searchItem.getIcon()).getCreatedFromResId());
	}

	@Test
	public void refreshAndResult111ReloadTheCards() throws Exception {
		// The first half checks that the refresh menu item reloads the account after a sign-in.
		// The second half then clears the manager's session and user, so only the newly stored
		// session can produce the second name after result 111 with RESULT_OK.
		ForumAccountFragment fragment = this.launch();
		this.signIn("forum_session=a1", "token-a1");
		shadowOf(this.activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> title(this.card(R.id.card_account)).equals("alice"));

		this.signIn("forum_session=b1", "token-b1");
		this.app.forumManager.restoreSession(null, null);
		this.account().user = null;
		fragment.onActivityResult(111, Activity.RESULT_OK, null);
		waitUntil(() -> title(this.card(R.id.card_account)).equals("bob"));
	}

	@Test
	public void searchSubmitOpensTheSearchScreen() throws Exception {
		this.launch();
		this.activity.refresh();
		// setQuery with submit set fires the query listener, which must open the search screen
		// with the module id and the query in ARG_SEARCH_QUERY.
		ForumAccountFragment fragment = this.loaded();
		assertTrue(fragment.searchItem.isVisible());
		fragment.searchItem.expandActionView();
		((SearchView) fragment.searchItem.getActionView()).setQuery("rules", true);
		Intent intent = this.nextStarted();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("rules", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void noSearchForGuestsUnlessTheForumAllowsIt() throws Exception {
		// Guest search is switched off in the forum data and nobody is signed in, so the search
		// item must be hidden.
		this.startForum("guestSearchFlag|1", "guestSearchFlag|0");
		this.launch();
		this.activity.refresh();
		assertFalse(this.loaded().searchItem.isVisible());
	}

	@Test
	public void signedOutRowsOpenTheirScreens() throws Exception {
		this.launch();
		this.open(R.id.card_forum, 0, ForumPeopleActivity.class);
		// The statistics intent is then launched for real, to check that its extras carry through
		// to the fragment's card.
		Intent statistics = this.open(R.id.card_forum, 1, ForumStatisticsActivity.class);
		ForumStatisticsActivity statisticsActivity = Robolectric.buildActivity(ForumStatisticsActivity.class, statistics).setup().get();
		waitUntil(() -> statisticsActivity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);

		// Sign in and sign up are started for a result, with request codes 3 and 7.
		clickRow(this.card(R.id.card_account), 0);
		ShadowActivity.IntentForResult signIn = shadowOf(this.activity).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(3, signIn.requestCode);
		clickRow(this.card(R.id.card_account), 1);
		ShadowActivity.IntentForResult signUp = shadowOf(this.activity).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(7, signUp.requestCode);
		assertEquals(1, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void signedInRowsOpenTheirScreens() throws Exception {
		this.signIn("forum_session=a1", "token-a1");
		this.launch();
		this.open(R.id.card_account, 0, ForumMessageActivity.class);
		Intent profile = this.open(R.id.card_account, 1, ForumProfileActivity.class);
		// The profile intent must also carry the loaded user's name and id.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signOutYesEndsTheSessionAndShowsTheSignedOutCard() throws Exception {
		this.signIn("forum_session=a1", "token-a1");
		this.launch();
		// Row 2 is Sign out, which asks for confirmation first.
		clickRow(this.card(R.id.card_account), 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming must clear the user, both stored keys and the manager's session. The final
		// direct request shows the forum itself now refuses the old cookie and token with 401.
		this.loaded();
		assertEquals("Account", title(this.card(R.id.card_account)));
		assertNull(this.account().user);
		assertNull(this.app.forumPreferences.getCookie(this.account()));
		assertNull(this.app.forumPreferences.getSessionToken(this.account()));
		assertFalse(this.app.forumManager.hasSession());
		HttpURLConnection user = (HttpURLConnection) new URL(this.account().address + "/user").openConnection();
		user.setRequestProperty("Cookie", "forum_session=a1");
		user.setRequestProperty("X-Session-Token", "token-a1");
		assertEquals(401, user.getResponseCode());
	}

	@Test
	public void signOutInAnotherHostShowsTheSignedOutCardThere() throws Exception {
		this.signIn("forum_session=a1", "token-a1");
		// Hosting the fragment in another activity checks that signing out updates the card
		// without MainActivity.refresh.
		ForumSettingsActivity host = Robolectric.buildActivity(ForumSettingsActivity.class).setup().get();
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		// commitNow attaches the fragment at once, so its card can be found right away.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		CardViewNative account = host.findViewById(R.id.card_account);
		waitUntil(() -> account.getVisibility() == View.VISIBLE);
		clickRow(account, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> title(account).equals("Account"));
	}

	@Test
	public void signOutNoKeepsEverything() throws Exception {
		this.signIn("forum_session=a1", "token-a1");
		ForumAccountFragment fragment = this.launch();
		clickRow(this.card(R.id.card_account), 2);
		// Cancelling must leave the user, the stored cookie, the session and the fragment as they
		// were; idle runs any work the click posted before these checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("alice", this.account().user.userName);
		assertEquals("forum_session=a1", this.app.forumPreferences.getCookie(this.account()));
		assertTrue(this.app.forumManager.hasSession());
		assertTrue(fragment.isAdded());
	}
}
