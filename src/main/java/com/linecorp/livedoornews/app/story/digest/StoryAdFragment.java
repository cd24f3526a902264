/*
 * Runs one native-ad page of the story pager: it builds an AdPageUI, applies its blur background
 * for the scene index, and moves on to the next page after a timed progress bar. onResume restarts
 * progressRunnable, which ticks every 100 ms on the main looper and asks the StoryActivity host
 * for the next page once the count passes 50; onPause stops it. Touch handling shares two flags:
 * pauseProgress freezes the ticks and arms a 500 ms timer that sets delayElapsed, and
 * navigateStory or triggerNextButton then either navigate (short tap) or only resume ticking (long
 * hold). Six static NativeAd slots, reached through Companion, are shared by every instance.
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

import androidx.fragment.app.FragmentActivity;

import app.event.ArticleListEvent;
import app.event.EventBus;
import app.event.ProgressEvent;
import app.list.listener.FeatureArticleActions;

import com.google.android.gms.ads.nativead.NativeAd;
import com.linecorp.livedoornews.app.story.StoryActivity;
import com.linecorp.livedoornews.app.story.StoryPagerAdapter;
import com.linecorp.livedoornews.data.Article;
import com.linecorp.livedoornews.data.Feature;
import com.linecorp.livedoornews.data.FeatureSeriesItem;
import com.linecorp.livedoornews.data.KeywordItem;
import com.linecorp.livedoornews.data.Vender;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Story page fragment for a native ad slot; a progress bar runs for a fixed time
 * and then moves on to the next story.
 */
public final class StoryAdFragment extends BaseStoryFragment implements FeatureArticleActions {
    /**
     * Host used for page navigation and back; the constructor value is replaced in onAttach, so it
     * is non-null only once the fragment is attached.
     */
    private StoryActivity mActivity;
    /**
     * Ad slot passed to applyBlurBackground; the value -1 from the no-arg constructor means it is
     * read from the host page item in onCreateView.
     */
    private int sceneIndex;
    /**
     * Created lazily in subscribeEvents, cleared on each re-subscribe and in onDestroy.
     */
    @Nullable private CompositeDisposable disposables;

    /**
     * Total run time of the bar: 5000 / 50 gives the 100 ms tick interval below.
     */
    private final long mDurationMs = 5000L;
    /**
     * Tick count, reset to 0 only in onResume; startTimer does not reset it, so resuming after a
     * hold continues from the same value.
     */
    private int progress = 0;
    private final long tickIntervalMs = mDurationMs / 50;
    /**
     * Set by taps, swipes, back and stopTimer; while set, triggerNextButton skips its synthetic
     * click. Every navigate or trigger call clears it, as does markAsRead.
     */
    private boolean userInteracted = false;
    /**
     * Becomes true only when the 500 ms timer armed by pauseProgress fires, marking a long hold so
     * the release does not navigate.
     */
    private boolean delayElapsed = false;
    @NotNull private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @NotNull private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick already queued when onPause runs does nothing and does not repost, so the
            // chain ends here.
            if (isPageActive()) {
                progress++;

                AdPageUI ui = storyUi;
                ui.getLevelProgress().setProgress(progress);

                // The first tick runs at once from onResume, so the 51st tick, the first with
                // progress above 50, lands at 50 × 100 ms = 5000 ms; goNextStory always returns
                // true, so the chain stops until the next onResume.
                if (progress > 50) {
                    if (goNextStory()) {
                        return;
                    }
                }

                long delay = tickIntervalMs;
                mMainHandler.postDelayed(this, delay);
            }
        }
    };

    @NotNull public static final StoryAdFragment.Companion Companion = new StoryAdFragment.Companion();
    private AdPageUI storyUi;
    private View fragmentView;
    @Nullable private View contentView;
    @NotNull public Map<Integer, View> viewCache16 = new LinkedHashMap<>();
    /**
     * The no-arg Handler binds to the looper of the creating thread; it only ever runs
     * delayRunnable.
     */
    @NotNull private final android.os.Handler delayHandler = new android.os.Handler();
    @NotNull private final Runnable delayRunnable = () -> markDelayElapsed(StoryAdFragment.this);

    // Native ads shared by all instances
    @Nullable public static NativeAd firstAd;
    @Nullable public static NativeAd secondAd;
    @Nullable public static NativeAd thirdAd;
    @Nullable public static NativeAd fourthAd;
    @Nullable public static NativeAd fifthAd;
    @Nullable public static NativeAd sixthAd;

    public StoryAdFragment(@NotNull StoryActivity activity, int position, int index) {
        super(position);
        mActivity = activity;
        sceneIndex = index;
    }

    /**
     * Used by the fragment manager when it recreates the page; the host comes at attach and the ad
     * slot (-1 until then) when the view is built.
     */
    public StoryAdFragment() {
        this(null, 0, -1);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a StoryActivity; any other host throws ClassCastException at attach.
        mActivity = (StoryActivity) context;
    }

    private final void subscribeEvents() {
        // Clearing first means a recreated view, which calls onCreateView again, does not leave
        // two live subscriptions; the composite itself is reused.
        if (disposables != null) {
            disposables.clear();
        }
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        CompositeDisposable composite = disposables;
        if (composite != null) {
            // Events are serialized and delivered on the main thread, errors are logged at debug
            // level, and each event reaches onEventReceived, which ignores it.
            composite.add(EventBus.INSTANCE
               .ofType(ArticleListEvent.class)
               .serialize()
               .observeOn(AndroidSchedulers.mainThread())
               .doOnError(StoryAdFragment::logEventError)
               .subscribe(event -> dispatchEvent(this, event)));
        }
    }

    private final void onEventReceived(ArticleListEvent event) {
        // No additional handling needed for ads
    }

    private static final void logEventError(Throwable e) {
        Timber.d("rx event bus error : %s", e.getMessage());
    }

    private static final void dispatchEvent(StoryAdFragment this$0, ArticleListEvent event) {
        this$0.onEventReceived(event);
    }

    private static final void markDelayElapsed(StoryAdFragment this$0) {
        this$0.delayElapsed = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests all story ads each time a fragment is created; getContext is non-null here
        // because onCreate follows onAttach.
        AdPageUI.Companion.loadAllAds(this.getContext(), ProgressEvent.Place.STORY);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A negative index comes from the no-arg constructor, so the position is taken from the
        // host page item, which must be a StoryPagerAdapter.PositionItem.
        if (sceneIndex < 0) {
            sceneIndex = ((StoryPagerAdapter.PositionItem) getHostPageItem()).getPosition();
        }
        View view = this.createContentView();
        this.subscribeEvents();
        this.contentView = view;
        return view;
    }

    private final View createContentView() {
        // Build the page UI and its view
        this.storyUi = new AdPageUI();
        // Without an activity no view is built and fragmentView keeps its earlier value, possibly
        // null, which is what gets returned.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            View view = this.storyUi.createView(AnkoContext.Companion.create(activity, this, false));
            this.fragmentView = view;
        }
        // The blur is applied even when no view was built.
        this.storyUi.applyBlurBackground(this.sceneIndex);

        return this.fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking the page inactive also neutralises any tick that removeCallbacks cannot reach.
        this.setPageActive(false);
        this.mMainHandler.removeCallbacks(this.progressRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setPageActive(true);
        // Resetting to 0 makes every return to this page run the full 5 s; storyUi exists because
        // onCreateView precedes onResume.
        this.progress = 0;
        this.mMainHandler.post(this.progressRunnable);
        AdPageUI ui = this.storyUi;
        ui.refreshNativeAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy rather than onDestroyView, so the subscription outlives a view
        // recreation until subscribeEvents clears it.
        if (disposables != null) {
            disposables.clear();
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
        storyUi.clearBlurBackground();
    }

    @Override
    public void clearViews() {
        // Empties the view cache when the view is destroyed.
        this.viewCache16.clear();
    }

    public final void onNextTapped() {
        userInteracted = true;
        // A tap on next is handled as forward navigation.
        this.navigateStory(false);
    }

    public final void pauseProgress() {
        // Touch-down: the ticks stop and a 500 ms timer starts. Released at 300 ms, delayElapsed
        // is still false and the release navigates; held for 700 ms, it is true and the release
        // only resumes ticking.
        this.delayElapsed = false;
        delayHandler.postDelayed(delayRunnable, 500L);
        mMainHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void startTimer() {
        // Cancelling the pending timer keeps a short press from being counted as a long hold;
        // ticks resume from the current progress.
        delayHandler.removeCallbacks(delayRunnable);
        mMainHandler.post(progressRunnable);
        delayElapsed = false;
    }

    @Override
    public void stopTimer() {
        userInteracted = true;
    }

    @Override
    public void onSwipeLeft() {
        userInteracted = true;
    }

    public final void handleBackPress() {
        userInteracted = true;
        mActivity.onBackPressed();
    }

    @Override
    public void markAsRead() {
        userInteracted = false;
    }

    public final void triggerNextButton() {
        // Long hold: drop the timer and resume ticking. Short press with no tap or swipe recorded:
        // click the base layout. Either way, ticking resumes and both flags are cleared.
        if (delayElapsed) {
            delayHandler.removeCallbacks(delayRunnable);
        } else if (!userInteracted) {
            storyUi.getBaseLayout().performClick();
        }
        mMainHandler.post(progressRunnable);
        delayElapsed = false;
        userInteracted = false;
    }

    // --- FeatureArticleActions ---

    @Override
    public void hideArticle(@NotNull Article article, int index, int count) {
    }

    /**
     * Non-empty actions forward to the interface's DefaultImpls with this fragment as receiver;
     * hideArticle, openArticle, openFeature and the article favorite, bookmark and event methods
     * are empty, so those requests do nothing on an ad page.
     */
    @Override
    public void openFeatureSeries(@NotNull FeatureSeriesItem feature, int index) {
        FeatureArticleActions.DefaultImpls.openFeatureSeries(this, feature, index);
    }

    @Override
    public void cancel() {
        FeatureArticleActions.DefaultImpls.cancel(this);
    }

    @Override
    public void openArticle(@NotNull Article article, int bucketId, boolean hasVideo, @Nullable Vender vender, @Nullable String type, int index) {
    }

    @Override
    public void openFeatureScene(@NotNull Feature feature, @Nullable Vender vender, @NotNull String type, int bucketId) {
        FeatureArticleActions.DefaultImpls.openFeatureScene(this, feature, vender, type, bucketId);
    }

    @Override
    public void openFeature(@NotNull Feature feature, int bucketId, @Nullable Vender vender, int index, @Nullable String type) {
    }

    @Override
    public void openArticleWithExtra(@NotNull Article article, int bucketId, boolean hasVideo, @Nullable Vender vender, @Nullable String type, int index, @Nullable Object extra) {
        FeatureArticleActions.DefaultImpls.openArticleWithExtra(this, article, bucketId, hasVideo, vender, type, index, extra);
    }

    @Override
    public void openFeatureWithExtra(@NotNull Feature feature, int bucketId, @Nullable Vender vender, int index, @Nullable String type, @Nullable Object extra) {
        FeatureArticleActions.DefaultImpls.openFeatureWithExtra(this, feature, bucketId, vender, index, type, extra);
    }

    @Override
    public void openArticleFromKeyword(@NotNull Article article, int bucketId, boolean hasVideo, @Nullable Vender vender, @NotNull String type, int index, @NotNull KeywordItem keyword) {
        FeatureArticleActions.DefaultImpls.openArticleFromKeyword(this, article, bucketId, hasVideo, vender, type, index, keyword);
    }

    @Override
    public void openInAppBrowserWithTitle(@NotNull Object url, int bucketId, boolean showTitle, @Nullable Vender vender, @Nullable Object title) {
        FeatureArticleActions.DefaultImpls.openInAppBrowserWithTitle(this, url, bucketId, showTitle, vender, title);
    }

    @Override
    public void openInAppBrowser(@NotNull Object url, int bucketId, boolean showTitle, @Nullable Vender vender) {
        FeatureArticleActions.DefaultImpls.openInAppBrowser(this, url, bucketId, showTitle, vender);
    }

    @Override
    public void hideFeature(@NotNull Feature feature, int bucketId, int index) {
        FeatureArticleActions.DefaultImpls.hideFeature(this, feature, bucketId, index);
    }

    @Override
    public void favoriteFeature(@NotNull Feature feature, @Nullable Vender vender, int index, int count) {
        FeatureArticleActions.DefaultImpls.favoriteFeature(this, feature, vender, index, count);
    }

    @Override
    public void bookmarkFeature(@NotNull Feature feature, @Nullable Vender vender, int index, int count) {
        FeatureArticleActions.DefaultImpls.bookmarkFeature(this, feature, vender, index, count);
    }

    @Override
    public void favoriteArticle(@NotNull Article article, @Nullable Vender vender, int index, int count) {
    }

    @Override
    public void bookmarkArticle(@NotNull Article article, @Nullable Vender vender, int index, int count) {
    }

    @Override
    public void sendArticleEvent(@NotNull Article article, @Nullable Vender vender, @NotNull String type, int index) {
    }

    /** Navigates to next or previous story slot */
    public final void navigateStory(boolean backward) {
        // Same tap-or-hold choice as triggerNextButton. A short tap goes back when backward is
        // true and forward otherwise; a hold of 500 ms or more stays on this page.
        if (delayElapsed) {
            // Held long enough: only cancel the pending callback, don't navigate
            delayHandler.removeCallbacks(delayRunnable);
        } else if (backward) {
            goPreviousStory();
        } else {
            goNextStory();
        }
        // Ticking resumes even after navigating away; if the page went inactive meanwhile, the
        // tick does nothing.
        mMainHandler.post(progressRunnable);
        delayElapsed = false;
        userInteracted = false;
    }

    /**
     * Always returns true, like goNextStory, so callers never see a failed move.
     */
    private final boolean goPreviousStory() {
        mActivity.goToPreviousPage();
        return true;
    }

    private final boolean goNextStory() {
        mActivity.goToNextPage();
        return true;
    }

    /**
     * Accessors for the native ads shared by all instances.
     */
    public static final class Companion {
        /**
         * Only the static Companion field holds an instance. The slots behind these accessors are
         * static, so a value set from one page is seen by every page, and setting null empties a
         * slot.
         */
        private Companion() {
        }

        // Cached ad getters
        @Nullable
        public final NativeAd getCachedAd1() {
            return firstAd;
        }

        @Nullable
        public final NativeAd getCachedAd2() {
            return secondAd;
        }

        @Nullable
        public final NativeAd getCachedAd3() {
            return thirdAd;
        }

        @Nullable
        public final NativeAd getCachedAd4() {
            return fourthAd;
        }

        @Nullable
        public final NativeAd getCachedAd5() {
            return fifthAd;
        }

        @Nullable
        public final NativeAd getCachedAd6() {
            return sixthAd;
        }

        // Cached ad setters
        public final void setCachedAd1(@Nullable NativeAd ad) {
            firstAd = ad;
        }

        public final void setCachedAd2(@Nullable NativeAd ad) {
            secondAd = ad;
        }

        public final void setCachedAd3(@Nullable NativeAd ad) {
            thirdAd = ad;
        }

        public final void setCachedAd4(@Nullable NativeAd ad) {
            fourthAd = ad;
        }

        public final void setCachedAd5(@Nullable NativeAd ad) {
            fifthAd = ad;
        }

        public final void setCachedAd6(@Nullable NativeAd ad) {
            sixthAd = ad;
        }
    }
}
