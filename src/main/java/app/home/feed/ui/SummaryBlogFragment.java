/*
 * Shows a feed of blog summaries with ad cells mixed in, fetched over HTTP and refreshed in
 * response to bus events. A fetch starts in onFetch. When a network is present, it drops the held
 * summary list and sends a request. The success handler stores the response through setSummaryList
 * and then calls onSummaryFetched, which rebuilds or extends the articles list and pushes it to
 * the adapter; the failure handler routes to onFetchFailure instead. The ui component is created
 * in createContentView, and any method calling getUi needs that to have run first.
 */
package app.home.feed.ui;

import timber.log.Timber;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import app.event.ArticleListEvent;
import app.event.ArticleUpdateEvent;
import app.event.EventBus;
import app.event.MainViewEvent;
import app.event.ProgressEvent;
import app.home.BaseHomeFragment;
import app.home.HomePagerFragment;
import app.home.HomePagerUi;
import app.home.common.HomeAdapter.CellItem;
import app.home.common.HomeAdapter.SummaryBlogItem;
import app.home.common.HomeAdapter.GoogleSummaryAdItem;
import app.news.ui.screen.home.top.HomeFragment;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.result.Result;
import com.github.kittinunf.result.ResultKt;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.main.LivedoorNews;
import com.linecorp.livedoornews.app.main.MainActivity;
import com.linecorp.livedoornews.common.recycler.cell.AdGoogleCellHomeFollowUI;
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker;
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Status;
import com.linecorp.livedoornews.data.ArticlesContentKt;
import com.linecorp.livedoornews.data.SummaryContent;
import com.linecorp.livedoornews.data.SummaryListContent;
import com.linecorp.livedoornews.data.Vender;
import com.linecorp.livedoornews.utils.AnalyticsLogger;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.ArticleStore;
import com.linecorp.livedoornews.utils.DataRefresher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SummaryBlogFragment
        extends BaseHomeFragment
{
    /**
     * Emptied by clearViewCache, which onDestroyView calls.
     */
    @NotNull
    public Map<Integer, View> viewCache10 = new LinkedHashMap<>();

    /**
     * Read from the arguments in onCreateView. When true, createContentView disables the refresher
     * instead of setting it up.
     */
    private boolean regularlyNotified;
    @Nullable
    private View anchorView;
    /**
     * Latest response, stored by the success handler and read by appendSummaries; fetchMore sets
     * it to null before each request.
     */
    @Nullable
    private SummaryListContent summaryList;

    /**
     * Cells the adapter shows, in display order; pull and passed refreshes empty it, and other
     * loads append to it.
     */
    @NotNull
    private List<CellItem> articles = new ArrayList<>();

    /**
     * Passed as the label of article tap logs in openInAppBrowser.
     */
    @Nullable
    private String trackingLabel = "";

    /**
     * Null until createContentView assigns it; read it through getUi.
     */
    public FeedComponent ui;

    // Entry points for the result handlers of requestSummaryBlogList.
    public static final void onSummaryFetched(SummaryBlogFragment fragment, HomeFragment.LoadType loadType)
    {
        fragment.onFetchSuccess(loadType);
    }

    public static final void onSummaryFetchFailed(SummaryBlogFragment fragment, FuelError fuelError, HomeFragment.LoadType loadType)
    {
        fragment.onFetchFailure(fuelError, loadType);
    }

    /**
     * Must run before onSummaryFetched, since appendSummaries reads the list stored here.
     */
    public static final void setSummaryList(SummaryBlogFragment fragment, SummaryListContent summaryList)
    {
        fragment.summaryList = summaryList;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // A missing bundle or key leaves the flag false.
        Bundle bundle = getArguments();
        this.regularlyNotified = bundle == null ? false : bundle.getBoolean(AppResources.INSTANCE.getString(R.string.key_regularly_recommend_blog_notification), false);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setLogScreenName(AppResources.INSTANCE.getString(R.string.screen_name_summary_blog));
        // getInt yields 0 when the key is absent, and 0 means no anchor, so anchorView stays null.
        int viewId = 0;
        Bundle bundle2 = getArguments();
        if (bundle2 != null) {
            viewId = bundle2.getInt(AppResources.INSTANCE.getString(R.string.key_summary_blog_view));
        }
        View view2 = null;
        if (viewId != 0) {
            Activity activity = getActivity();
            if (activity != null) {
                view2 = activity.findViewById(viewId);
            }
        }
        this.anchorView = view2;
        // Ad loading for the summary blog placement starts here, before any fetch.
        AdGoogleCellHomeFollowUI.Companion.loadAllAds(getContext(), ProgressEvent.Place.SUMMARY_BLOG);
        // An already loaded screen only logs a screen view; a first load opened from the
        // notification marks the screen as the regular notification place.
        if (isLoaded()) {
            AnalyticsLogger.ScreenEvents.trackHome(getLogScreenName(), null, null);
        }
        else {
            if (this.regularlyNotified) {
                setScreen(ProgressEvent.Place.REGULARLY_NOTIFICATION);
            }
        }
        return view;
    }

    @NotNull
    public final FeedComponent getUi()
    {
        // Throws the uninitialized-property exception while ui is null, so any call before
        // createContentView fails.
        FeedComponent feedComponent = this.ui;
        if (feedComponent != null) {
            return feedComponent;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ui");
        throw null;
    }

    public final void setUi(@NotNull FeedComponent feedComponent)
    {
        this.ui = feedComponent;
    }

    @Override
    @Nullable
    protected View createContentView()
    {
        // Stays null, and is returned as null, when there is no activity; the FeedComponent is
        // still created so later getUi calls succeed.
        CoordinatorLayout coordinatorLayout = null;
        setUi(new FeedComponent());
        Activity activity = getActivity();
        if (activity != null) {
            AnkoContext ankoContext = AnkoContext.Companion.create(activity, this, false);
            if (ankoContext != null) {
                coordinatorLayout = getUi().createView(ankoContext);
            }
        }
        setupRecycler(getUi().getRecycler());
        // Opened from the notification, the list cannot be pulled to refresh.
        if (this.regularlyNotified) {
            getUi().getRefresher().setEnabled(false);
        }
        else {
            setupRefresher(getUi().getRefresher());
        }
        return coordinatorLayout;
    }

    @Override
    public void clearViewCache() {
        this.viewCache10.clear();
    }

    private final void onFetchSuccess(HomeFragment.LoadType loadType)
    {
        try {
            // Only these two load types start over: the list is emptied and pushed empty to the
            // adapter first, so new summaries replace the old ones instead of following them.
            if (loadType == HomeFragment.LoadType.PULL_REFRESH || loadType == HomeFragment.LoadType.PASSED_REFRESH) {
                this.articles.clear();
                getAdapter().updateItems(this.articles);
            }
            appendSummaries(loadType);
            // A failure attaching the impression listener is only printed, so it does not escape
            // the callback after the list was updated.
            try {
                Context context = getContext();
                if (context != null) {
                    ImpressionTracker.helper.addLayoutListener(context, getUi().getRecycler(), HomePagerUi.Companion.getToolbarHeight());
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        finally {
            // Runs even when appending throws, so the refresh indicator always stops.
            getUi().getRefresher().finishRefresh();
        }
    }

    private final void onFetchFailure(FuelError fuelError, HomeFragment.LoadType loadType)
    {
        Timber.d("DigestFragment failProcessing call %s", loadType);
        try {
            fuelError.printStackTrace();
            // A failed MORE load posts no fail event; every other load type does.
            if (loadType != HomeFragment.LoadType.MORE) {
                EventBus.INSTANCE.post(new MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE));
            }
            fetchIfRefresh(loadType);
        }
        finally {
            // The cover is hidden and the refresh ended whatever happens above.
            getUi().getCoverLayout().setVisibility(View.GONE);
            getUi().getRefresher().finishRefresh();
        }
    }

    private final void fetchMore(HomeFragment.LoadType loadType)
    {
        HomeFragment.LoadType loadType2 = HomeFragment.LoadType.MORE;
        // Clears the previous response so none lingers while this request is pending.
        this.summaryList = null;
        requestSummaryBlogList(loadType);
    }

    private final void appendSummaries(HomeFragment.LoadType loadType)
    {
        logRefreshScroll(loadType, getUi().getRecycler());
        SummaryListContent summaryListContent = this.summaryList;
        if (summaryListContent != null) {
            List<SummaryContent> contents = summaryListContent.getContents();
            if (contents != null) {
                // i counts summaries from 1. With eight summaries and isLoaded false, ads follow i
                // = 2 and i = 7, giving S1 S2 Ad S3 S4 S5 S6 S7 Ad S8, ten cells; for i = 1 the
                // remainder is -1 in Java, so no ad. When isLoaded is true, no ads are added.
                int i = 0;
                for (Object content: contents) {
                    i += 1;
                    this.articles.add(new SummaryBlogItem((SummaryContent) content));
                    // An ad cell follows the second summary and every fifth one after it.
                    if (i == 2 && !this.isLoaded()) {
                        this.articles.add(new GoogleSummaryAdItem());
                    }
                    else if ((i - 2) % 5 == 0 && !this.isLoaded()) {
                        this.articles.add(new GoogleSummaryAdItem());
                    }
                }
            }
        }
        // The adapter gets the list even when no response was stored, and the cover is hidden
        // afterwards.
        getAdapter().updateItems(this.articles);
        fetchIfRefresh(loadType);
        getUi().getCoverLayout().setVisibility(View.GONE);
    }

    private final void requestSummaryBlogList(HomeFragment.LoadType loadType)
    {
        // Fuel response callback taking three arguments, of which only the result is used.
        final class SummaryCallback extends Lambda implements Function3
        {
            SummaryCallback()
            {
                super(3);
            }

            public final void call(@NotNull Request request, @NotNull Response response, @NotNull Result<SummaryListContent, FuelError> result)
            {
                Intrinsics.checkNotNullParameter(request, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(response, "<anonymous parameter 1>");
                Intrinsics.checkNotNullParameter(result, "result");
                // The success block runs only for a successful result and the failure block only
                // for a failed one, so one handler fires per response.
                ResultKt.success(result, new SummarySuccessHandler(SummaryBlogFragment.this, loadType));
                ResultKt.failure(result, new SummaryFailureHandler(SummaryBlogFragment.this, loadType));
            }

            /**
             * Bridges the untyped Function3 call to call and returns Unit, as Kotlin callers
             * expect.
             */
            @Override
            public Object invoke(Object obj, Object obj2, Object obj3)
            {
                call((Request) obj, (Response) obj2, (Result<SummaryListContent, FuelError>) obj3);
                return Unit.INSTANCE;
            }
        }

        // The request carries the current user id taken from MainActivity.
        ArticlesContentKt.httpGetSummaryBlogList(this, MainActivity.Companion.getUserId(), new SummaryCallback());
    }

    @Override
    protected void onArticleEventDispatch(@NotNull ProgressEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");

        // Progress events go to DataRefresher together with this screen and both progress views.
        DataRefresher.INSTANCE.update(event, getScreen(), getUi().getBeforeProgress(), getUi().getLevelProgress());
    }

    @Override
    protected void onGeneralEvent(@NotNull ArticleListEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Any list event only resubmits the current cells, without refetching.
        getAdapter().updateItems(this.articles);
    }

    @Override
    protected void onHomeEventDispatch(@NotNull MainViewEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        try {
            HomeFragment.LoadType loadType;
            // REFRESH_ADAPTOR and ONLINE reach onFetch with the mapped load type; every other kind
            // returns before that.
            switch (event.getEvent()) {
                case REFRESH_ADAPTOR:
                    loadType = HomeFragment.LoadType.PASSED_REFRESH;
                    break;
                case ONLINE:
                    loadType = HomeFragment.LoadType.CHANGE_ONLINE;
                    break;
                case TAP_SAME:
                    // A repeated tap scrolls only when this fragment's tab is the selected one.
                    if (HomePagerFragment.Companion.getSelectedPosition() == getTabPosition()) {
                        onScrollEnd(getUi().getRecycler());
                    }
                    return;
                case OFFLINE:
                    // Going offline stops any running refresh before the delayed offline fetch is
                    // scheduled.
                    getUi().getRefresher().setRefreshing(false);
                    getUi().getRefresher().finishRefresh();
                    fetchWithDelay(HomeFragment.LoadType.CHANGE_OFFLINE);
                    return;
                default:
                    return;
            }
            onFetch(loadType);
        }
        catch (Exception e) {
            // Exceptions from the handling are logged at debug level and swallowed.
            Timber.d("fail RecommendBlogFragment ui change %s", e.getMessage());
        }
    }

    @Override
    protected void onRecommendEventDispatch(@NotNull ArticleUpdateEvent event)
    {
        Intrinsics.checkNotNullParameter(event, "event");
        // Only ADD_TEXT events reach the adapter.
        if (event.getEvent() != ArticleUpdateEvent.Kind.ADD_TEXT) {
            return;
        }
        try {
            getAdapter().applyArticleEvent(event);
        }
        catch (Exception e) {
            Timber.d("fail ui change %s", e.getMessage());
        }
    }

    @Override
    protected void onFetch(@NotNull HomeFragment.LoadType loadType)
    {
        Intrinsics.checkNotNullParameter(loadType, "fetch");
        logRefreshScroll(loadType, getUi().getRecycler());
        fetchIfRefreshDelayed(loadType);
        // Without a network no request is sent; the fail event is posted, and the cover and
        // refresher are cleared in finally.
        if (hasNetwork()) {
            fetchMore(loadType);
            return;
        }
        try {
            EventBus.INSTANCE.post(new MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE));
            fetchIfRefresh(loadType);
        }
        finally {
            getUi().getCoverLayout().setVisibility(View.GONE);
            getUi().getRefresher().finishRefresh();
        }
    }

    @Override
    public void openInAppBrowser(@NotNull Object item, int position, boolean isSelected, @Nullable Vender vender)
    {
        Intrinsics.checkNotNullParameter(item, "item");
        super.openInAppBrowser(item, position, isSelected, vender);
        // Items that are not SummaryContent get only the base class behavior.
        SummaryContent content = item instanceof SummaryContent ? (SummaryContent) item : null;
        if (content != null) {
            // These extras tell CommonWebViewActivity which URL to load and which blog article it
            // shows.
            Pair[] pairArr = {TuplesKt.to("url", content.getArticle().getContentUrl()), TuplesKt.to("webViewBlogArticleTitle", content.getArticle().getTitle()),
                    TuplesKt.to("webViewBlogId", content.getBlog().getId()), TuplesKt.to("webViewBlogArticleId", content.getArticle().getId()),
                    TuplesKt.to("webViewBlogArticleImageUrl", content.getArticle().getImageUrl())};
            FragmentActivity requireActivity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            AnkoInternals.internalStartActivity(requireActivity, CommonWebViewActivity.class, pairArr);
            Integer id = content.getArticle().getId();
            // A minimal Article is built for history and logging; a null article id becomes 0, and
            // the other fields get fixed empty or false values.
            Article article = new Article(id != null ? id.intValue() : 0, content.getArticle().getTitle(), "", content.getArticle().getImageUrl(), null,
                    content.getArticle().getContentUrl(), "", 0, true, 0, "", null, "", "", new Status(false, false), null, false, false, 0, "", "");
            // The vender is built from the blog's id and title.
            Vender vender2 = new Vender(content.getBlog().getId(), content.getBlog().getTitle(), null, null);
            Context context = getContext();
            if (context != null) {
                // History is recorded only while the fragment has a context.
                ArticleStore.INSTANCE.addHistory(article, vender2, context, null);
            }
            AnalyticsLogger.EventTracker.INSTANCE.tapMatomeBlog(content.getBlog().getId(), content.getBlog().getTitle(), content.getArticle().getContentUrl(),
                    content.getArticle().getTitle(), position);
            AnalyticsLogger.EventTracker.INSTANCE.logArticleTap(article, position, this.trackingLabel);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cached views are dropped after the base class tears the view down.
        clearViewCache();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LivedoorNews.Companion.onActivityResumed();
    }

}
