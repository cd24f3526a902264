/*
 * Shows one story page as a run of summaries with a timed progress bar, and turns taps, holds and
 * swipes into navigation, opening and bookmarking. onCreateView builds the layout from the page
 * content, starts bookmark sync and subscribes to the event bus. onResume starts a main-looper
 * ticker that fills the bar and then shows the next summary, or asks the host activity for the
 * next page. pauseAutoScroll stops the ticker and marks a hold after 500 ms. navigateSummary then
 * ends the hold or moves by one summary, and restarts the ticker.
 */
package com.linecorp.livedoornews.app.story.digest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import app.list.listener.FeatureArticleActions;
import app.ui.feedback.SnackbarUtil;
import app.event.ArticleListEvent;
import app.event.EventBus;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.story.StoryActivity;
import com.linecorp.livedoornews.app.story.StoryPagerAdapter;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.ArticlesNew;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.FeatureSeriesItem;
import com.linecorp.livedoornews.data.KeywordItem;
import com.linecorp.livedoornews.data.Vender;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.AnalyticsLogger;
import com.linecorp.livedoornews.utils.ArticleStore;
import com.linecorp.livedoornews.utils.TrackingParams;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.anko.AnkoContext;

/**
 * Also serves as the FeatureArticleActions receiver. Several actions are forwarded to the
 * interface's default implementations with this fragment as target, and others have empty bodies.
 */
public final class StoryPageFragment extends BaseStoryFragment implements FeatureArticleActions {
    /**
     * Ticks elapsed on the current summary. It is reset to 0 on each summary change and on resume,
     * and the summary advances once it reaches 51.
     */
    private int progress;
    /**
     * Assigned only in createView, so onDetach, the bookmark actions and the ticker all rely on
     * onCreateView having run.
     */
    private DigestPageLayout ui;
    private View contentView;
    /**
     * Set true only by resumeRunnable after a 500 ms hold. It is cleared when the hold ends or the
     * timer restarts, and navigateSummary reads it to tell a long press from a tap.
     */
    private boolean autoScrollPaused;
    @Nullable
    private View rootView;
    /**
     * Created fresh in each onCreateView and handed to ArticleStore on every bookmark toggle.
     */
    private TrackingParams trackingEvent;

    @NotNull
    private Runnable progressTicker;
    private final Runnable resumeRunnable;
    /**
     * resumeRunnable is posted on this handler, bound to the looper of the thread that built the
     * fragment. progressTicker always runs on mainHandler, which is fixed to the main looper.
     */
    private final Handler handler;

    @Nullable
    private CompositeDisposable disposable;
    private Handler mainHandler;

    /**
     * Emptied by clearViews when the view is destroyed.
     */
    @NotNull
    public Map<Integer, View> viewCache;

    /**
     * Replaced in onAttach by the attaching context, which must be a StoryActivity or the cast
     * throws.
     */
    @NotNull
    private StoryActivity activity;

    private final long tickInterval;
    private final long totalDuration;
    /**
     * Content of this page; may be null. In that case the layout is left unfilled and summary
     * navigation counts zero summaries.
     */
    private @Nullable
    ArticlesNew articles;

    public StoryPageFragment(@Nullable ArticlesNew articles, @NotNull StoryActivity mActivity, int pageId) {
        super(pageId);
        viewCache = new LinkedHashMap<>();
        this.articles = articles;
        this.activity = mActivity;
        // The page duration is split into 50 ticks so the progress bar moves smoothly
        this.totalDuration = 5000;
        // 5000 / 50 gives 100 ms per tick. A summary changes only after progress passes 50, so it
        // stays up for 51 ticks. The first tick runs at once and the 51st comes 50 intervals
        // later, about 5 seconds.
        this.tickInterval = this.totalDuration / 50;
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.progressTicker = new Runnable() {
            @Override
            public void run() {
                // isPageActive is false after onPause, so a tick that still runs does nothing and
                // the chain ends without rescheduling.
                if (isPageActive()) {
                    // Tick progress bar
                    ++progress;
                    ui.getLevelProgress().setProgress(progress);

                    if (progress > 50) {
                        // Bar is full: move on to the next summary
                        if (showNextSummary()) {
                            return;
                        }
                    }

                    // Schedule next tick
                    mainHandler.postDelayed(this, tickInterval);
                }
            }
        };

        this.handler = new Handler();
        // Fires only if a press lasts 500 ms, marking the press as a hold for navigateSummary.
        this.resumeRunnable = () -> markResumed(this);
    }

    /**
     * Used by the fragment manager when it recreates the page; the host comes at attach and the
     * article when the view is built.
     */
    public StoryPageFragment() {
        this(null, null, 0);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Whatever host the constructor received is replaced, so navigation and logging use the
        // activity the fragment is attached to.
        this.activity = (StoryActivity) context;
    }


    private final void subscribeToEvents() {
        // Existing subscriptions are cleared first, so building the view again does not stack a
        // second subscription on the same composite.
        CompositeDisposable current = this.disposable;
        if (current != null) {
            current.clear();
        }

        if (this.disposable == null) {
            this.disposable = new CompositeDisposable();
        }

        CompositeDisposable composite = this.disposable;
        if (composite != null) {
            // Events are serialized and delivered on the main thread. Errors pass through
            // logEventBusError, which only writes a debug log.
            composite.add(EventBus.INSTANCE.ofType(ArticleListEvent.class).serialize().observeOn(AndroidSchedulers.mainThread()).doOnError(StoryPageFragment::logEventBusError).subscribe((event) -> {
                onEventReceived(this, event);
            }));
        }
    }


    private final void handleEvent(ArticleListEvent event) {
    }


    // While the page is held, a release only cancels the pending hold; otherwise the tap moves between summaries
    public final void navigateSummary(boolean isPrevious) {
        if (this.autoScrollPaused) {
            this.handler.removeCallbacks(this.resumeRunnable);
        } else {
            // Cancelling is needed here too: a press shorter than 500 ms still has resumeRunnable
            // queued. Without this, the hold flag would be set after the tap.
            this.handler.removeCallbacks(this.resumeRunnable);
            AnalyticsLogger.EventTracker.INSTANCE.logStoryArticleTap(this.activity.getStory(), this.articles);

            if (isPrevious) {
                this.goToPreviousSummary();
            } else {
                this.showNextSummary();
            }
        }

        // The ticker restarts in both branches without touching progress, so after a hold the bar
        // continues where it stopped. A summary change has already reset it to 0.
        this.mainHandler.post(this.progressTicker);
        this.autoScrollPaused = false;
    }

    /**
     * Returns true when it left this page. From index 2 it shows 1, resets progress and logs the
     * view. At index 0 it asks the host for the previous page instead.
     */
    private final boolean goToPreviousSummary() {
        if (this.ui.getCurrentIndex() > 0) {
            ui.showPage(ui.getCurrentIndex() - 1);
            AnalyticsLogger.ScreenEvents.instance.trackStoryArticle(this.activity.getStory(), this.articles, this.activity.findArticleIndex(this.articles), ui.getCurrentIndex());
            this.progress = 0;
            return false;
        } else {
            this.activity.goToPreviousPage();
            return true;
        }
    }

    /**
     * A null page or null summary list counts as 0 summaries. With 3 summaries, index 1 moves to
     * 2, while index 2 hands off to the host's next page and returns true. With 0 summaries it
     * always hands off.
     */
    private final boolean showNextSummary() {
        int numSummaries;
        if (this.articles != null) {
            List<String> summaries = this.articles.getSummaries();
            numSummaries = summaries != null ? summaries.size() : 0;
        } else {
            numSummaries = 0;
        }

        if (this.ui.getCurrentIndex() + 1 < numSummaries) {
            ui.showPage(ui.getCurrentIndex() + 1);
            AnalyticsLogger.ScreenEvents.instance.trackStoryArticle(this.activity.getStory(), this.articles, this.activity.findArticleIndex(this.articles), ui.getCurrentIndex());
            this.progress = 0;
            return false;
        } else {
            this.activity.goToNextPage();
            return true;
        }
    }

    /**
     * Logs a downward swipe, then closes through the host's back handling.
     */
    public final void goBack() {
        AnalyticsLogger.ScreenEvents.class.getClass();
        AnalyticsLogger.EventTracker.INSTANCE.trackStoryArticleSwipe(this.activity.getStory(), this.articles, AnalyticsLogger.EventTracker.Direction.DOWN);
        this.activity.onBackPressed();
    }

    public final void onSwipeUp() {
        // Logs an upward swipe before opening the page's article or feature.
        AnalyticsLogger.EventTracker.INSTANCE.trackStoryArticleSwipe(this.activity.getStory(), this.articles, AnalyticsLogger.EventTracker.Direction.UP);
        this.openArticleOrFeature();
    }

    private final void openArticleOrFeature() {
        if (this.articles != null) {
            String vendorName = null;
            // The vender_blogos resource string is used as a regular expression. vendorName
            // becomes the matched text when the vendor name contains a match, otherwise the full
            // vendor name. It stays null when there is no vendor or no name.
            Regex blogosMatch = new Regex(AppResources.INSTANCE.getString(R.string.vender_blogos));
            Vender blogosVendor = this.articles.getVender();

            if ((blogosVendor != null ? blogosVendor.getName() : null) != null) {
                Vender currentVendor = this.articles.getVender();
                String matchInput = "";
                String vendorName2;

                if (currentVendor == null || (vendorName2 = currentVendor.getName()) == null) {
                    vendorName2 = "";
                }

                if (blogosMatch.find(vendorName2, 0) != null) {
                    Vender matchedVendor = this.articles.getVender();
                    if (matchedVendor != null) {
                        String matchedName = matchedVendor.getName();
                        if (matchedName != null) {
                            matchInput = matchedName;
                        }
                    }
                    MatchResult match = blogosMatch.find(matchInput, 0);
                    if (match != null) {
                        vendorName = match.getValue();
                    }
                } else {
                    Vender fallbackVendor = this.articles.getVender();
                    if (fallbackVendor != null) {
                        vendorName = fallbackVendor.getName();
                    }
                }
            }

            Article article = this.articles.getArticle();
            if (article != null) {
                // Only exact equality with the resource string routes to the in-app browser. For a
                // plain-text pattern, any vendor name containing that text qualifies, and a null
                // vendorName never does.
                boolean isBlogos = Intrinsics.areEqual(vendorName, AppResources.INSTANCE.getString(R.string.vender_blogos));
                if (isBlogos) {
                    // Both opens run through the interface's default helpers, with the host
                    // activity as receiver and the page's vendor attached.
                    FeatureArticleActions.DefaultImpls.openInAppBrowser$default(this.activity, article, 0, false, this.articles.getVender(), 4, null);
                } else {
                    FeatureArticleActions.DefaultImpls.openArticle$default(this.activity, article, 0, false, this.articles.getVender(), this.articles.getDebugType(), 0, 4, null);
                }
            }

            // This is not an else branch: content that carries both an article and a feature opens
            // both.
            Feature feature = this.articles.getFeature();
            if (feature != null) {
                boolean isBlogos = Intrinsics.areEqual(vendorName, AppResources.INSTANCE.getString(R.string.vender_blogos));
                if (isBlogos) {
                    FeatureArticleActions.DefaultImpls.openInAppBrowser$default(this.activity, feature, 0, false, this.articles.getVender(), 4, null);
                } else {
                    this.activity.openFeature(feature, 0, this.articles.getVender(), 0, this.articles.getDebugType());
                }
            }
        }
    }

    /**
     * Returns the same article at once. The callback updates its status in place only when
     * loadBookmarks invokes it with the saved list, so the layout can receive the object before
     * its flag is synced.
     */
    private final Article syncArticleBookmark(Article article) {
        if (article != null) {
            ArticleStore.INSTANCE.loadBookmarks(activity, new BookmarkArticleCallback(article));
        }

        return article;
    }

    /**
     * Same as syncArticleBookmark, using the feature callback; a null feature is returned
     * unchanged.
     */
    private final Feature syncFeatureBookmark(Feature feature) {
        if (feature != null) {
            ArticleStore.INSTANCE.loadBookmarks(activity, new BookmarkFeatureCallback(feature));
        }

        return feature;
    }

    /**
     * contentView is assigned only when a host activity exists; otherwise the earlier value, null
     * at first, is returned. An article wins over a feature, and the other slot is set to null, so
     * the layout holds one kind.
     */
    private final View createView() {
        this.ui = new DigestPageLayout();

        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            AnkoContext ankoContext = AnkoContext.Companion.create(fragmentActivity, this, false);
            this.contentView = this.ui.createView(ankoContext);
        }

        if (this.articles != null) {
            this.ui.setShortTitle(this.articles.getShortTitle());
            this.ui.setVender(this.articles.getVender());
            if (this.articles.getArticle() != null) {
                Article article;
                this.ui.setArticle(article = this.syncArticleBookmark(this.articles.getArticle()));
                this.ui.setFeature(null);
            } else if (this.articles.getFeature() != null) {
                Feature feature;
                this.ui.setFeature(feature = this.syncFeatureBookmark(this.articles.getFeature()));
                this.ui.setArticle(null);
            }

            this.ui.updateAgoTime(this.articles.getTopicTime());
            this.ui.setSummary(this.articles.getSummaries());
            this.ui.setThumbnails(this.articles.getStoryImages());
            // Always opens on the first summary; getCurrentIndex then drives navigation and
            // tracking.
            this.ui.showPage(0);
        }

        return this.contentView;
    }

    @Override
    public void clearViews() {
        this.viewCache.clear();
    }

    private static void onEventReceived(StoryPageFragment fragment, ArticleListEvent event) {
        fragment.handleEvent(event);
    }

    private static void markResumed(StoryPageFragment fragment) {
        fragment.autoScrollPaused = true;
    }

    private static void logEventBusError(Throwable it) {
        Timber.d("rx event bus error : %s", it.getMessage());
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A recreated page takes its article from the host's page item, as StoryPagerAdapter does.
        if (this.articles == null && getHostPageItem() instanceof StoryPagerAdapter.ArticleItem item) {
            this.articles = item.getContent();
        }
        // Builds the view, then subscribes to events and creates a new trackingEvent for this
        // view. rootView keeps the same view that is returned.
        View v = this.createView();
        this.subscribeToEvents();
        this.trackingEvent = new TrackingParams();
        this.rootView = v;
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the subscriptions; the composite is kept and reused if events are subscribed
        // again.
        if (this.disposable != null) {
            this.disposable.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // ui must exist here, which holds only if onCreateView ran for this instance.
        this.ui.clearThumbnails();
    }

    @Override
    public void startTimer() {
        // Cancels any pending hold, restarts the ticker without resetting progress, and clears the
        // hold flag.
        this.handler.removeCallbacks(this.resumeRunnable);
        this.mainHandler.post(this.progressTicker);
        autoScrollPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both steps matter: removeCallbacks drops queued ticks, and the inactive flag makes any
        // tick posted later return without rescheduling.
        setPageActive(false);
        this.mainHandler.removeCallbacks(this.progressTicker);
    }

    @Override
    public void onResume() {
        super.onResume();
        setPageActive(true);
        // Resuming restarts the current summary's bar from zero rather than where it paused.
        this.progress = 0;
        this.mainHandler.post(this.progressTicker);
    }

    /**
     * Called at the start of a press. The flag is cleared and the ticker stopped; if the press
     * lasts 500 ms, resumeRunnable sets the flag so the release counts as the end of a hold.
     */
    public final void pauseAutoScroll() {
        this.autoScrollPaused = false;
        this.handler.postDelayed(this.resumeRunnable, 500);
        this.mainHandler.removeCallbacks(this.progressTicker);
    }

    @Override
    public void markAsRead() {
        // Logs a view of the current summary, with the index the host finds for this content.
        AnalyticsLogger.ScreenEvents.instance.trackStoryArticle(this.activity.getStory(), this.articles, this.activity.findArticleIndex(this.articles), this.ui.getCurrentIndex());
    }

    @Override
    public void favoriteArticle(@NotNull Article article, @Nullable Vender vender, int position, int height) {
    }

    @Override
    public void bookmarkArticle(@NotNull Article article, @Nullable Vender vender, int position, int height) {
        ArticleStore cache;

        cache = ArticleStore.INSTANCE;
        // The state is read before toggling, so isBookmarked is the old value. True means this
        // toggle removes the bookmark, and the layout indicator is set to the opposite.
        boolean isBookmarked = cache.isBookmark(this.ui.getCoordinatorLayout().getContext(), article);
        cache = ArticleStore.INSTANCE;
        // toggleBookmark is outside the try, so its exceptions reach the caller. Only failures
        // while updating the layout or logging show the snackbar.
        cache.toggleBookmark(this.ui.getCoordinatorLayout(), article, vender, position, AppResources.INSTANCE.getString(R.string.key_article), this.trackingEvent, null);

        try {
            if (isBookmarked) {
                this.ui.setBookmarked(false);
                // The last logReadLater argument is the old state: true for a removal, false for
                // an add.
                AnalyticsLogger.EventTracker.INSTANCE.logReadLater(activity.getStory(), getPageId(), this.articles, articles != null ? this.articles.getVender() : null, true);
            } else {
                this.ui.setBookmarked(true);
                AnalyticsLogger.EventTracker.INSTANCE.logReadLater(activity.getStory(), getPageId(), this.articles, articles != null ? this.articles.getVender() : null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SnackbarUtil snackbar;

            // The message follows the attempted action: a failed removal when it was bookmarked, a
            // failed add otherwise.
            if (isBookmarked) {
                snackbar = SnackbarUtil.INSTANCE;
                CoordinatorLayout layout = this.ui.getCoordinatorLayout();
                String message = this.getString(R.string.error_fail_remove);
                snackbar.showSnackbar(layout, message);
            } else {
                snackbar = SnackbarUtil.INSTANCE;
                CoordinatorLayout layout = this.ui.getCoordinatorLayout();
                String message = this.getString(R.string.error_fail_add_bookmark);
                snackbar.showSnackbar(layout, message);
            }
        }
    }

    @Override
    public void bookmarkFeature(@NotNull Feature feature, @Nullable Vender vender, int position, int height) {
        boolean isBookmarked;
        ArticleStore cache;

        cache = ArticleStore.INSTANCE;
        // Same old-state handling as bookmarkArticle: the layout shows the opposite of the value
        // read here, and there is no read-later logging.
        isBookmarked = cache.isBookmark(ui.getCoordinatorLayout().getContext(), feature);

        cache = ArticleStore.INSTANCE;
        cache.toggleBookmark(this.ui.getCoordinatorLayout(), feature, vender, position, AppResources.INSTANCE.getString(R.string.key_feature), this.trackingEvent, null);
        try {
            if (isBookmarked) {
                this.ui.setBookmarked(false);
            } else {
                this.ui.setBookmarked(true);
            }
        } catch (Exception e) {
            SnackbarUtil snackbar;
            e.printStackTrace();
            if (isBookmarked) {
                snackbar = SnackbarUtil.INSTANCE;
                CoordinatorLayout layout = this.ui.getCoordinatorLayout();
                String message = this.getString(R.string.error_fail_remove);
                snackbar.showSnackbar(layout, message);
            } else {
                snackbar = SnackbarUtil.INSTANCE;
                CoordinatorLayout layout = this.ui.getCoordinatorLayout();
                String message = this.getString(R.string.error_fail_add_bookmark);
                snackbar.showSnackbar(layout, message);
            }
        }
    }

    @Override
    public void openArticle(@NotNull Article article, int articlePosition, boolean timelineList, @Nullable Vender vender, @Nullable String fsCom, int mode) {
    }

    @Override
    public void sendArticleEvent(@NotNull Article article, @Nullable Vender vender, @NotNull String scene, int mode) {
    }

    @Override
    public void openArticleFromKeyword(@NotNull Article article, int articlePosition, boolean timelineList, @Nullable Vender vender, @NotNull String fsCom, int mode, @NotNull KeywordItem keyword) {
        // Forwarded to the interface's default implementation with this fragment as receiver.
        FeatureArticleActions.DefaultImpls.openArticleFromKeyword(this, article, articlePosition, timelineList, vender, fsCom, mode, keyword);
    }

    @Override
    public void favoriteFeature(@NotNull Feature feature, @Nullable Vender vender, int position, int height) {
        FeatureArticleActions.DefaultImpls.favoriteFeature(this, feature, vender, position, height);
    }

    @Override
    public void hideFeature(@NotNull Feature feature, int position, int height) {
        FeatureArticleActions.DefaultImpls.hideFeature(this, feature, position, height);
    }

    public final void showArticleAt(@NotNull Article article, @Nullable Vender vender) {
        // Toggles the article's bookmark, passing the page id as position and the layout's current
        // height as height.
        this.bookmarkArticle(article, vender, this.getPageId(), this.ui.getCoordinatorLayout().getHeight());
    }

    public final void showFeatureAt(@NotNull Feature feature, @Nullable Vender vender) {
        // Toggles the feature's bookmark with the same page-id position and layout height.
        this.bookmarkFeature(feature, vender, this.getPageId(), this.ui.getCoordinatorLayout().getHeight());
    }

    @Override
    public void onSwipeLeft() {
        // Only logs a left swipe; the summary and ticker are unchanged.
        AnalyticsLogger.EventTracker.INSTANCE.trackStoryArticleSwipe(activity.getStory(), articles, AnalyticsLogger.EventTracker.Direction.LEFT);
    }

    @Override
    public void stopTimer() {
        // Only logs a right swipe; the progress ticker keeps running.
        AnalyticsLogger.EventTracker.INSTANCE.trackStoryArticleSwipe(activity.getStory(), articles, AnalyticsLogger.EventTracker.Direction.RIGHT);
    }

    @Override
    public void openInAppBrowser(@NotNull Object uri, int mode, boolean isUrl, @Nullable Vender vender) {
        // Forwarded to the default implementation with this fragment as receiver, like the other
        // non-empty actions below.
        FeatureArticleActions.DefaultImpls.openInAppBrowser(this, uri, mode, isUrl, vender);
    }

    @Override
    public void openInAppBrowserWithTitle(@NotNull Object fsCom, int mode, boolean isUrl, @Nullable Vender vender, @Nullable Object extra) {
        FeatureArticleActions.DefaultImpls.openInAppBrowserWithTitle(this, fsCom, mode, isUrl, vender, extra);
    }

    @Override
    public void openFeatureSeries(@NotNull FeatureSeriesItem featureSeriesItem, int position) {
        FeatureArticleActions.DefaultImpls.openFeatureSeries(this, featureSeriesItem, position);
    }

    @Override
    public void openFeatureScene(@NotNull Feature feature, @Nullable Vender vender, @NotNull String debugType, int mode) {
        FeatureArticleActions.DefaultImpls.openFeatureScene(this, feature, vender, debugType, mode);
    }

    @Override
    public void openFeature(@NotNull Feature feature, int position, @Nullable Vender vender, int mode, @Nullable String debugType) {
    }

    @Override
    public void openFeatureWithExtra(@NotNull Feature feature, int position, @Nullable Vender vender, int mode, @Nullable String debugType, @Nullable Object extra) {
        FeatureArticleActions.DefaultImpls.openFeatureWithExtra(this, feature, position, vender, mode, debugType, extra);
    }

    @Override
    public void hideArticle(@NotNull Article article, int position, int height) {
    }

    @Override
    public void openArticleWithExtra(@NotNull Article article, int articlePosition, boolean timelineList, @Nullable Vender vender, @Nullable String fsCom, int mode, @Nullable Object extra) {
        FeatureArticleActions.DefaultImpls.openArticleWithExtra(this, article, articlePosition, timelineList, vender, fsCom, mode, extra);
    }

    @Override
    public void cancel() {
        FeatureArticleActions.DefaultImpls.cancel(this);
    }
}
