/*
 * Shows a forum account screen with two list cards: one with account actions that depend on
 * whether the user is signed in, and one with forum links. A background task makes sure the forum
 * config and user are loaded, restoring a session from the stored cookie and token if needed, and
 * then rebuilds both cards from the shared forumAccount. Tapping a row starts the activity named
 * by the row's action string, passing moduleId to it. Sign-out clears the user and stored
 * credentials, runs a sign-out task, and then either refreshes MainActivity or reloads the cards.
 * The action bar's search box sends its query to a search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.ColorUtil;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BackgroundTask;
import com.wellaren.context.ApplicationContext;
import com.bhim.app.guide.R;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners so that the search box built in onCreateOptionsMenu reports
 * its queries and close events back to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment
		implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Set in onCreate before any other callback reads it. It supplies the theme settings, the
	 * forum manager and the forum preferences used throughout the fragment and its inner classes.
	 */
	protected ApplicationContext applicationContext;
	/**
	 * Read from the ARG_MODULE_ID argument in onActivityCreated. It is passed to each forum
	 * manager call and to each activity this screen starts.
	 */
	protected long moduleId;
	private SearchView searchView;
	/**
	 * Stays null until the options menu is built. onQueryTextSubmit collapses it after starting a
	 * search.
	 */
	protected MenuItem searchItem = null;
	/**
	 * Fetched from the forum manager in onActivityCreated. The cards read its sign-in state,
	 * config and user each time they are built, and the sign-out dialog sets its user to null.
	 */
	private ForumAccount forumAccount;
	/**
	 * Found in the activity's view hierarchy and kept hidden until the first load finishes.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Holds the most recent load, so that a refresh can check its status before starting another
	 * one.
	 */
	private LoadCardsTask cardsTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked and the search and refresh items
		// do not appear.
		this.setHasOptionsMenu(true);
		// Casts the Application object, so the app's application class must be ApplicationContext
		// or this line throws ClassCastException.
		this.applicationContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Only the exact string "DARK" picks the dark layout. Any other value, including "dark",
		// falls through to the light layout.
		if (this.applicationContext.settingsManager.settings.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_account_dark, null);
		}
		else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the argument is missing, so a fragment created without it
		// works with module 0.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.forumAccount = this.applicationContext.forumManager.getForumAccount(this.moduleId);
		// Looks up the cards in the activity, not in this fragment's view, so the host layout must
		// contain these ids. Both cards stay GONE until onPostExecute shows them.
		this.accountCard = this.getActivity().findViewById(R.id.card_account);
		this.accountCard.setVisibility(View.GONE);
		this.forumCard = this.getActivity().findViewById(R.id.card_forum);
		this.forumCard.setVisibility(View.GONE);
		// Starts the first load. The progress bar shows in onPreExecute and fades out once the
		// cards are built.
		this.cardsTask = new LoadCardsTask();
		this.cardsTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			this.searchItem = menu.findItem(R.id.menu_search);
			// Search is offered only when the host is MainActivity and the forum either allows
			// guest search or the user is signed in. In every other case the item is hidden and
			// the icons keep their menu defaults.
			if ((this.forumAccount.isGuestSearchAllowed() || this.forumAccount.isSignedIn()) && this.getActivity() instanceof MainActivity) {
				this.searchItem.setVisible(true);
				this.searchView = (SearchView) this.searchItem.getActionView();

				try {
					this.searchView.setIconifiedByDefault(true);
					this.searchView.setQueryHint(this.getString(R.string.search_hint));
					// getSystemService may return null, in which case the searchable info is
					// skipped and the box still reports submits to this fragment.
					SearchManager searchManager = (SearchManager) this.applicationContext.getSystemService(Context.SEARCH_SERVICE);
					if(searchManager != null) {
						this.searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getActivity().getComponentName()));
					}

					this.searchView.setOnQueryTextListener(this);
					this.searchView.setOnCloseListener(this);
				}
				catch(Exception e) {
					// A failure while setting up the search view is logged here, so the icon
					// tinting below still runs.
					ErrorLogger.log(e);
				}

				// A white contrast color selects the white icons and anything else the black ones.
				// parseColor throws on a malformed setting, which the outer catch logs.
				if(ColorUtil.getContrastColor(Color.parseColor(this.applicationContext.settingsManager.settings.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
				}
				else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
			else {
				this.searchItem.setVisible(false);
			}
		}
		catch(Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_refresh: {
				// A tap while a load is still running is ignored, so two loads never rebuild the
				// cards at the same time through this path.
				if(this.cardsTask == null || this.cardsTask.status == BackgroundTask.Status.FINISHED) {
					this.cardsTask = new LoadCardsTask();
					this.cardsTask.execute();
				}
				break;
			}
		}

		// The refresh case breaks out of the switch and still returns whatever the superclass
		// reports.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload. Results with other codes leave the cards as
		// they are.
		if(requestCode == 111) {
			this.cardsTask = new LoadCardsTask();
			this.cardsTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets SearchView carry out its default close behaviour.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Passes the module id together with the raw query, which is not trimmed or checked for
		// being empty.
		Intent intent = new Intent(this.applicationContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", this.moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		this.getActivity().startActivity(intent);
		// Collapsing the item after the launch means the search box is closed when the user comes
		// back.
		this.searchItem.collapseActionView();
		// Returning true tells SearchView that the query is handled here, so it does not fire its
		// own search intent.
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String text) {
		// Returning false leaves typing to SearchView's default handling; no action is taken until
		// the query is submitted.
		return false;
	}

	/**
	 * Runs onPreExecute to show the progress bar, loads state in doInBackground, then rebuilds
	 * both cards in onPostExecute. The Boolean result is not read, so the cards are built either
	 * way from whatever forumAccount holds at that moment.
	 */
	private final class LoadCardsTask extends BackgroundTask {
		@Override
		protected final Object doInBackground() {
			return this.loadAccountState();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The fragment may have been detached while loading was in progress. In that case
			// nothing is built, and the views and getString are not touched.
			if(ForumAccountFragment.this.isAdded()) {
				// A new card is built on each load, so its rows reflect the current sign-in state.
				ForumAccountCard accountCardContent = ForumAccountFragment.this.new ForumAccountCard(ForumAccountFragment.this.applicationContext);
				accountCardContent.w();
				// The first load attaches the card with setCard. Later loads take the other
				// branch, which hands the new content to the card view that is already showing.
				if(ForumAccountFragment.this.accountCard.getCard() == null) {
					ForumAccountFragment.this.accountCard.setCard(accountCardContent);
				}
				else {
					ForumAccountFragment.this.accountCard.a(accountCardContent);
				}

				ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
				ForumStatsCard statsCardContent = ForumAccountFragment.this.new ForumStatsCard(
						ForumAccountFragment.this.applicationContext);
				statsCardContent.w();
				if(ForumAccountFragment.this.forumCard.getCard() == null) {
					ForumAccountFragment.this.forumCard.setCard(statsCardContent);
				}
				else {
					ForumAccountFragment.this.forumCard.a(statsCardContent);
				}

				ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
				// Hide progress bar
				try {
					// getView is null once the view is destroyed, and in that case the bar is left
					// as it is.
					if(ForumAccountFragment.this.getView() != null) {
						ProgressBar progressBar = ForumAccountFragment.this.getView().findViewById(R.id.progress);
						Animation animation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(),
								R.anim.fade_out_fast);
						// A view animation does not change visibility, so without this listener
						// the bar would reappear at the end of the fade. The listener sets it to
						// GONE when the animation ends.
						animation.setAnimationListener(ForumAccountFragment.this.new HideProgressListener(progressBar));
						progressBar.startAnimation(animation);
					}
				}
				catch(Exception e) {
					ErrorLogger.log(e);
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Loads only what is missing: the config if it is null, and the user if it is null. Before
		 * loading the user it restores a session from the stored cookie and token when the manager
		 * has none. It returns true only if no step throws. For example, with the config present,
		 * no user and no session, it calls restoreSession and then loadUser and returns true. If
		 * loadForumConfig throws, the user is not loaded and the result is false.
		 */
		private Boolean loadAccountState() {
			boolean loaded = false;
			try {
				if(ForumAccountFragment.this.forumAccount.config == null) {
					ForumAccountFragment.this.applicationContext.forumManager.loadForumConfig(ForumAccountFragment.this.moduleId);
				}

				if(ForumAccountFragment.this.forumAccount.user == null) {
					if(!ForumAccountFragment.this.applicationContext.forumManager.hasSession()) {
						ForumAccountFragment.this.applicationContext.forumManager.restoreSession(ForumAccountFragment.this.applicationContext.forumPreferences.getCookie(ForumAccountFragment.this.forumAccount), ForumAccountFragment.this.applicationContext.forumPreferences.getSessionToken(ForumAccountFragment.this.forumAccount));
					}

					ForumAccountFragment.this.applicationContext.forumManager.loadUser(ForumAccountFragment.this.moduleId);
				}

				loaded = true;
			}
			catch(Exception e) {
				ErrorLogger.log(e);
			}

			return loaded;
		}

		@Override
		protected final void onPreExecute() {
			// Show progress bar
			try {
				// If the view is not yet available, the exception is logged and the load still
				// goes ahead without a visible progress bar.
				ProgressBar progressBar = ForumAccountFragment.this.getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			}
			catch(Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

	/**
	 * Keeps a reference to the bar it hides, so one instance is created for each fade-out.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Signs out through the forum manager, then clears the manager's in-memory cookie and session
	 * token. The stored copies are cleared earlier, by the dialog that starts this task.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean signedOut;

		@Override
		protected final Object doInBackground() {
			this.signedOut = ForumAccountFragment.this.applicationContext.forumManager.signOut(ForumAccountFragment.this.moduleId);
			ForumManager forumManager = ForumAccountFragment.this.applicationContext.forumManager;
			// These fields are cleared whatever signOut returned, so the manager holds no
			// credentials after this task runs.
			forumManager.cookie = null;
			forumManager.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				ForumAccountFragment.this.isAdded();
			}
			catch(Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
		}
	}

	/**
	 * The account card. Its header shows the user name and avatar when signed in, and its rows are
	 * chosen from the sign-in state and the forum's features.
	 */
	public final class ForumAccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;

		public ForumAccountCard(Context context) {
			super(context);
		}

		@Override
		protected final void b() {
			this.a(false);
		}

		@Override
		public final int d() {
			// Uses the same "DARK" test as onCreateView, so the rows match the fragment's theme.
			return ForumAccountFragment.this.applicationContext.settingsManager.settings.PrimaryBgColor.equals("DARK")?
					R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// A signed-in user with a non-empty name gets that name and avatar URL. Otherwise the
			// title is the account string and avatarUrl stays null, so the header falls back to
			// the default avatar.
			ForumAccountCardHeader header = this.new ForumAccountCardHeader(this.v);
			if(ForumAccountFragment.this.forumAccount.isSignedIn() && !TextUtils.isEmpty(ForumAccountFragment.this.forumAccount.user.userName)) {
				header.A = ForumAccountFragment.this.forumAccount.user.userName;
				header.avatarUrl = ForumAccountFragment.this.forumAccount.user.avatarUrl;
			}
			else {
				header.A = ForumAccountFragment.this.getString(R.string.account);
			}

			return header;
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// A new list is built on each call, so rows from an earlier state are not carried
			// over.
			this.rows = new ArrayList<>();
			ForumAccountRow row;
			ForumAccountRow signInRow;
			// Rows come out in this order. Signed out with sign-up flag "1": Sign in, Sign up.
			// Signed in with messaging and conversations supported: Messages, Conversations,
			// Profile, Sign out. Signed in with neither: Profile, Sign out.
			if(!ForumAccountFragment.this.forumAccount.isSignedIn()) {
				signInRow = this.new ForumAccountRow(this);
				signInRow.title = ForumAccountFragment.this.getString(R.string.sign_in);
				signInRow.action = "SIGNIN";
				signInRow.iconResId = R.drawable.ic_person_grey600_18dp;
				this.rows.add(signInRow);
			}

			ForumAccount account = ForumAccountFragment.this.forumAccount;
			// Sign-up appears only when the config is loaded and its flag is exactly "1". A null
			// config, for example after a failed load, hides it.
			if(!account.isSignedIn() && (account.config != null && account.config.signUpFlag != null && account.config.signUpFlag.equals("1"))) {
				row = this.new ForumAccountRow(this);
				row.title = ForumAccountFragment.this.getString(R.string.sign_up);
				row.action = "SIGNUP";
				row.iconResId = R.drawable.ic_person_grey600_18dp;
				this.rows.add(row);
			}

			if(ForumAccountFragment.this.forumAccount.isSignedIn() && ForumAccountFragment.this.forumAccount.isMessagingSupported()) {
				row = this.new ForumAccountRow(this);
				row.title = ForumAccountFragment.this.getString(R.string.messages);
				row.action = "MESSAGE";
				row.iconResId = R.drawable.ic_message_grey600_18dp;
				this.rows.add(row);
			}

			if(ForumAccountFragment.this.forumAccount.isSignedIn() && (ForumAccountFragment.this.forumAccount.isConversationSupported())) {
				row = this.new ForumAccountRow(this);
				row.title = ForumAccountFragment.this.getString(R.string.conversations);
				row.action = "CONVERSATION";
				row.iconResId = R.drawable.ic_message_grey600_18dp;
				this.rows.add(row);
			}

			if(ForumAccountFragment.this.forumAccount.isSignedIn()) {
				row = this.new ForumAccountRow(this);
				row.title = ForumAccountFragment.this.getString(R.string.profile);
				row.action = "PROFILE";
				row.iconResId = R.drawable.ic_account_circle_grey600_48dp;
				this.rows.add(row);
			}

			if(ForumAccountFragment.this.forumAccount.isSignedIn()) {
				row = this.new ForumAccountRow(this);
				row.title = ForumAccountFragment.this.getString(R.string.sign_out);
				row.action = "SIGNOUT";
				row.iconResId = R.drawable.ic_person_grey600_18dp;
				this.rows.add(row);
			}

			return this.rows;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow, View view) {
			TextView labelView = view.findViewById(R.id.row_label);
			TextView valueView = view.findViewById(R.id.row_value);
			ImageView iconView = view.findViewById(R.id.icon);
			ForumAccountRow row = (ForumAccountRow) cardRow;
			labelView.setText(row.title);
			// The rows are built without a value, so this view is set with null and stays empty.
			valueView.setText(row.value);
			iconView.setImageResource(row.iconResId);
			// Tints each icon with alpha 200 and RGB 60, 178, 239, the same colour the forum card
			// uses.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		/**
		 * The account card's header. It loads avatarUrl into the icon view and sets the title
		 * colour from the theme.
		 */
		public final class ForumAccountCardHeader extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public ForumAccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if(view != null) {
					SimpleDraweeView avatarView = view.findViewById(R.id.card_header_ico);
					if(avatarView != null) {
						try {
							// A null or empty URL shows the theme's default avatar drawable, and
							// anything else is parsed as a URI and loaded. A failure is logged,
							// and the title below is still set.
							if(TextUtils.isEmpty(this.avatarUrl)) {
								if(ForumAccountFragment.this.applicationContext.settingsManager.settings.PrimaryBgColor
										.equals("DARK")) {
									avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
											.a(false)
											.a(avatarView.getController())
											.c());
								}
								else {
									avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
											.a(false)
											.a(avatarView.getController())
											.c());
								}
							}
							else {
								avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.avatarUrl)).a())
										.a(false)
										.a(avatarView.getController())
										.c());
							}
						}
						catch(Exception e) {
							ErrorLogger.log(e);
						}
					}

					TextView titleView = view.findViewById(R.id.card_header_title);
					if(titleView != null) {
						// Shows the value that the card's a() stored in A: the user name or the
						// account string.
						titleView.setText(this.A);
						if(ForumAccountFragment.this.applicationContext.settingsManager.settings.PrimaryBgColor
								.equals("DARK")) {
							titleView.setTextColor(ForumAccountFragment.this.applicationContext.getResources()
									.getColor(R.color.theme_dark_title));
						}
						else {
							titleView.setTextColor(ForumAccountFragment.this.applicationContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * A row of the account card. Its click listener dispatches on the exact action string,
		 * passes moduleId to each activity it starts, and ignores any action string it does not
		 * match.
		 */
		public final class ForumAccountRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String title;
			public String value;
			public int iconResId;
			public String action;

			public ForumAccountRow(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow) {
						ForumAccountCard.ForumAccountRow row = (ForumAccountCard.ForumAccountRow) cardRow;
						if(row.action.equals("MESSAGE")) {
							Intent intent = new Intent(ForumAccountFragment.this
									.applicationContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.getActivity().startActivity(intent);
						}
						else if(row.action.equals("CONVERSATION")) {
							Intent intent = new Intent(ForumAccountFragment.this
									.applicationContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.getActivity().startActivity(intent);
						}
						else if(row.action.equals("SETTINGS")) {
							Intent intent = new Intent(ForumAccountFragment.this
									.applicationContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.getActivity().startActivity(intent);
						}
						else if(row.action.equals("PEOPLE")) {
							Intent intent = new Intent(ForumAccountFragment.this
									.applicationContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.getActivity().startActivity(intent);
						}
						else if(row.action.equals("PROFILE")) {
							// Checks sign-in again at click time, because the state may have
							// changed since the rows were built. The profile activity also gets
							// the user's name and id.
							if(ForumAccountFragment.this.forumAccount.isSignedIn()) {
								Intent intent = new Intent(ForumAccountFragment.this
										.applicationContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
								intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.forumAccount.user.userName);
								intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.forumAccount.user.userId);
								ForumAccountFragment.this.getActivity().startActivity(intent);
							}
						}
						else if(row.action.equals("SIGNIN")) {
							Intent intent = new Intent(ForumAccountFragment.this
									.applicationContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							// Started through the host activity, so the activity's
							// onActivityResult receives the results for codes 3 and 7.
							ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
						}
						else if(row.action.equals("SIGNUP")) {
							Intent intent = new Intent(ForumAccountFragment.this
									.applicationContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
						}
						else if(row.action.equals("SIGNOUT")) {
							// Asks for confirmation first. "No" has no listener, so it only
							// dismisses the dialog.
							new AlertDialog.Builder(ForumAccountFragment.this.getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt))
									.setPositiveButton(ForumAccountFragment.this.getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(DialogInterface dialog, int which) {
											// Clears the user and the stored cookie and token on
											// the spot, before the sign-out task runs and before
											// the cards are rebuilt.
											ForumAccountFragment.this.forumAccount.user = null;
											ForumAccountFragment.this.applicationContext.forumPreferences.setCookie(ForumAccountFragment
														.this.forumAccount, null);
											ForumAccountFragment.this.applicationContext.forumPreferences.setSessionToken(ForumAccountFragment
														.this.forumAccount, null);
											// MainActivity shows a new account screen; any other
											// host reloads the cards in this one.
											ForumAccountFragment.this.new SignOutTask().execute();
											if(ForumAccountFragment.this.getActivity() instanceof MainActivity) {
												((MainActivity) ForumAccountFragment.this
														.getActivity()).refresh();
											}
											else {
												ForumAccountFragment.this.cardsTask = ForumAccountFragment.this.new LoadCardsTask();
												ForumAccountFragment.this.cardsTask.execute();
											}
										}
									})
									.setNegativeButton(ForumAccountFragment.this.getString(R.string.no),
									null).show();
						}
					}
				});
			}
		}
	}

	/**
	 * The forum card. Its header shows the forum string, followed by a People row when allowed and
	 * a Statistics row.
	 */
	public final class ForumStatsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;

		public ForumStatsCard(Context context) {
			super(context);
		}

		@Override
		protected final void b() {
			this.a(false);
		}

		@Override
		public final int d() {
			return ForumAccountFragment.this.applicationContext.settingsManager.settings.PrimaryBgColor.equals("DARK")?
					R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			ForumStatsCardHeader forumStatsCardHeader = this.new ForumStatsCardHeader(this.v);
			// No iconUrl is set here, so the header's a() sees it empty and hides the icon view.
			forumStatsCardHeader.A = ForumAccountFragment.this.getString(R.string.forum);

			return forumStatsCardHeader;
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			this.rows = new ArrayList<>();

			// People
			boolean showPeople = !(ForumAccountFragment.this.forumAccount.config == null || ForumAccountFragment.this.forumAccount.isPeopleHidden() || (ForumAccountFragment.this.forumAccount.config.guestPeopleFlag == null || !ForumAccountFragment.this.forumAccount.config.guestPeopleFlag.equals("1")) && !ForumAccountFragment.this.forumAccount.isSignedIn());
			if (showPeople) {
				ForumStatsRow peopleRow = new ForumStatsRow(this);
				peopleRow.title = ForumAccountFragment.this.getString(R.string.people);
				peopleRow.action = "PEOPLE";
				peopleRow.iconResId = R.drawable.ic_group_grey600_48dp;
				this.rows.add(peopleRow);
			}

			// Statistics
			ForumStatsRow statsRow = this.new ForumStatsRow(this);
			statsRow.title = ForumAccountFragment.this.getString(R.string.statistics);
			statsRow.action = "STATISTICS";
			statsRow.iconResId = R.drawable.ic_view_list_grey600_18dp;
			this.rows.add(statsRow);

			return this.rows;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow, View view) {
			TextView labelView = view.findViewById(R.id.row_label);
			TextView valueView = view.findViewById(R.id.row_value);
			ImageView iconView = view.findViewById(R.id.icon);
			ForumStatsRow row = (ForumStatsRow) cardRow;
			labelView.setText(row.title);
			valueView.setText(row.value);
			iconView.setImageResource(row.iconResId);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		public final class ForumStatsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String title;
			public String value;
			public int iconResId;
			public String action;

			public ForumStatsRow(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow) {
						// Dispatches on the exact action string, passing moduleId in both cases.
						// Any other action does nothing.
						ForumStatsCard.ForumStatsRow row = (ForumStatsCard.ForumStatsRow) cardRow;
						if(row.action.equals("STATISTICS")) {
							Intent intent = new Intent(ForumAccountFragment.this
									.applicationContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.getActivity().startActivity(intent);
						}
						else if(row.action.equals("PEOPLE")) {
							Intent intent = new Intent(ForumAccountFragment.this
									.applicationContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.getActivity().startActivity(intent);
						}
					}
				});
			}
		}

		public final class ForumStatsCardHeader extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;

			public ForumStatsCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if(view != null) {
					SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
					if(iconView != null) {
						// An empty or null URL hides the icon view instead of showing a
						// placeholder, so the title sits alone in the header.
						if(TextUtils.isEmpty(this.iconUrl)) {
							iconView.setVisibility(View.GONE);
						}
						else {
							try {
								iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.iconUrl)).a())
										.a(false)
										.a(iconView.getController())
										.c());
							}
							catch(Exception e) {
								ErrorLogger.log(e);
							}
						}
					}

					TextView titleView = view.findViewById(R.id.card_header_title);
					if(titleView != null) {
						// Shows the value the card's a() stored in A, which is the forum string.
						titleView.setText(this.A);
						if(ForumAccountFragment.this.applicationContext.settingsManager.settings.PrimaryBgColor
								.equals("DARK")) {
							titleView.setTextColor(ForumAccountFragment.this.applicationContext.getResources()
									.getColor(R.color.theme_dark_title));
						}
						else {
							titleView.setTextColor(ForumAccountFragment.this.applicationContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}
}
