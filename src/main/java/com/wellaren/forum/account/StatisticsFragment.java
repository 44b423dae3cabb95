/*
 * Shows forum statistics for one forum account, picked by the module id passed in the fragment
 * arguments. When the activity is created, the fragment hides its card and empty view and starts a
 * StatisticsLoadTask. The task fetches a ServiceResult from the forum manager off the main thread,
 * first refreshing the account if it has no statistics yet. On completion, the task turns each
 * non-null count into a formatted StatisticsItem and hands the list to a StatisticsCardList, which
 * builds one StatisticsRowCard per item; it then shows either the card or the empty view and fades
 * out the progress bar. The refresh menu item and an activity result with request code 111 start
 * the load again, and a "DARK" theme setting selects the dark layouts and colours throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsItem;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtil;
import com.wellaren.util.ErrorLogger;
import com.bhim.app.guide.R;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {

    protected ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated; the background fetch uses it to
     * address the forum manager.
     */
    protected long moduleId;
    private TextView emptyView;
    /**
     * The most recently started load; the refresh menu checks its status so that it does not start
     * a second load while one is still running.
     */
    private StatisticsLoadTask loadTask;
    /**
     * Kept hidden until a successful load yields at least one statistic.
     */
    private CardViewNative statsCard;
    /**
     * Looked up once per activity creation; fetchStatistics checks its statistics field to decide
     * whether the account must be refreshed before the statistics are requested.
     */
    private ForumAccount forumModule;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
        this.setHasOptionsMenu(true);
        // The application object must be an ApplicationContext; every later callback reads
        // settings and managers through this field.
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value, null aside, falls
        // through to the light one.
        if (this.appContext.settingsManager.settings.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Init
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.forumModule = this.appContext.forumManager.getForumAccount(this.moduleId);

        // Both views are found through the activity rather than the fragment view, so these ids
        // must exist in the activity hierarchy. Hiding them here keeps both out of sight until the
        // first result arrives.
        statsCard = this.getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);
        emptyView = this.getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Load statistics
        loadTask = new StatisticsLoadTask();
        // Starts without checking loadTask, so recreating the activity always triggers a fresh
        // load.
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            // If the menu has no refresh item, setIcon below throws, and the catch logs the error.
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            int color = Color.parseColor(appContext.settingsManager.settings.ActionBarBgColor);
            // A white contrast colour selects the white icon, any other value the black one. An
            // unparsable colour string is logged and the menu keeps its default icon.
            if (ColorUtil.getContrastColor(color) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap during a running load is ignored; a new task starts only when none exists
                // or the previous one has finished.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for request code 111 whatever the result code, even if a load is already
        // running.
        if (requestCode == 111) {
            // Load statistics
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Hides the progress bar once the fade ends; otherwise the view would return to full opacity
     * after the animation.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;

        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(ProgressBar.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Load statistics task
     *
     */
    private final class StatisticsLoadTask extends BackgroundTask {
        @Override
        protected final Object doInBackground() {
            // Runs off the main thread and yields either a ServiceResult or null when the fetch
            // threw.
            return fetchStatistics();
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView may be null at this point; the resulting exception is logged and the
                // load still proceeds.
                ProgressBar loadingProgress = StatisticsFragment.this.getView().findViewById(R.id.progress);
                loadingProgress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected final void onPostExecute(Object taskResult) {

            ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) taskResult;

            // A detached fragment cannot resolve strings or touch its views, so every UI step is
            // skipped, including the progress fade.
            if (!StatisticsFragment.this.isAdded()) {
                return;
            }
            // Set statistics
            if (result != null && result.success && result.data != null) {
                // Default-locale pattern with grouping, so in a US locale 1234567 is shown as
                // "1,234,567".
                DecimalFormat myFormatter = new DecimalFormat();
                List<StatisticsItem> statItems = new ArrayList<StatisticsItem>();
                // A null count is left out entirely. Rows keep a fixed order: threads, posts,
                // members, active members, online, guests.
                if (result.data.totalThreads != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_threads);
                    item.value = myFormatter.format(result.data.totalThreads);
                    statItems.add(item);
                }
                if (result.data.totalPosts != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_posts);
                    item.value = myFormatter.format(result.data.totalPosts);
                    statItems.add(item);
                }
                if (result.data.totalMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_members);
                    item.value = myFormatter.format(result.data.totalMembers);
                    statItems.add(item);
                }
                if (result.data.activeMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.active_members);
                    item.value = myFormatter.format(result.data.activeMembers);
                    statItems.add(item);
                }
                if (result.data.totalOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_online);
                    item.value = myFormatter.format(result.data.totalOnline);
                    statItems.add(item);
                }
                if (result.data.guestOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.guest_online);
                    item.value = myFormatter.format(result.data.guestOnline);
                    statItems.add(item);
                }

                // A successful result whose six counts are all null still shows the empty view.
                if (statItems.size() > 0) {
                    StatisticsCardList statisticCardList = new StatisticsCardList(appContext);
                    statisticCardList.statItems = statItems;
                    statisticCardList.w();
                    // The first successful load attaches the card; any later load takes the second
                    // branch with the already attached card.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(statisticCardList);
                    } else {
                        statsCard.a(statisticCardList);
                    }
                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A null result, which is what a thrown fetch produces, shows the empty view
                // without a toast; a failure toast appears only when the message is non-empty.
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // The fade runs only while the fragment view exists; ProgressFadeListener sets the
                // bar to GONE when the fade ends.
                if (getView() != null) {
                    ProgressBar loadingProgress = getView().findViewById(R.id.progress);

                    Animation mLoadingAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    mLoadingAnimationFadeOut.setAnimationListener(new ProgressFadeListener(loadingProgress));
                    loadingProgress.startAnimation(mLoadingAnimationFadeOut);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        private ServiceResult<ForumStatistics> fetchStatistics() {
            ServiceResult<ForumStatistics> result = null;
            try {
                // An account without statistics is refreshed first, so getForumStatistics has data
                // to return. Any exception here, including a null forumModule, is logged and
                // leaves result null, which onPostExecute treats as a failure.
                if (forumModule.statistics == null) {
                    appContext.forumManager.refreshForumAccount(moduleId);
                }
                result = appContext.forumManager.getForumStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return result;
        }
    }

    /**
     * statItems must be assigned before c() runs, because c() iterates it directly and a null list
     * would throw.
     */
    public final class StatisticsCardList extends a_2 {
        public StatisticsCardList(Context context) {
            super(context);
        }
        List<StatisticsItem> statItems;
        private List<c_2> cardItems;

        @Override
        protected final List<c_2> c() {
            // Rebuilds cardItems on every call, so the rows always mirror the current statItems;
            // each row gets the same grey list icon.
            cardItems = new ArrayList<c_2>();

            for (StatisticsItem item : statItems) {
                //Create a Card
                StatisticsRowCard card = new StatisticsRowCard(this);
                card.label = item.label;
                card.value = item.value;
                card.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cardItems.add(card);
            }

            return cardItems;
        }

        @Override
        protected final i a() {
            // The header's iconUrl is never set here, so the header hides its icon view and shows
            // only the statistics title.
            StatisticsHeaderCard header = new StatisticsHeaderCard(this.v);
            header.A = getString(R.string.statistics);
            return header;
        }

        /**
         * Binds one row. A value longer than 20 characters is cut to its first 19 characters plus
         * "...": a 25-character value becomes 22 characters, while exactly 20 is shown unchanged.
         * The icon gets a fixed tint with alpha 200 of 255.
         */
        @Override
        public final View a(c_2 cardItem, View view) {

            TextView label = view.findViewById(R.id.row_label);
            TextView value = view.findViewById(R.id.row_value);
            ImageView iconView = view.findViewById(R.id.icon);

            StatisticsRowCard card = (StatisticsRowCard) cardItem;

            label.setText(card.label);
            if (card.value.length() > 20) {
                value.setText(card.value.substring(0, 19) + "...");
            } else {
                value.setText(card.value);
            }
            iconView.setImageResource(card.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        public final int d() {
            // Uses the same exact "DARK" test as the fragment layout, so rows match the fragment's
            // theme.
            if (appContext.settingsManager.settings.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Card header showing an optional icon and the title.
         */
        public final class StatisticsHeaderCard extends i {
            /**
             * Null or empty hides the header icon; otherwise it is parsed as a Uri and loaded into
             * the drawee view.
             */
            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // Each child is null-checked, so a header layout lacking either id simply skips
                // that part.
                if (view != null) {
                    SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        if (TextUtils.isEmpty(this.iconUrl)) {
                            iconView.setVisibility(View.GONE);
                        } else {
                            try {
                                // The image request is built from the parsed iconUrl; any failure
                                // while building it is logged and the icon view is left as it was.
                                iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.iconUrl)).a())
                                        .a(false)
                                        .a(iconView.getController())
                                        .c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView textView = view.findViewById(R.id.card_header_title);
                    if (textView != null) {
                        // Shows A, which the list's a() sets to the statistics string; the title
                        // colour follows the same "DARK" test as the layouts.
                        textView.setText(A);
                        if (appContext.settingsManager.settings.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class StatisticsRowCard extends a_3 {

            public String label;
            public String value;
            public int iconRes;

            /**
             * init runs from the constructor, so every row created in c() gets the click listener.
             */
            public StatisticsRowCard(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                init();
            }

            private void init() {

                //Set a OnClick listener
                a(new d_2() {
                    @Override
                    public final void a(c_2 card) {
                        StatisticsRowCard cardItem = (StatisticsRowCard) card;
                        // Toasts the full value, which reveals the text a row cuts to 19
                        // characters when it is longer than 20.
                        Toast.makeText(appContext, cardItem.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
