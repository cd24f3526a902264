/*
 * Shows a paged list of recommended blogs with ad cells mixed in. Base-class events and
 * pull-to-refresh reach onFetch, which resets paging state through resetAndLoad and then calls
 * fetchBlogDetail. That method either rebuilds from cached content or requests a page and hands
 * the result to the success or error handler object. The success handler stores the content and
 * next offset, then calls handleFetchType, which clears the list on refreshes and appends the new
 * cells. Scrolling near the end requests the next page with the stored offset. Tapping a blog
 * opens the web view and records history and analytics.
 */
package app.home.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.home.BaseHomeFragment;
import app.home.HomePagerFragment;
import app.home.HomePagerUi;
import app.home.common.HomeAdapter.CellItem;
import app.home.common.HomeAdapter.GoogleAdRecommendBlogMiddleItem;
import app.home.common.HomeAdapter.GoogleAdRecommendBlogTopItem;
import app.home.common.HomeAdapter.RecommendBlogItem;
import app.home.common.HomeAdapter.RecommendBlogTitleItem;
import app.news.ui.screen.home.top.HomeFragment.LoadType;
import app.event.ArticleListEvent;
import app.event.ArticleUpdateEvent;
import app.event.EventBus;
import app.event.MainViewEvent;
import app.event.ProgressEvent;
import timber.log.Timber;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.result.Result;
import com.github.kittinunf.result.ResultKt;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.main.LivedoorNews;
import com.linecorp.livedoornews.app.main.MainActivity;
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker;
import com.linecorp.livedoornews.common.view.webview.CommonWebViewActivity;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Status;
import com.linecorp.livedoornews.data.ArticlesContentKt;
import com.linecorp.livedoornews.data.RecommendBlog;
import com.linecorp.livedoornews.data.RecommendBlogArticles;
import com.linecorp.livedoornews.data.RecommendBlogContent;
import com.linecorp.livedoornews.data.Vender;
import com.linecorp.livedoornews.utils.AnalyticsLogger;
import com.linecorp.livedoornews.utils.ArticleStore;
import com.linecorp.livedoornews.utils.AppResources;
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
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecommendBlogFragment extends BaseHomeFragment {
    /**
     * When true, fetchBlogDetail goes to the server even without a next offset. resetAndLoad sets
     * it for every load but MORE, and the success handler clears it.
     */
    private boolean needsReload;
    /**
     * Read from the arguments in onCreateView. createContentView uses it to turn off
     * pull-to-refresh, and onCreateView uses it to pick the progress screen.
     */
    private boolean fromRegularNotification = false;
    @NotNull
    private List<CellItem> items = new ArrayList<>();
    @Nullable
    private Integer nextOffset = null;
    /**
     * Count of blogs appended since the list was last cleared. The clear in handleFetchType
     * resets it, so ad slots are matched against the blog count in the current list.
     */
    private int blogIndex;
    /**
     * Used as the label in logArticleTap; nothing in this class changes it from the empty string.
     */
    @Nullable
    private String trackingLabel = "";
    /**
     * The latest page from the server. resetAndLoad nulls it before each load and the success
     * handler sets it; while it is null, appendBlogItems adds no cells.
     */
    @Nullable
    private RecommendBlogContent blogContent;
    /**
     * Assigned in createContentView; getUi throws if it is read before that.
     */
    public HomeUi ui;
    @NotNull
    public Map<Integer, View> viewCache;
    @Nullable
    private View rootView;
    
    public RecommendBlogFragment() {
        this.viewCache = new LinkedHashMap<Integer, View>();
    }

    // Accessors used by the fetch result handlers.
    public static final void applyFetchRefresh(RecommendBlogFragment fragment, LoadType loadType) {
        fragment.handleFetchType(loadType);
    }

    public static final void onFetchError(RecommendBlogFragment fragment, FuelError fuelError, LoadType loadType) {
        fragment.processFailure(fuelError, loadType);
    }

    public static final RecommendBlogContent getBlogContent(RecommendBlogFragment fragment) {
        return fragment.blogContent;
    }

    public static final void setBlogContent(RecommendBlogFragment fragment, RecommendBlogContent blogContent) {
        fragment.blogContent = blogContent;
    }

    public static final void setNeedsReload(RecommendBlogFragment fragment, boolean needsReload) {
        fragment.needsReload = needsReload;
    }

    public static final void setNextOffset(RecommendBlogFragment fragment, Integer nextOffset) {
        fragment.nextOffset = nextOffset;
    }
    
    /**
     * With no reload pending and no next page, it only rebuilds the list from the current
     * blogContent. Otherwise it requests a page starting at nextOffset, which is null for the
     * first page.
     */
    private final void fetchBlogDetail(final LoadType loadType) {
        if (!this.needsReload && this.nextOffset == null) {
            this.handleFetchType(loadType);
            return;
        }
        ArticlesContentKt.httpGetRecommendBlogDetailList(this, MainActivity.Companion.getUserId(), Integer.valueOf(1), this.nextOffset, new Function3() {
            @Override
            public Object invoke(Object request, Object response, Object result) {
                this.onResult((Request)request, (Response)response, (Result<RecommendBlogContent, FuelError>)result);
                return Unit.INSTANCE;
            }
            
            public final void onResult(@NotNull final Request request, @NotNull final Response response, @NotNull final Result<RecommendBlogContent, FuelError> result) {
                // The result library's success and failure helpers each act only on their own
                // case, so one of the two handlers runs per response.
                ResultKt.success(result, new RecommendBlogSuccessHandler(RecommendBlogFragment.this, loadType));
                ResultKt.failure(result, new RecommendBlogErrorHandler(RecommendBlogFragment.this, loadType));
            }
        });
    }
    
    /**
     * For each blog it appends a title cell, then a blog cell. An ad cell goes before any blog
     * whose running index equals one of three configured numbers. Example: with the top number 0
     * and a middle number 3, the top ad comes first and a middle ad goes before the fourth blog.
     * blogIndex carries over between MORE pages, so a slot number larger than one page still
     * matches in a later page. The whole list is then pushed to the adapter.
     */
    private final void appendBlogItems(final LoadType loadType) {
        this.logRefreshScroll(loadType, this.getUi().getRecycler());
        final RecommendBlogContent blogContent = this.blogContent;
        if (blogContent != null) {
            final List<RecommendBlog> contents = blogContent.getContents();
            if (contents != null) {
                for (final RecommendBlog recommendBlog : contents) {
                    if (this.blogIndex == AppResources.INSTANCE.getInteger(R.integer.ad_recommend_blog_banner_top_number)) {
                        this.items.add(new GoogleAdRecommendBlogTopItem());
                    }
                    if (this.blogIndex == AppResources.INSTANCE.getInteger(R.integer.ad_recommend_blog_banner_middle_first_number)) {
                        this.items.add(new GoogleAdRecommendBlogMiddleItem("blog_ad_type_1st"));
                    }
                    if (this.blogIndex == AppResources.INSTANCE.getInteger(R.integer.ad_recommend_blog_banner_middle_second_number)) {
                        this.items.add(new GoogleAdRecommendBlogMiddleItem("blog_ad_type_2nd"));
                    }
                    this.items.add(new RecommendBlogTitleItem(String.valueOf(recommendBlog.getTitle())));
                    this.items.add(new RecommendBlogItem(recommendBlog));
                    ++this.blogIndex;
                }
            }
        }
        this.getAdapter().updateItems(this.items);
        this.fetchIfRefresh(loadType);
    }
    
    /**
     * Builds the record from a positional list. Indexes 0 and 1 are parsed as integers; indexes 2
     * to 6 and 8 become strings; index 7 is never read. The slots are passed in the order 0, 2, 1,
     * 3, 4, 6, 5, empty, 8, empty.
     */
    private final RecommendBlogArticles toRecommendBlogArticles(final List<?> list) {
        return new RecommendBlogArticles(Integer.parseInt(String.valueOf((list != null) ? list.get(0) : null)), String.valueOf((list != null) ? list.get(2) : null), Integer.parseInt(String.valueOf((list != null) ? list.get(1) : null)), String.valueOf((list != null) ? list.get(3) : null), String.valueOf((list != null) ? list.get(4) : null), String.valueOf((list != null) ? list.get(6) : null), String.valueOf((list != null) ? list.get(5) : null), "", String.valueOf((list != null) ? list.get(8) : null), "");
    }
    
    /**
     * Returns null unless context, article id and blog id are all present. openInAppBrowser then
     * does nothing beyond the base class's handling.
     */
    private final BlogArticleKey createBlogArticleKey(final Context context, final Integer articleId, final Integer blogId) {
        return (context != null && articleId != null && blogId != null) ? new BlogArticleKey(context, articleId, blogId) : null;
    }
    
    /**
     * Pull and passed refreshes replace the list: the cells are cleared, the ad counter goes back
     * to 0 so ad slots restart, and the empty list is pushed before the page is appended. Other
     * load types append to what is already shown.
     */
    private final void handleFetchType(final LoadType loadType) {
        try {
            if (loadType == LoadType.PULL_REFRESH || loadType == LoadType.PASSED_REFRESH) {
                this.items.clear();
                this.blogIndex = 0;
                this.getAdapter().updateItems(this.items);
            }
            this.appendBlogItems(loadType);
            try {
                final Context context = this.getContext();
                if (context != null) {
                    // Exceptions from attaching the impression listener are printed and swallowed,
                    // so a good page still counts as handled.
                    ImpressionTracker.helper.addLayoutListener(context, this.getUi().getRecycler(), HomePagerUi.Companion.getToolbarHeight());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        finally {
            // Runs even when appending throws, so the refresh spinner always stops.
            this.getUi().getRefresher().finishRefresh();
        }
    }
    
    /**
     * A failed MORE load stays quiet. Any other failed load posts the app-wide fetch-failure
     * event.
     */
    private final void processFailure(final FuelError fuelError, final LoadType loadType) {
        Timber.d("DigestFragment failProcessing call %s", loadType);
        try {
            fuelError.printStackTrace();
            if (loadType != LoadType.MORE) {
                EventBus.INSTANCE.post(new MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE));
            }
            this.fetchIfRefresh(loadType);
        }
        finally {
            // Both the cover and the spinner are cleared whether or not reporting throws.
            this.getUi().getCoverLayout().setVisibility(View.GONE);
            this.getUi().getRefresher().finishRefresh();
        }
    }
    
    /**
     * Any load but MORE starts over: a null nextOffset and needsReload set to true force
     * fetchBlogDetail to call the server for the first page. MORE keeps nextOffset so the request
     * continues from it. Both cases drop blogContent so the old page is not appended again.
     */
    private final void resetAndLoad(final LoadType loadType) {
        if (loadType != LoadType.MORE) {
            this.nextOffset = null;
            this.needsReload = true;
        }
        this.blogContent = null;
        this.fetchBlogDetail(loadType);
    }
    
    @Override
    protected void onGeneralEvent(@NotNull final ArticleListEvent articleListEvent) {
        // Pushes the current cells again so the adapter redraws them after an article list event.
        this.getAdapter().updateItems(this.items);
    }
    
    @Override
    protected void onHomeEventDispatch(@NotNull final MainViewEvent mainViewEvent) {
        try {
            final LoadType loadType;
            // Adapter refresh maps to a passed refresh, which clears the list; going online maps
            // to a change-online load, which appends. Offline stops the spinner and uses the
            // delayed path instead of fetching. A repeat tap on the tab calls onScrollEnd only
            // when this fragment is at the selected pager position.
            switch (mainViewEvent.getEvent()) {
                case REFRESH_ADAPTOR:
                    loadType = LoadType.PASSED_REFRESH;
                    break;
                case ONLINE:
                    loadType = LoadType.CHANGE_ONLINE;
                    break;
                case OFFLINE:
                    this.getUi().getRefresher().setRefreshing(false);
                    this.getUi().getRefresher().finishRefresh();
                    this.fetchWithDelay(LoadType.CHANGE_OFFLINE);
                    return;
                case TAP_SAME:
                    if (HomePagerFragment.Companion.getSelectedPosition() == this.getPosition()) {
                        this.onScrollEnd(this.getUi().getRecycler());
                    }
                    return;
                default:
                    return;
            }
            this.onFetch(loadType);
        }
        catch (Exception ex) {
            // Any exception while handling the event is logged and swallowed.
            Timber.d("fail RecommendBlogFragment ui change %s", ex.getMessage());
        }
    }
    
    @Override
    protected void onArticleEventDispatch(@NotNull final ProgressEvent progressEvent) {
        DataRefresher.INSTANCE.update(progressEvent, this.getScreen(), this.getUi().getBeforeProgress(), this.getUi().getLevelProgress());
    }
    
    @Override
    public void onPositionChanged(final int position) {
        if (this.getContext() == null) {
            return;
        }
        // Loads the next page when the position is within one cell of the end, a network is
        // present and the server gave an offset. Example: with 20 cells, positions 19 and 20 give
        // 1 and 0 and trigger a load; 18 gives 2 and does not.
        if (this.hasNetwork() && this.items.size() - position <= 1 && this.nextOffset != null) {
            this.resetAndLoad(LoadType.MORE);
        }
    }
    
    @Override
    public void openInAppBrowser(@NotNull final Object item, final int position, final boolean logTap, @Nullable final Vender vender) {
        super.openInAppBrowser(item, position, logTap, vender);
        final RecommendBlogArticles recommendBlogArticles = this.toRecommendBlogArticles(TypeIntrinsics.isMutableList(item) ? ((List<?>)item) : null);
        final BlogArticleKey blogArticleKey = this.createBlogArticleKey(this.getContext(), recommendBlogArticles.getArticleId(), recommendBlogArticles.getBlogId());
        if (blogArticleKey != null) {
            AnkoInternals.internalStartActivity(this.requireActivity(), CommonWebViewActivity.class, new Pair[] { TuplesKt.to("url", recommendBlogArticles.getContentUrl()), TuplesKt.to("webViewBlogArticleTitle", recommendBlogArticles.getArticleTitle()), TuplesKt.to("webViewBlogId", recommendBlogArticles.getBlogId()), TuplesKt.to("webViewBlogArticleId", recommendBlogArticles.getArticleId()), TuplesKt.to("webViewBlogArticleImageUrl", recommendBlogArticles.getArticleCoverImageUrl()) });
            // When the thumbnail URL is null or blank, the cover image URL fills the history
            // record's image slot. The two Article builds differ only in that slot.
            final boolean noThumbnail = recommendBlogArticles.getThumbnailUrl() == null || StringsKt.isBlank(recommendBlogArticles.getThumbnailUrl());
            final Integer articleId = recommendBlogArticles.getArticleId();
            // A missing article id is stored as 0 in history.
            final int id = (articleId != null) ? articleId.intValue() : 0;
            final Article article = (noThumbnail ? new Article(id, recommendBlogArticles.getArticleTitle(), "", recommendBlogArticles.getArticleCoverImageUrl(), null, recommendBlogArticles.getContentUrl(), "", 0, true, 0, "", null, "", "", new Status(false, false), null, false, false, 0, "", "") : new Article(id, recommendBlogArticles.getArticleTitle(), "", recommendBlogArticles.getThumbnailUrl(), null, recommendBlogArticles.getContentUrl(), "", 0, true, 0, "", null, "", "", new Status(false, false), null, false, false, 0, "", ""));
            // The history entry takes the context held in the key.
            ArticleStore.INSTANCE.addHistory(article, new Vender(recommendBlogArticles.getBlogId(), recommendBlogArticles.getBlogTitle(), null, null), blogArticleKey.getContext(), null);
            AnalyticsLogger.EventTracker.instance.tapPushListBlog(recommendBlogArticles.getBlogId(), recommendBlogArticles.getBlogTitle(), recommendBlogArticles.getContentUrl(), recommendBlogArticles.getArticleTitle(), position, recommendBlogArticles.getNoticeType());
            // The blog-tap event is sent for every opened blog; the generic article-tap event is
            // sent only when logTap is set.
            if (logTap) {
                AnalyticsLogger.EventTracker.instance.logArticleTap(article, position, this.trackingLabel);
            }
        }
    }
    
    @Override
    protected void onRecommendEventDispatch(@NotNull final ArticleUpdateEvent articleUpdateEvent) {
        // Only add-text events reach the adapter. Failures while applying them are logged instead
        // of thrown.
        if (articleUpdateEvent.getEvent() != ArticleUpdateEvent.Kind.ADD_TEXT) {
            return;
        }
        try {
            this.getAdapter().applyArticleEvent(articleUpdateEvent);
        }
        catch (Exception ex) {
            Timber.d("fail ui change %s", ex.getMessage());
        }
    }
    
    @Override
    protected void onFetch(@NotNull final LoadType loadType) {
        this.logRefreshScroll(loadType, this.getUi().getRecycler());
        this.fetchIfRefreshDelayed(loadType);
        // With a network, the paging state is reset and a fetch starts. Without one, the failure
        // event is posted at once, and the cover and spinner are cleared in the finally block, as
        // processFailure does for a failed request.
        if (this.hasNetwork()) {
            this.resetAndLoad(loadType);
        }
        else {
            try {
                EventBus.INSTANCE.post(new MainViewEvent(MainViewEvent.Kind.FAIL_GET_ARTICLE));
                this.fetchIfRefresh(loadType);
            }
            finally {
                this.getUi().getCoverLayout().setVisibility(View.GONE);
                this.getUi().getRefresher().finishRefresh();
            }
        }
    }
    
    @Nullable
    @Override
    protected View createContentView() {
        // The ui is assigned first because every later step reads it through getUi. The view is
        // built only when an activity is attached; otherwise null is returned.
        this.setUi(new HomeUi());
        View view = null;
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            final AnkoContext<RecommendBlogFragment> component = AnkoContext.Companion.create(activity, this, false);
            if (component != null) {
                view = this.getUi().createView(component);
            }
        }
        this.setupRecycler(this.getUi().getRecycler());
        // A fragment opened from the regular notification gets pull-to-refresh disabled instead of
        // set up.
        if (this.fromRegularNotification) {
            this.getUi().getRefresher().setEnabled(false);
        }
        else {
            this.setupRefresher(this.getUi().getRefresher());
        }
        return view;
    }
    
    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }
    
    @Nullable
    @Override
    public View onCreateView(@NotNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle) {
        final Bundle arguments = this.getArguments();
        // Missing arguments mean not opened from the notification and a root view id of 0.
        boolean regularNotification = false;
        if (arguments != null) {
            regularNotification = arguments.getBoolean(AppResources.INSTANCE.getString(R.string.key_regularly_recommend_blog_notification), false);
        }
        this.fromRegularNotification = regularNotification;
        final View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.setLogScreenName(AppResources.INSTANCE.getString(R.string.screen_name_recommend_blog));
        final Bundle arguments2 = this.getArguments();
        int rootViewId = 0;
        if (arguments2 != null) {
            rootViewId = arguments2.getInt(AppResources.INSTANCE.getString(R.string.key_recommend_blog_root_view));
        }
        View findViewById;
        // An id of 0 means none was passed, and rootView stays null.
        if (rootViewId != 0) {
            final Activity activity = this.getActivity();
            if (activity != null) {
                findViewById = activity.findViewById(rootViewId);
            }
            else {
                findViewById = null;
            }
        }
        else {
            findViewById = null;
        }
        this.rootView = findViewById;
        // An already loaded fragment logs a screen view. A fragment opened from the notification
        // that is not yet loaded instead marks progress as belonging to the notification screen.
        if (this.isLoaded()) {
            AnalyticsLogger.ScreenEvents.trackHome(this.getLogScreenName(), null, null);
        }
        else if (this.fromRegularNotification) {
            this.setScreen(ProgressEvent.Place.REGULARLY_NOTIFICATION);
        }
        return onCreateView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views along with the destroyed view hierarchy.
        this.clearViewCache();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LivedoorNews.Companion.onActivityResumed();
    }
    
    @NotNull
    public final HomeUi getUi() {
        final HomeUi ui = this.ui;
        if (ui != null) {
            return ui;
        }
        // Throws the uninitialized-property exception, so the return below it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("ui");
        return null;
    }
    
    public final void setUi(@NotNull final HomeUi ui) {
        this.ui = ui;
    }
    
    /**
     * Holds context, article id and blog id together, and is built only when all three are
     * present. Equality compares all three, with the context compared through its own equals.
     */
    private static final class BlogArticleKey
    {
        @NotNull
        private final Context context;
        private final int id;
        private final int blogId;
        
        public BlogArticleKey(@NotNull final Context context, final int id, final int blogId) {
            this.context = context;
            this.id = id;
            this.blogId = blogId;
        }
        
        @NotNull
        public final Context getContext() {
            return this.context;
        }
        
        @Override
        public boolean equals(@Nullable final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BlogArticleKey)) {
                return false;
            }
            final BlogArticleKey blogArticleKey = (BlogArticleKey)o;
            return Intrinsics.areEqual(this.context, blogArticleKey.context) && this.id == blogArticleKey.id && this.blogId == blogArticleKey.blogId;
        }
        
        @Override
        public int hashCode() {
            // Mixes the three fields with the multiplier 31, so keys that are equal under equals
            // also hash the same.
            return (this.context.hashCode() * 31 + Integer.hashCode(this.id)) * 31 + Integer.hashCode(this.blogId);
        }
        
        @NotNull
        @Override
        public String toString() {
            return "Triple(context=" + this.context + ", id=" + this.id + ", blogId=" + this.blogId + ')';
        }
    }
}
