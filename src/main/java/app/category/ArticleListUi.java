/*
 * Builds the category article list screen as a view tree in code with Anko factories, and keeps
 * its key views in public fields for the owning CategoryFragment. createView nests a
 * CoordinatorLayout, then a vertical cover layout holding a thin frame of two horizontal progress
 * bars, then a pull-to-refresh container. createRefresher builds that container and runs
 * RefresherInit on it before attaching it, and RefresherInit fills it with a centered spinner
 * layout and the RecyclerView. Each getter throws until createView has stored its view, so the
 * view must be built before any getter is used. ScrollListener reports the last fully visible list
 * position to the fragment on every scroll.
 */
package app.category;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker;
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.DrawableUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * 一覧の画面UI
 *
 */
public final class ArticleListUi implements AnkoComponent<CategoryFragment> {

    /**
     * These fields are assigned only while createView runs; reading them through the getters
     * before then throws an uninitialized-property exception instead of returning null.
     */
    public ProgressBar beforeProgress;
    public ProgressBar levelProgress;
    public LinearLayout coverLayout;

    /**
     * layoutManager and recycler are assigned inside RefresherInit.configure, which createView
     * reaches through createRefresher, so they are set before createView returns.
     */
    public LinearLayoutManager layoutManager;
    public RecyclerView recycler;
    public SuppressDualSwipeRefresh refresher;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Builds the tree top-down: each child is created from its parent's context, configured, added
     * to the parent, and only then given layout params of the parent's type.
     */
    @Override
    @NotNull
    public CoordinatorLayout createView(@NotNull AnkoContext<? extends CategoryFragment> ui) {

        // Theme id 0 tells wrapContextIfNeeded to apply no theme, so the view gets the fragment's
        // context as is.
        CoordinatorLayout coordinatorView = (CoordinatorLayout)org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));

        // 全体を管理するCoordinatorLayout
        CoordinatorLayout coordinatorLayout = coordinatorView; {
            setCoordinatorLayout(coordinatorLayout);

            _LinearLayout coverView = (_LinearLayout)org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(coordinatorLayout), 0));

            // Refresherを覆うLinearLayout
            _LinearLayout coverLayout = coverView; {

                // Vertical, so the fixed-height progress frame sits on top and the match-parent
                // refresher added after it takes the remaining height.
                coverLayout.setOrientation(LinearLayout.VERTICAL);

                FrameLayout progressFrame = (FrameLayout)org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                        .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(coverLayout), 0));

                // A FrameLayout stacks both bars in the same area; levelProgress is added second,
                // so it is drawn over beforeProgress.
                FrameLayout layout = progressFrame; {

                    ProgressBar progressView = (ProgressBar)org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR()
                            .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(layout), 0));

                    ProgressBar beforeProgress = progressView; {
                        // Starts indeterminate and GONE, so at first only the full levelProgress
                        // bar is shown in the frame.
                        beforeProgress.setIndeterminate(true);
                        beforeProgress.setVisibility(View.GONE);

                        AnkoInternals.INSTANCE.addView(layout, progressView);

                        FrameLayout.LayoutParams frameLayoutParams =
                            new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent());
                        // Top and bottom margins come from integer resources passed through toPx,
                        // so the indeterminate bar is inset vertically inside the frame while
                        // levelProgress fills it.
                        frameLayoutParams.topMargin = DisplayHelper.converter.toPx(
                                AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
                        frameLayoutParams.bottomMargin = DisplayHelper.converter.toPx(
                                AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
                        beforeProgress.setLayoutParams(frameLayoutParams);
                        setBeforeProgress(beforeProgress);
                        //<= progressView
                    }

                    // Must follow setBeforeProgress, because getBeforeProgress throws while the
                    // field is still null.
                    DrawableUtils.INSTANCE.tint(getBeforeProgress().getIndeterminateDrawable(),
                            AppResources.INSTANCE.getColor(R.color.progressColor));
                    // <= beforeProgress

                    ProgressBar levelProgressView = (ProgressBar)org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR()
                            .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(layout), 0));

                    ProgressBar levelProgress = levelProgressView; {

                        levelProgress.setVisibility(View.VISIBLE);
                        // With max 100 and progress 100 the bar is drawn completely filled with
                        // custom_progress; a later setProgress(50) would fill half of it.
                        levelProgress.setMax(100);
                        levelProgress.setProgress(100);
                        levelProgress.setProgressDrawable(
                            AppResources.INSTANCE.getDrawable(
                                ui.getCtx(), R.drawable.custom_progress));

                        AnkoInternals.INSTANCE.addView(layout, levelProgressView);

                        FrameLayout.LayoutParams frameLayoutParams =
                            new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent());
                        levelProgress.setLayoutParams(frameLayoutParams);

                        setLevelProgress(levelProgress);
                        // <= levelProgressView
                    }
                    // <= layout
                }
                AnkoInternals.INSTANCE.addView(coverLayout, progressFrame);

                // The frame spans the full width, and its height is the progress_bar_height
                // integer resource passed through toPx.
                LinearLayout.LayoutParams progressLayoutParams =
                    new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(),
                        DisplayHelper.converter.toPx(
                            AppResources.INSTANCE.getInteger(R.integer.progress_bar_height)));
                progressFrame.setLayoutParams(progressLayoutParams);

                // 引き更新用のインスタンス
                SuppressDualSwipeRefresh refresher = createRefresher(
                    coverLayout, (new RefresherInit(coverLayout, this, ui, ui)));
                // Match-parent height in the vertical cover layout leaves the refresher all space
                // below the progress frame.
                LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent());
                refresher.setLayoutParams(layoutParams);

                setRefresher(refresher);

                // <= coverLayout
            }
            AnkoInternals.INSTANCE.addView(coordinatorLayout, coverView);

            // Wrap-content params, made after coverView is added to the coordinator, replace the
            // LinearLayout params the cover view was created with.
            CoordinatorLayout.LayoutParams coordinatorLayoutParams =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ScrollingViewBehavior makes the CoordinatorLayout position this view relative to a
            // sibling AppBarLayout.
            coordinatorLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            coverView.setLayoutParams(coordinatorLayoutParams);
        }
        // <= coordinatorLayout
        AnkoInternals.INSTANCE.addView(ui, coordinatorView);
        // The same CoordinatorLayout is also stored in the coordinatorLayout field at the start of
        // the build.
        return coordinatorView;
    }

    /**
     * One-argument Kotlin function object handed to createRefresher; it holds the ArticleListUi so
     * the layout manager, recycler and spinner layout it builds can be stored back on it.
     */
    static final class RefresherInit extends Lambda implements Function1 {

        /**
         * Runs before the refresher is added to the cover layout, so the list and every field it
         * sets exist before createRefresher returns.
         */
        public void configure(@NotNull SuppressDualSwipeRefresh refresher) {

            // Colors the pull-to-refresh indicator with the ldnBlue color resource.
            refresher.setColorSchemeColors(
                AppResources.INSTANCE.getColor(R.color.ldnBlue));

            LinearLayout view = (LinearLayout)org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(refresher), 0));

            // Refresherをカバーする新たなLinearLayout
            LinearLayout contentLayout = view;
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            FrameLayout frameView = (FrameLayout)org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(contentLayout), 0));

            FrameLayout frameLayout = frameView; {

                // This centered layout holds only a spinner ProgressBar; it is what setCoverLayout
                // stores, so getCoverLayout returns it rather than the outer cover layout built in
                // createView.
                LinearLayout linearLayout = (LinearLayout)org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT()
                        .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));

                LinearLayout scrollLayout = linearLayout; {
                    scrollLayout.setGravity(Gravity.CENTER);

                    ProgressBar progressView = (ProgressBar)org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR()
                            .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(scrollLayout), 0));

                    AnkoInternals.INSTANCE.addView(scrollLayout, progressView);
                    // Added to the frame before the RecyclerView, so the list is drawn on top of
                    // the spinner layout where they overlap.
                    AnkoInternals.INSTANCE.addView(frameLayout, linearLayout);

                    // The sizes are overwritten right below, so only the later width and height
                    // take effect.
                    FrameLayout.LayoutParams frameLayoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    frameLayoutParams.height = CustomLayoutPropertiesKt.getMatchParent();
                    frameLayoutParams.width = CustomLayoutPropertiesKt.getMatchParent();
                    linearLayout.setLayoutParams(frameLayoutParams);
                    listUi.setCoverLayout(linearLayout);

                    _RecyclerView recyclerView = (_RecyclerView)org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));

                    _RecyclerView recyclerView1 = recyclerView; {
                        // The layout manager is stored on listUi first because both the next line
                        // and ScrollListener read it back through getLayoutManager.
                        listUi.setLayoutManager(new LinearLayoutManager(ui.getCtx()));

                        recyclerView1.setLayoutManager(listUi.getLayoutManager());
                        // ScrollListener receives scrollUi, which createView passes as the same
                        // AnkoContext as ui.
                        recyclerView1.addOnScrollListener(
                            new ScrollListener(listUi, scrollUi, recyclerView1));

                        AnkoInternals.INSTANCE.addView(frameLayout, recyclerView);
                        // Has to run before the ImpressionTracker below, which reads the list
                        // through getRecycler.
                        listUi.setRecycler(recyclerView1);
                        // <= frameLayout
                    }
                    AnkoInternals.INSTANCE.addView(contentLayout, frameView);

                    LinearLayout.LayoutParams frameViewLayoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    frameViewLayoutParams.height = CustomLayoutPropertiesKt.getMatchParent();
                    frameViewLayoutParams.width = CustomLayoutPropertiesKt.getMatchParent();
                    frameView.setLayoutParams(frameViewLayoutParams);

                    // <= contentLayout
                }
                // The whole content tree joins the refresher only after its children are in place;
                // its params are then set to fill the refresher.
                AnkoInternals.INSTANCE.addView(refresher, view);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.height = CustomLayoutPropertiesKt.getMatchParent();
                layoutParams.width = CustomLayoutPropertiesKt.getMatchParent();
                contentLayout.setLayoutParams(layoutParams);

                ImpressionTracker impressionTracker =
                        new ImpressionTracker(listUi.getRecycler());

                // Sets the screen on the shared static helper to the key_home string each time
                // this runs, which is once per createView call.
                ImpressionTracker.helper.setNowScreen(
                        AppResources.INSTANCE.getString(R.string.key_home));

                // Called after the tracker is built on the stored recycler, so scroll tracking
                // starts on the list this configure call just created.
                impressionTracker.attachScrollListener();
            }
        }

        /**
         * The cast throws ClassCastException if the argument is not a SuppressDualSwipeRefresh;
         * Unit is returned to meet the Kotlin function contract.
         */
        @Override
        public Object invoke(Object p1) {
            configure((SuppressDualSwipeRefresh) p1);
            return Unit.INSTANCE;
        }

        /**
         * super(1) declares the lambda's arity of one; createView passes the same AnkoContext for
         * ui and scrollUi.
         */
        RefresherInit(_LinearLayout cover, ArticleListUi listUi, AnkoContext<? extends CategoryFragment> ui, AnkoContext<? extends CategoryFragment> scrollUi) {
            super(1);
            this.cover = cover;
            this.listUi = listUi;
            this.ui = ui;
            this.scrollUi = scrollUi;
        }

        private final _LinearLayout cover;
        private final AnkoContext<? extends CategoryFragment> ui;
        private final ArticleListUi listUi;
        private final AnkoContext<? extends CategoryFragment> scrollUi;

        /**
         * Scroll callback on the article list that forwards the scroll position to the owning
         * CategoryFragment.
         */
        public static final class ScrollListener extends RecyclerView.OnScrollListener {

            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisbleItemPosition
                    = listUi.getLayoutManager().findLastCompletelyVisibleItemPosition();

                // The AnkoContext owner is the CategoryFragment, so every scroll step, however
                // small, calls its onPositionChanged.
                ui.getOwner().onPositionChanged(lastVisbleItemPosition);
            }

            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch(view.getScrollState()){
                    case 0:
                    case 1:
                    case 2:
                }
            }

            private final _RecyclerView view;
            private final AnkoContext<? extends CategoryFragment> ui;
            private final ArticleListUi listUi;

            /**
             * Stores the ArticleListUi so the layout manager is looked up on each scroll instead
             * of being captured once.
             */
            ScrollListener(ArticleListUi listUi, AnkoContext<? extends CategoryFragment> ui, _RecyclerView view) {
                super();
                this.listUi = listUi;
                this.ui = ui;
                this.view = view;
            }
        }
    }

    /**
     * Each getter returns its field when set and otherwise throws Kotlin's
     * UninitializedPropertyAccessException naming the property.
     */
    @NotNull
    public final ProgressBar getBeforeProgress() {
        ProgressBar progressBar = this.beforeProgress;
        if (progressBar != null)
            return progressBar;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("beforeProgress");
            throw null;
        }
    }

    @NotNull
    public final CoordinatorLayout getCoordinatorLayout() {
        CoordinatorLayout coordinatorLayout = this.coordinatorLayout;
        if (coordinatorLayout != null)
            return coordinatorLayout;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("coordinatorLayout");
            throw null;
        }
    }

    @NotNull
    public final LinearLayout getCoverLayout() {
        LinearLayout linearLayout = this.coverLayout;
        if (linearLayout != null)
            return linearLayout;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("coverLayout");
            throw null;
        }
    }

    @NotNull
    public final ProgressBar getLevelProgress() {
        ProgressBar progressBar = this.levelProgress;
        if (progressBar != null)
            return progressBar;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("levelProgress");
            throw null;
        }
    }

    /**
     * An unset layout manager produces an exception that names the property "lm" rather than
     * layoutManager.
     */
    @NotNull
    public final LinearLayoutManager getLayoutManager() {
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        if (linearLayoutManager != null)
            return linearLayoutManager;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("lm");
            throw null;
        }
    }

    @NotNull
    public final RecyclerView getRecycler() {
        RecyclerView recyclerView = this.recycler;
        if (recyclerView != null)
            return recyclerView;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }
    }

    @NotNull
    public final SuppressDualSwipeRefresh getRefresher() {
        SuppressDualSwipeRefresh suppressDualSwipeRefresh = this.refresher;
        if (suppressDualSwipeRefresh != null)
            return suppressDualSwipeRefresh;
        else {
            Intrinsics.throwUninitializedPropertyAccessException("refresher");
            throw null;
        }
    }

    /**
     * Setters only assign; a later call replaces the stored view without detaching the earlier one
     * from the tree.
     */
    public final void setBeforeProgress(@NotNull ProgressBar progressBar) {
        this.beforeProgress = (ProgressBar) progressBar;
    }

    public final void setCoordinatorLayout(@NotNull CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public final void setCoverLayout(@NotNull LinearLayout linearLayout) {
        this.coverLayout = (LinearLayout) linearLayout;
    }

    public final void setLevelProgress(@NotNull ProgressBar progressBar) {
        this.levelProgress = progressBar;
    }

    public final void setLayoutManager(@NotNull LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    public final void setRecycler(@NotNull RecyclerView recyclerView) {
        this.recycler = recyclerView;
    }

    public final void setRefresher(@NotNull SuppressDualSwipeRefresh suppressDualSwipeRefresh) {
        this.refresher = suppressDualSwipeRefresh;
    }

    /**
     * Creates the refresher from the owner's context with no theme, runs init on it before adding
     * it to the owner, and returns it; the caller sets its layout params afterwards, since addView
     * here uses none.
     */
    private final SuppressDualSwipeRefresh createRefresher(ViewManager ownerView, Function1<? super SuppressDualSwipeRefresh, Unit> init) {
        Context context = AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ownerView), 0);
        SuppressDualSwipeRefresh suppressDualSwipeRefresh = new SuppressDualSwipeRefresh(context);
        init.invoke(suppressDualSwipeRefresh);
        AnkoInternals.INSTANCE.addView(ownerView, suppressDualSwipeRefresh);
        return suppressDualSwipeRefresh;
    }
}
