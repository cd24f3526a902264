/*
 * Drives one tab of the home pager: it builds the tab's adapter and content view, subscribes to
 * six event-bus streams, and passes tab-specific work to abstract hooks that subclasses implement.
 * onCreateView reads the fragment arguments, derives the tab's ProgressEvent.Place from the
 * pager's sort labels through Companion, then subscribes and may run the first EXECUTE fetch. The
 * dataLoaded flag lets the HOME_READ_FINISH event and setUserVisibleHint skip an EXECUTE fetch
 * that has already been started. Pull-to-refresh, progress filtering and refresh scheduling all
 * use the place field, so it has to be set before those paths run. Companion holds static lookups
 * from tab positions and topic ids to screen names and places, each returning a default instead of
 * throwing, plus the initialized flag shared by every instance.
 */
package app.home;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import app.actiondialog.ArticleClickListener;
import app.event.ArticleListEvent;
import app.event.ArticleUpdateEvent;
import app.event.EventBus;
import app.event.FollowEvent;
import app.event.MainViewEvent;
import app.event.ProgressEvent;
import app.event.ScrollStateEvent;
import app.event.TypeEvent;
import app.home.common.HomeAdapter;
import app.news.ui.screen.home.top.HomeFragment;
import app.list.listener.FeatureArticleActions;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.base.LDNActivity;
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.FeatureSeriesItem;
import com.linecorp.livedoornews.data.KeywordItem;
import com.linecorp.livedoornews.data.SortLabel;
import com.linecorp.livedoornews.data.Vender;
import com.linecorp.livedoornews.utils.AnalyticsLogger;
import com.linecorp.livedoornews.utils.ApiConfig;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.ClickTargetType;
import com.linecorp.livedoornews.utils.DataRefresher;
import com.linecorp.livedoornews.utils.ScreenType;
import com.linecorp.livedoornews.utils.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implements both listener interfaces so the adapter, which receives this fragment as a
 * constructor argument in onCreateView, can call back into the tab for clicks, opens, impressions
 * and hides.
 */
public abstract class BaseHomeFragment extends BaseHomeTabFragment implements FeatureArticleActions, ArticleClickListener {

    /**
     * Single static Companion, built through the constructor that takes a marker argument and
     * ignores it.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Static, so it is shared by every tab instance and outlives any one fragment; only
     * Companion.setInitialized writes it. While it is true, each onCreateView runs an EXECUTE
     * fetch at once instead of waiting for visibility or HOME_READ_FINISH.
     */
    private static boolean initialized;
    /**
     * Null until the first subscribeEvents call creates it; subscribeEvents and onDestroy clear
     * it, and after clearing it can be filled again.
     */
    private CompositeDisposable disposables;

    protected HomeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Running sum of vertical scroll deltas from the scroll listener, reset to 0 by onScrollEnd;
     * onScrollEnd compares it with 20000.
     */
    private int scrollOffset;
    private String screenName = "";
    /**
     * Last value given to setUserVisibleHint; onResume tracks the screen only while it is true.
     */
    private boolean userVisible;
    /**
     * Set to true whenever an EXECUTE fetch is started here, so HOME_READ_FINISH and
     * setUserVisibleHint do not start another; nothing in this class sets it back to false.
     */
    private boolean dataLoaded;
    /**
     * Read from the arg_preview_topic_id argument in onCreateView, 0 when absent; exposed through
     * getPreviewTopicId.
     */
    private int previewTopicId;
    private View rootView;

    /**
     * Index of this tab in the pager's sort labels, from arg_position; it selects the place and is
     * added to 11 for the adapter.
     */
    private int position;
    /**
     * Raised by a CHANGED_FOLLOW event and left raised until setFollowChanged(false) is called.
     */
    private boolean followChanged;
    private String tabKey = "";
    private String logScreenName = "";
    /** The tab label this page was built for (HomePagerAdapter sets it). */
    private String title = "";

    /**
     * Defaults to HOME until onCreateView resolves it from the tab position; progress events are
     * filtered against it and refreshes are scheduled with it.
     */
    private ProgressEvent.Place place = ProgressEvent.Place.HOME;

    /**
     * Public map keyed by Integer; insertion order is kept because it is a LinkedHashMap.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public BaseHomeFragment() {
    }

    /**
     * ProgressEvent handler: only events whose position equals this tab's place reach
     * onArticleEventDispatch. For example, a tab resolved to HOME_SPORT drops a progress event
     * posted for HOME, so each tab reacts only to its own loads.
     */
    private static final void onArticleEvent(BaseHomeFragment baseHomeFragment, ProgressEvent progressEvent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(baseHomeFragment, "this$0");
        if (progressEvent.getPosition() == baseHomeFragment.place) {
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(progressEvent, "event");
            baseHomeFragment.onArticleEventDispatch(progressEvent);
        }
    }

    /**
     * Logged through doOnError; subscribe has no error callback for this stream.
     */
    private static final void onArticleEventError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    /**
     * Only CHANGED_FOLLOW is acted on, by raising followChanged; any other follow event kind falls
     * out of the switch with no effect.
     */
    private static final void onFollowChanged(BaseHomeFragment this$0, FollowEvent event) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        switch (event.getEvent()) {
            case CHANGED_FOLLOW:
                this$0.followChanged = true;
                return;
        }
    }

    private static final void onFollowEventError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    /**
     * Forwards every ArticleListEvent, with no filtering, to the subclass hook of the same name.
     */
    private static final void onGeneralEvent(BaseHomeFragment this$0, ArticleListEvent event) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(event, "event");
        this$0.onGeneralEvent(event);
    }

    private static final void onGeneralEventError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    /**
     * HOME_READ_FINISH and PAGER_PARENT_UNHIDDEN are handled here and never reach onHomeEventDispatch.
     * Every other kind is forwarded to the subclass.
     */
    private static final void onHomeEvent(BaseHomeFragment this$0, MainViewEvent event) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        switch (event.getEvent()) {
            // The first load is skipped if a fetch already started or the tab is in preview mode,
            // where onCreateView has already fetched; otherwise dataLoaded is raised before
            // onFetch so a repeated event cannot fetch twice.
            case HOME_READ_FINISH:
                if (this$0.dataLoaded || this$0.isLoaded()) {
                    return;
                }
                this$0.dataLoaded = true;
                this$0.onFetch(HomeFragment.LoadType.EXECUTE);
                return;
            case PAGER_PARENT_UNHIDDEN:
                this$0.onPagerParentUnhidden();
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(event, "event");
                this$0.onHomeEventDispatch(event);
                return;
        }
    }

    /**
     * Error callback passed to subscribe for the MainViewEvent stream, logged at error level.
     */
    private static final void onHomeEventFailure(Throwable error) {
        Timber.e("{" + error + ".message}");
    }

    private static final void onHomeEventError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    private static final void onRecommendEvent(BaseHomeFragment this$0, ArticleUpdateEvent event) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(event, "event");
        this$0.onRecommendEventDispatch(event);
    }

    private static final void onRecommendEventError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    /**
     * Swipe-to-refresh callback. Nothing happens unless the refresher reports itself enabled; then
     * it calls checkEnable, posts DISMISS_ONLY and a TypeEvent carrying this tab's place, and
     * finally asks the subclass for a PULL_REFRESH fetch, in that order.
     */
    private static final void onRefreshRequested(SuppressDualSwipeRefresh refresher, BaseHomeFragment fragment) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(refresher, "$refresher");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (refresher.getEnabled()) {
            refresher.checkEnable();
            EventBus.INSTANCE.post(new MainViewEvent(MainViewEvent.Kind.DISMISS_ONLY));
            EventBus.INSTANCE.post(new TypeEvent(fragment.place));
            fragment.onFetch(HomeFragment.LoadType.PULL_REFRESH);
        }
    }

    /**
     * Only horizontal scroll events (SCROLLED_X) are handed to the adapter; other actions are
     * ignored. getAdapter throws if the adapter was never built.
     */
    private static final void onScrollEvent(BaseHomeFragment this$0, HomeAdapter.ScrollEvent event) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        switch (event.getAction()) {
            case SCROLLED_X:
                HomeAdapter adapter = this$0.getAdapter();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(event, "event");
                adapter.handleScrollEvent(event);
                return;
        }
    }

    private static final void onScrollEventError(Throwable error) {
        Timber.d("rx event bus error : %s", error.getMessage());
    }

    /**
     * Hook for PAGER_PARENT_UNHIDDEN; empty by default so subclasses override only when they need
     * it.
     */
    public void onPagerParentUnhidden() {
    }

    /**
     * Logs the home screen under logScreenName, which stays empty until setLogScreenName is
     * called; the two null arguments are passed as they are.
     */
    public void trackScreen() {
        AnalyticsLogger.ScreenEvents.trackHome(this.logScreenName, null, null);
    }

    /**
     * Called for every ArticleUpdateEvent with no filtering; each subclass decides whether the
     * update concerns it.
     */
    protected abstract void onRecommendEventDispatch(ArticleUpdateEvent articleUpdateEvent);

    /**
     * Default does nothing beyond the non-null check on the article; tabs that support bookmarking
     * override it.
     */
    @Override
    public void bookmarkArticle(Article article, Vender vender, int position, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(article, "article");
    }

    /**
     * Default does nothing beyond the non-null check on the feature.
     */
    @Override
    public void bookmarkFeature(Feature feature, Vender vender, int position, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feature, "feature");
    }

    /**
     * Only PULL_REFRESH and PASSED_REFRESH, as judged by isRefreshFetch, schedule anything. Other load
     * types return without effect.
     */
    protected final void fetchIfRefresh(HomeFragment.LoadType loadType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadType, "fetch");
        // isRefreshFetch is overridable, so a subclass that widens it also widens which load types
        // get scheduled here.
        if (isRefreshFetch(loadType)) {
            fetchWithDelay(loadType);
        }
    }

    /**
     * Uses the same isRefreshFetch check as fetchIfRefresh but takes the delayed path, which
     * ignores the load type.
     */
    protected final void fetchIfRefreshDelayed(HomeFragment.LoadType loadType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadType, "fetch");
        if (isRefreshFetch(loadType)) {
            scheduleDelayedRefresh();
        }
    }

    /**
     * Scrolls to the top and tracks the tap, passing true only while the accumulated offset is
     * below 20000: after scrolling by 300 and then 500 the offset is 800, so true is passed. The
     * offset is reset afterwards so the next comparison counts only new scrolling.
     */
    protected final void onScrollEnd(RecyclerView recyclerView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recyclerView, "recycler");
        LogUtils.INSTANCE.scrollToTopAndTrack(recyclerView, this.scrollOffset < 20000, ScreenType.HOME, ClickTargetType.HOME_SCROLL);
        this.scrollOffset = 0;
        AnalyticsLogger.EventTracker.INSTANCE.trackHomeTabScrollToTop(this.logScreenName);
    }

    /**
     * Entry point for all loads: EXECUTE from the first-load paths, PULL_REFRESH from the swipe
     * refresher, and whatever subclasses pass themselves.
     */
    protected abstract void onFetch(HomeFragment.LoadType loadType);

    /**
     * Public and overridable; fetchIfRefresh and fetchIfRefreshDelayed both decide through it.
     */
    public boolean isRefreshFetch(HomeFragment.LoadType loadType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadType, "fetch");
        return loadType == HomeFragment.LoadType.PULL_REFRESH || loadType == HomeFragment.LoadType.PASSED_REFRESH;
    }

    /**
     * Default does nothing.
     */
    @Override
    public void cancel() {
    }

    /**
     * Called once per onCreateView, after the adapter is built and before subscribeEvents; its
     * return value becomes the fragment's view and rootView.
     */
    protected abstract View createContentView();

    /**
     * Hands the load type and this tab's place to DataRefresher.scheduleFetch with 500 as the
     * delay argument; the fetch itself is done by DataRefresher, not by calling onFetch here.
     */
    protected final void fetchWithDelay(HomeFragment.LoadType loadType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadType, "fetch");
        DataRefresher.INSTANCE.scheduleFetch(loadType, this.place, 500L);
    }

    /**
     * The article is recorded as not interested through the activity, then taken off the list.
     */
    @Override
    public void hideArticle(Article article, int position, int action) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(article, "article");
        ((LDNActivity) requireActivity()).hideArticle(article, position, action);
        getAdapter().removeItem(article);
    }

    /**
     * Tabs without an action sheet of their own let the activity show the article's sheet.
     */
    @Override
    public void sendArticleEvent(Article article, Vender vender, String viewName, int position) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(article, "article");
        ((LDNActivity) requireActivity()).sendArticleEvent(article, vender, viewName, position);
    }

    @Override
    public void favoriteArticle(Article article, Vender vender, int position, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(article, "article");
    }

    @Override
    public void favoriteFeature(Feature feature, Vender vender, int position, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feature, "feature");
    }

    public String getScreenName() {
        return this.screenName;
    }

    /**
     * Rejects null; the field starts as an empty string.
     */
    public void setScreenName(String screenName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(screenName, "<set-?>");
        this.screenName = screenName;
    }

    /**
     * Keeps the recycler, attaches the adapter and adds a listener that accumulates vertical
     * scroll into scrollOffset; getAdapter throws here if the adapter was never built.
     */
    protected final void setupRecycler(RecyclerView recyclerView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recyclerView, "recycler");
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(getAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                Intrinsics.checkNotNullParameter(view, "recyclerView");
                super.onScrolled(view, dx, dy);
                // A negative total is reset to 0 before the new delta is added: with the offset at
                // -40, a delta of 10 yields 10, not -30. The value may still go negative after an
                // upward delta until the next callback.
                if (BaseHomeFragment.this.getScrollOffset() < 0) {
                    BaseHomeFragment.this.setScrollOffset(0);
                }
                BaseHomeFragment baseHomeFragment = BaseHomeFragment.this;
                baseHomeFragment.setScrollOffset(baseHomeFragment.getScrollOffset() + dy);
            }
        });
    }

    /**
     * In preview mode the refresher is disabled and no listener is set; otherwise the listener
     * routes swipes through onRefreshRequested with this fragment.
     */
    protected final void setupRefresher(SuppressDualSwipeRefresh refresher) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(refresher, "refresher");
        if (isLoaded()) {
            refresher.setEnabled(false);
        } else {
            refresher.setOnRefreshListener(() -> onRefreshRequested(refresher, this));
        }
    }

    // Re-subscribes to the event bus streams this tab reacts to.
    protected void subscribeEvents() {
        // Clearing before adding means a second call replaces the six subscriptions instead of
        // doubling them, so each event still reaches this fragment once.
        CompositeDisposable current = this.disposables;
        if (current != null) {
            current.clear();
        }
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable();
        }
        CompositeDisposable composite = this.disposables;
        if (composite != null) {
            // Each stream is serialized and then observed on the Android main thread, so handlers
            // run one at a time on the UI thread; each handler receives this fragment as its first
            // argument.
            composite.add(EventBus.ofType(ProgressEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(error -> onArticleEventError(error)).subscribe(event -> onArticleEvent(this, event)));
            composite.add(EventBus.ofType(MainViewEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(error -> onHomeEventError(error)).subscribe(event -> onHomeEvent(this, event), error -> onHomeEventFailure(error)));
            composite.add(EventBus.ofType(ArticleUpdateEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(error -> onRecommendEventError(error)).subscribe(event -> onRecommendEvent(this, event)));
            composite.add(EventBus.ofType(ArticleListEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(error -> onGeneralEventError(error)).subscribe(event -> onGeneralEvent(this, event)));
            composite.add(EventBus.ofType(FollowEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(error -> onFollowEventError(error)).subscribe(event -> onFollowChanged(this, event)));
            composite.add(EventBus.ofType(HomeAdapter.ScrollEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(error -> onScrollEventError(error)).subscribe(event -> onScrollEvent(this, event)));
        }
    }

    /**
     * Lets callers check whether a follow change arrived since the flag was last cleared.
     */
    public final boolean isFollowChanged() {
        return this.followChanged;
    }

    /**
     * Returns false while the fragment has no context, such as before attach or after detach,
     * without querying the network.
     */
    protected final boolean hasNetwork() {
        Context context = getContext();
        return context == null ? false : ApiConfig.isNetworkAvailable(context);
    }

    /**
     * Clears the subscriptions after super.onDestroy, leaving the composite ready for reuse if
     * subscribeEvents is called again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CompositeDisposable current = this.disposables;
        if (current != null) {
            current.clear();
        }
    }

    /**
     * Calls clearViewCache after super.onDestroyView; the adapter, recycler and rootView fields
     * are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onFeatureClicked(Feature feature) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feature, "feature");
    }

    @Override
    public void onArticleClicked(Article article) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(article, "article");
    }

    /**
     * Default does nothing beyond the non-null check; not marked as an override, unlike the click
     * handlers.
     */
    public void onFeatureImpression(Feature feature, int position, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feature, "feature");
    }

    public void onArticleImpression(Article article, int position, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(article, "article");
    }

    @Override
    public void onResume() {
        // Tracks the screen on resume only when the tab is not in preview mode, the home pager is
        // not hidden and the last setUserVisibleHint was true; any one of these skips tracking.
        super.onResume();
        if (isLoaded() || HomePagerFragment.Companion.getHidden() || !this.userVisible) {
            return;
        }
        trackScreen();
    }

    @Override
    @CallSuper
    public void openArticle(Article article, int position, boolean root, Vender vender, String listType, int label) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(article, "article");
        setPendingTrack(true);
    }

    @Override
    public void openArticleFromKeyword(Article article, int position, boolean root, Vender vender, String alphabetLabel, int source, KeywordItem keywordItem) {
        FeatureArticleActions.DefaultImpls.openArticleFromKeyword(this, article, position, root, vender, alphabetLabel, source, keywordItem);
    }

    /**
     * Default does nothing beyond checking the article and scene for null.
     */
    public void openArticleScene(Article article, Vender vender, String scene, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(article, "article");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scene, "scene");
    }

    @Override
    public void openArticleWithExtra(Article article, int position, boolean root, Vender vender, String listType, int label, Object extra) {
        FeatureArticleActions.DefaultImpls.openArticleWithExtra(this, article, position, root, vender, listType, label, extra);
    }

    @Override
    @CallSuper
    public void openFeature(Feature feature, int position, Vender vender, int source, String listType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feature, "feature");
        setPendingTrack(true);
    }

    @Override
    public void openFeatureScene(Feature feature, Vender vender, String sceneName, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(feature, "feature");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sceneName, "scene");
        ((LDNActivity) requireActivity()).openFeatureScene(feature, vender, sceneName, source);
    }

    @Override
    @CallSuper
    public void openFeatureSeries(FeatureSeriesItem featureItem, int source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(featureItem, "featureItem");
        setPendingTrack(true);
    }

    @Override
    public void openFeatureWithExtra(Feature feature, int position, Vender vender, int source, String listType, Object extra) {
        FeatureArticleActions.DefaultImpls.openFeatureWithExtra(this, feature, position, vender, source, listType, extra);
    }

    @Override
    @CallSuper
    public void openInAppBrowser(Object item, int position, boolean root, Vender vender) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
        setPendingTrack(true);
    }

    @Override
    public void openInAppBrowserWithTitle(Object article, int position, boolean root, Vender vender, Object extra) {
        FeatureArticleActions.DefaultImpls.openInAppBrowserWithTitle(this, article, position, root, vender, extra);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        Bundle arguments = getArguments();
        boolean pushMode = false;
        // The preview-mode argument goes to setLoaded first, because the adapter, the refresher
        // and the first-fetch branch below all consult isLoaded.
        setLoaded(arguments == null ? false : arguments.getBoolean("arg_preview_mode", false));
        if (arguments != null) {
            pushMode = arguments.getBoolean("arg_recommend_blog_push_mode", false);
        }
        // Called with the blog push-mode argument, false when there are no arguments or the key is
        // missing.
        onPageSelected(pushMode);
        int argPosition = 0;
        this.previewTopicId = arguments == null ? 0 : arguments.getInt("arg_preview_topic_id", 0);
        if (arguments != null) {
            argPosition = arguments.getInt("arg_position");
        }
        this.position = argPosition;
        // The place has to be resolved before subscribeEvents so progress events are filtered
        // against this tab's own place; an out-of-range position gives HOME.
        this.place = companion.getScreenForTopic(argPosition);
        // The tab key is always reset to the home key string here, replacing any value set earlier
        // through setTabKey.
        this.tabKey = AppResources.INSTANCE.getString(R.string.key_home);
        // The adapter is built only once per fragment instance, so a view recreated after
        // onDestroyView keeps the same adapter. For position 2 it receives 13 as its second
        // argument, and this fragment as listener.
        if (this.adapter == null) {
            Context context = getContext();
            if (context != null) {
                // The four listeners of the follow cells are left null. The adapter is built only
                // when a context is available. Otherwise it stays unset, and getAdapter will throw.
                setAdapter(new HomeAdapter(context, this.position + 11, this, isLoaded(), null, null, null, null));
            }
        }
        View view = createContentView();
        // Subscribing before the first onFetch means the streams are in place when that fetch
        // runs.
        subscribeEvents();
        // When the static initialized flag is set, every new tab fetches at once; otherwise only
        // preview tabs do, and normal tabs wait for HOME_READ_FINISH or for becoming visible.
        if (initialized) {
            this.dataLoaded = true;
            onFetch(HomeFragment.LoadType.EXECUTE);
        } else if (isLoaded()) {
            this.dataLoaded = true;
            onFetch(HomeFragment.LoadType.EXECUTE);
            // Only the preview path records the home screen here. Normal tabs log through
            // trackScreen from onResume or setUserVisibleHint.
            AnalyticsLogger.ScreenEvents.trackHome(this.logScreenName, null, null);
        }
        this.rootView = view;
        return view;
    }

    /**
     * Called for every ArticleListEvent that reaches this tab through the bus.
     */
    protected abstract void onGeneralEvent(ArticleListEvent event);

    /**
     * Default does nothing; subclasses override it.
     */
    public void onPositionChanged(int source) {
    }

    /**
     * Rejects null; once set, getAdapter returns it instead of throwing.
     */
    protected final void setAdapter(HomeAdapter homeAdapter) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(homeAdapter, "<set-?>");
        this.adapter = homeAdapter;
    }

    /**
     * The only way to lower the flag after a CHANGED_FOLLOW event.
     */
    public final void setFollowChanged(boolean followChanged) {
        this.followChanged = followChanged;
    }

    protected final void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    protected final int getScrollOffset() {
        return this.scrollOffset;
    }

    /**
     * onCreateView also sets this from createContentView's result, so a value set earlier is
     * replaced on each view creation.
     */
    public final void setRootView(View view) {
        this.rootView = view;
    }

    public final View getRootView() {
        return this.rootView;
    }

    protected final void setPosition(int position) {
        this.position = position;
    }

    protected final int getPosition() {
        return this.position;
    }

    /** The tab position, for subclasses whose methods take a cell {@code position} parameter. */
    protected final int getTabPosition() {
        return this.position;
    }

    /**
     * Changing the place after onCreateView redirects progress filtering and refresh scheduling to
     * the new place.
     */
    protected final void setScreen(ProgressEvent.Place place) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(place, "<set-?>");
        this.place = place;
    }

    protected final ProgressEvent.Place getScreen() {
        return this.place;
    }

    /**
     * onCreateView overwrites the tab key with the home key, so a value set before it is lost.
     */
    protected final void setTabKey(String tabKey) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tabKey, "<set-?>");
        this.tabKey = tabKey;
    }

    protected final String getTabKey() {
        return this.tabKey;
    }

    protected final void setLogScreenName(String logScreenName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logScreenName, "<set-?>");
        this.logScreenName = logScreenName;
    }

    protected final String getLogScreenName() {
        return this.logScreenName;
    }

    @Override
    public String getTabTitle() {
        return this.title;
    }

    /**
     * Rejects null; the value is returned by both getTabTitle and getTitle.
     */
    @Override
    public void setTitle(String title) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
    }

    protected final String getTitle() {
        return this.title;
    }

    /**
     * 0 when the fragment was created without arguments or without the preview topic key.
     */
    protected final int getPreviewTopicId() {
        return this.previewTopicId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is stored first so onResume sees the latest value even when the fragment is not
        // added yet.
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // Work happens only for a visible fragment that is added; the screen is tracked outside
        // preview mode, the first EXECUTE fetch runs if none has started, and a RESTART
        // scroll-state event is posted every time.
        if (isAdded() && isVisibleToUser) {
            if (!isLoaded()) {
                trackScreen();
            }
            if (!this.dataLoaded) {
                this.dataLoaded = true;
                onFetch(HomeFragment.LoadType.EXECUTE);
            }
            EventBus.INSTANCE.post(new ScrollStateEvent(ScrollStateEvent.Kind.RESTART));
        }
    }

    /**
     * Receives only progress events whose position equals this tab's place.
     */
    protected abstract void onArticleEventDispatch(ProgressEvent progressEvent);

    /**
     * Receives every MainViewEvent except HOME_READ_FINISH and PAGER_PARENT_UNHIDDEN.
     */
    protected abstract void onHomeEventDispatch(MainViewEvent mainViewEvent);

    protected final void scheduleDelayedRefresh() {
        // Passes this tab's place with the values 1700 and 3800 to DataRefresher; the load type is
        // not part of this call.
        DataRefresher.INSTANCE.scheduleDelayedFetch(this.place, 1700L, 3800L);
    }

    /**
     * Kotlin-style late initialization: reading the adapter before setAdapter throws
     * UninitializedPropertyAccessException naming adapter.
     */
    protected final HomeAdapter getAdapter() {
        HomeAdapter homeAdapter = this.adapter;
        if (homeAdapter != null) {
            return homeAdapter;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    /**
     * Only PASSED_REFRESH scrolls to the top and is tracked, always passing true; every other load
     * type leaves the list where it is.
     */
    protected final void logRefreshScroll(HomeFragment.LoadType loadType, RecyclerView recyclerView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadType, "fetch");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recyclerView, "recycler");
        if (loadType == HomeFragment.LoadType.PASSED_REFRESH) {
            LogUtils.INSTANCE.scrollToTopAndTrack(recyclerView, true, ScreenType.HOME, ClickTargetType.HOME_SCROLL_PASSED_REFRESH);
        }
    }

    /**
     * Lookups between tab positions, topics ids and screen names, all based on the sort labels in
     * HomePagerFragment.Companion. No lookup throws; each falls back to a default.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Bits of mask null out the arguments: 1 clears screenName, 2 title, 4 keywordId. With
         * mask 6 a keyword screen name loses its title and keyword id, so findSortPosition returns
         * 0.
         */
        public static /* synthetic */ int findSortPosition$default(Companion companion, String screenName, String title, Integer keywordId, int mask, Object marker) {
            if ((mask & 1) != 0) {
                screenName = null;
            }
            if ((mask & 2) != 0) {
                title = null;
            }
            if ((mask & 4) != 0) {
                keywordId = null;
            }
            return companion.findSortPosition(screenName, title, keywordId);
        }

        /**
         * Only bit 4 of mask matters, which sets keywordId to null; topicsId and title are passed
         * through.
         */
        public static /* synthetic */ String getScreenNameFor$default(Companion companion, int topicsId, String title, Integer keywordId, int mask, Object marker) {
            if ((mask & 4) != 0) {
                keywordId = null;
            }
            return companion.getScreenNameFor(topicsId, title, keywordId);
        }

        /**
         * The today topic resolves to the summary screen when the title is the summary tab name,
         * otherwise to the main screen. For the multiple id topic, title matches are tried for a
         * null keyword id and for a keyword id of 0, and only the 0 case also matches the follow
         * keyword title. Any id or title left unmatched resolves to the keyword screen name, and
         * any exception, such as a missing resource, resolves to the main screen.
         */
        private final String resolveScreenName(int topicsId, String title, Integer keywordId) {
            String string;
            try {
                if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_today)) {
                    if (kotlin.jvm.internal.Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_summary))) {
                        string = AppResources.INSTANCE.getString(R.string.screen_name_summary);
                    } else {
                        string = AppResources.INSTANCE.getString(R.string.screen_name_main);
                    }
                } else {
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_multiple_id)) {
                        // A null keyword id can match the digest and topics keyword titles but not
                        // the follow keyword title; a non-zero keyword id matches no title and
                        // falls through to the keyword screen name.
                        if (keywordId == null) {
                            if (kotlin.jvm.internal.Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_digest))) {
                                return AppResources.INSTANCE.getString(R.string.screen_name_digest);
                            }
                            if (kotlin.jvm.internal.Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_topics_keyword))) {
                                return AppResources.INSTANCE.getString(R.string.screen_name_topics_keyword);
                            }
                        } else if (keywordId.intValue() == 0) {
                            if (kotlin.jvm.internal.Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_digest))) {
                                return AppResources.INSTANCE.getString(R.string.screen_name_digest);
                            }
                            if (kotlin.jvm.internal.Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_topics_keyword))) {
                                return AppResources.INSTANCE.getString(R.string.screen_name_topics_keyword);
                            }
                            if (kotlin.jvm.internal.Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_follow_keyword))) {
                                return AppResources.INSTANCE.getString(R.string.screen_name_follow);
                            }
                        }
                    } else {
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_feature)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_feature);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_domestic)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_domestic);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_world)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_world);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_economy)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_economy);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_sports)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_sports);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_entertainment)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_entertainment);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_girls)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_girls);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_trend)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_trend);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_government)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_government);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_korea)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_korea);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_china)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_china);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_it)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_it);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_gadget)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_gadget);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_tv)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_tv);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_animation)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_animation);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_game)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_game);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_movie)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_movie);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_music)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_music);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_book)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_book);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_korean_pop_culture)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_korean_pop_culture);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_baseball)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_baseball);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_world_baseball)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_world_baseball);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_soccer)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_soccer);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_j_league)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_j_league);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_soccer_international)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_soccer_international);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_world_soccer)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_world_soccer);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_tennis)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_tennis);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_golf)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_golf);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_fighting_sport)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_fighting_sport);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_wrestling)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_wrestling);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_horse_racing)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_horse_racing);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_car)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_car);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_health)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_health);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_life)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_life);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_fashion_beauty)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_fashion_beauty);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_lifestyle)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_lifestyle);
                        }
                        if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_love)) {
                            return AppResources.INSTANCE.getString(R.string.screen_name_love);
                        }
                    }
                    // Anything not matched above is treated as a keyword tab.
                    string = AppResources.INSTANCE.getString(R.string.screen_name_keyword);
                }
            } catch (Exception unused) {
                string = AppResources.INSTANCE.getString(R.string.screen_name_main);
            }
            return string;
        }

        /**
         * Writes the static flag, so the change reaches every tab created afterwards, not just one
         * instance.
         */
        public final void setInitialized(boolean initialized) {
            BaseHomeFragment.initialized = initialized;
        }

        /**
         * A null screen name gives 0. The keyword screen name is matched on title and keyword id
         * together and needs both; any other name is matched by resolving each label's screen
         * name. The first label in list order wins. No match, a missing title or keyword id, or
         * any exception from the lookup gives 0.
         */
        public final int findSortPosition(String screenName, String title, Integer keywordId) {
            if (screenName == null) {
                return 0;
            }
            if (kotlin.jvm.internal.Intrinsics.areEqual(screenName, AppResources.INSTANCE.getString(R.string.screen_name_keyword))) {
                if (title != null && keywordId != null) {
                    try {
                        Iterator<SortLabel> it = HomePagerFragment.Companion.getSortLabels().iterator();
                        while (it.hasNext()) {
                            SortLabel sortLabel = it.next();
                            if (kotlin.jvm.internal.Intrinsics.areEqual(sortLabel.getTitle(), title) && keywordId != null && sortLabel.getKeywordId() == keywordId.intValue()) {
                                return sortLabel.getPosition();
                            }
                        }
                        // Thrown inside the try so the catch below turns a failed search into the
                        // fallback position 0.
                        throw new NoSuchElementException("Collection contains no element matching the predicate.");
                    } catch (Exception unused) {
                        // No matching tab: fall back to the first position.
                    }
                }
            } else {
                try {
                    Iterator<SortLabel> it2 = HomePagerFragment.Companion.getSortLabels().iterator();
                    while (it2.hasNext()) {
                        SortLabel sortLabel2 = it2.next();
                        if (kotlin.jvm.internal.Intrinsics.areEqual(companion.resolveScreenName(sortLabel2.getTopicsId(), sortLabel2.getTitle(), sortLabel2.getKeywordId()), screenName)) {
                            return sortLabel2.getPosition();
                        }
                    }
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                } catch (Exception unused) {
                    // No matching tab: fall back to the first position.
                }
            }
            return 0;
        }

        /**
         * An out-of-range position or any other failure while reading the labels gives the today
         * topic id.
         */
        public final int getTopicsIdAt(int position) {
            try {
                return HomePagerFragment.Companion.getSortLabels().get(position).getTopicsId();
            } catch (Exception unused) {
                return AppResources.INSTANCE.getInteger(R.integer.topic_id_today);
            }
        }

        /**
         * Reads the same label three times for the topic id, title and keyword id; an out-of-range
         * position or any exception gives the main screen name.
         */
        public final String getScreenNameAt(int position) {
            try {
                return resolveScreenName(HomePagerFragment.Companion.getSortLabels().get(position).getTopicsId(), HomePagerFragment.Companion.getSortLabels().get(position).getTitle(), HomePagerFragment.Companion.getSortLabels().get(position).getKeywordId());
            } catch (Exception unused) {
                return AppResources.INSTANCE.getString(R.string.screen_name_main);
            }
        }

        /**
         * The today topic splits by title into summary, topics keyword or plain HOME; every other
         * listed id has its own place. An id matching none of them gives HOME_SPECIAL, and a bad
         * index or any exception gives HOME.
         */
        public final ProgressEvent.Place getScreenForTopic(int arg) {
            try {
                int topicsId = HomePagerFragment.Companion.getSortLabels().get(arg).getTopicsId();
                if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_today)) {
                    String title = HomePagerFragment.Companion.getSortLabels().get(arg).getTitle();
                    if (kotlin.jvm.internal.Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_summary))) {
                        return ProgressEvent.Place.HOME_SUMMARY;
                    }
                    if (kotlin.jvm.internal.Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_topics_keyword))) {
                        return ProgressEvent.Place.HOME_TOPICS_KEYWORD;
                    }
                    return ProgressEvent.Place.HOME;
                } else if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_feature)) {
                    return ProgressEvent.Place.HOME_FEATURE;
                } else {
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_domestic)) {
                        return ProgressEvent.Place.HOME_DOMESTIC;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_world)) {
                        return ProgressEvent.Place.HOME_OVERSEA;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_economy)) {
                        return ProgressEvent.Place.HOME_IT;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_sports)) {
                        return ProgressEvent.Place.HOME_SPORT;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_entertainment)) {
                        return ProgressEvent.Place.HOME_ENTERTAINMENT;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_girls)) {
                        return ProgressEvent.Place.HOME_PEACHY;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_trend)) {
                        return ProgressEvent.Place.HOME_TREND;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_government)) {
                        return ProgressEvent.Place.HOME_GOVERNMENT;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_korea)) {
                        return ProgressEvent.Place.HOME_KOREA;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_china)) {
                        return ProgressEvent.Place.HOME_CHINA;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_it)) {
                        return ProgressEvent.Place.HOME_IT_SUB;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_gadget)) {
                        return ProgressEvent.Place.HOME_GADGET;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_tv)) {
                        return ProgressEvent.Place.HOME_TV;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_animation)) {
                        return ProgressEvent.Place.HOME_ANIMATION;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_game)) {
                        return ProgressEvent.Place.HOME_GAME;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_movie)) {
                        return ProgressEvent.Place.HOME_MOVIE;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_music)) {
                        return ProgressEvent.Place.HOME_MUSIC;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_book)) {
                        return ProgressEvent.Place.HOME_BOOK;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_korean_pop_culture)) {
                        return ProgressEvent.Place.HOME_KOREAN_POP_CULTURE;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_baseball)) {
                        return ProgressEvent.Place.HOME_BASEBALL;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_world_baseball)) {
                        return ProgressEvent.Place.HOME_WORLD_BASEBALL;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_soccer)) {
                        return ProgressEvent.Place.HOME_SOCCER;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_j_league)) {
                        return ProgressEvent.Place.HOME_J_LEAGUE;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_soccer_international)) {
                        return ProgressEvent.Place.HOME_SOCCER_INTERNATIONAL;
                    }
                    if (topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_world_soccer)) {
                        return ProgressEvent.Place.HOME_WORLD_SOCCER;
                    }
                    // The last ids are tried in order in one chained conditional; the first equal
                    // id decides the place, and HOME_SPECIAL is the final fallback.
                    return topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_tennis) ? ProgressEvent.Place.HOME_TENNIS : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_golf) ? ProgressEvent.Place.HOME_GOLF : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_fighting_sport) ? ProgressEvent.Place.HOME_FIGHTING_SPORT : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_wrestling) ? ProgressEvent.Place.HOME_WRESTLING : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_horse_racing) ? ProgressEvent.Place.HOME_HORSE_RACING : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_car) ? ProgressEvent.Place.HOME_CAR : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_health) ? ProgressEvent.Place.HOME_HEALTH : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_life) ? ProgressEvent.Place.HOME_LIFE : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_fashion_beauty) ? ProgressEvent.Place.HOME_FASHION_BEATUTY : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_lifestyle) ? ProgressEvent.Place.HOME_LIFESTYLE : topicsId == AppResources.INSTANCE.getInteger(R.integer.category_id_love) ? ProgressEvent.Place.HOME_LOVE : ProgressEvent.Place.HOME_SPECIAL;
                }
            } catch (Exception unused) {
                return ProgressEvent.Place.HOME;
            }
        }

        /**
         * The title must be non-null while keywordId may be null; the work is done by
         * resolveScreenName, so unmatched ids still give the keyword screen name and errors give
         * the main one.
         */
        public final String getScreenNameFor(int topicsId, String title, Integer keywordId) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
            return resolveScreenName(topicsId, title, keywordId);
        }
    }
}
