/*
 * Builds the home news list screen's view tree in code with Anko and keeps handles to its key
 * views for the owning HomeFragment. createView nests a vertical LinearLayout in a
 * CoordinatorLayout. On top, a fixed-height frame stacks two horizontal progress bars. Below it, a
 * refresh container holds a FrameLayout with a centred loading cover under a RecyclerView. Each
 * view handle is stored through its setter while the tree is built, and the getters throw while a
 * field is still null, so reading them needs createView to have run first; list scrolling reports
 * the last fully visible position to the owner's checkLoadMore.
 */
package app.home2;

import app.news.ui.screen.home.top.HomeFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.$$Anko$Factories$CustomViews;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Anko component for a HomeFragment owner; the fields describe the views from the latest
 * createView call, and calling it again overwrites them.
 */
public final class NewsListLayout implements AnkoComponent<HomeFragment> {
    /**
     * Indeterminate bar, GONE when built, that shares a frame with levelProgress; its
     * indeterminate drawable is tinted with the progress colour.
     */
    public ProgressBar beforeProgress;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Centred loading cover placed in the list frame beneath the recycler.
     */
    public LinearLayout coverLayout;
    /**
     * Determinate bar drawn full (100 of 100) with a custom progress drawable; visible when built.
     */
    public ProgressBar levelProgress;
    /**
     * Read through the getter on every scroll event, so replacing it with the setter changes which
     * manager the scroll listener queries, while the recycler keeps the manager it was given at
     * build time.
     */
    public LinearLayoutManager layoutManager;
    public RecyclerView recycler;
    public SuppressDualSwipeRefresh refresher;

    /**
     * Adds a SuppressDualSwipeRefresh the way Anko's own view factories do: build it on the
     * manager's context, run init, then attach it to manager and return it.
     */
    private final SuppressDualSwipeRefresh addRefresher(ViewManager manager, Function1<? super SuppressDualSwipeRefresh, Unit> init) {
        AnkoInternals internals = AnkoInternals.INSTANCE;
        SuppressDualSwipeRefresh ankoView = new SuppressDualSwipeRefresh(internals.wrapContextIfNeeded(internals.getContext(manager), 0));
        // init runs before addView, so the whole subtree exists by the time the refresher joins
        // its parent.
        init.invoke(ankoView);
        AnkoInternals.INSTANCE.addView(manager, ankoView);
        return ankoView;
    }

    /**
     * Builds the tree bottom-up and attaches it to ui. Each child receives its layout params after
     * it is added to its parent, replacing whatever default params the parent gave it. Each
     * factory call gets its parent's context through wrapContextIfNeeded with theme id 0.
     */
    @NotNull
    public CoordinatorLayout createView(@NotNull final AnkoContext<? extends HomeFragment> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        AnkoInternals internals = AnkoInternals.INSTANCE;
        Function1<Context, _CoordinatorLayout> coordinatorFactory = $$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT();
        View coordinatorView = coordinatorFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _CoordinatorLayout coordinator = (_CoordinatorLayout) coordinatorView;
        setCoordinatorLayout(coordinator);
        Function1<Context, _LinearLayout> linearLayoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        View contentView = linearLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(coordinator), 0));
        _LinearLayout content = (_LinearLayout) contentView;
        content.setOrientation(LinearLayout.VERTICAL);
        Function1<Context, _FrameLayout> frameLayoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View progressFrameView = frameLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(content), 0));
        _FrameLayout progressFrame = (_FrameLayout) progressFrameView;
        Function1<Context, ProgressBar> progressBarFactory = $$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR();
        View beforeView = progressBarFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(progressFrame), 0));
        ProgressBar progressBar = (ProgressBar) beforeView;
        // Nothing in this file shows it again; it stays GONE until changed through
        // getBeforeProgress.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        internals.addView(progressFrame, beforeView);
        // Fills the frame apart from its top and bottom margins, whose integer resource values go
        // through DisplayHelper's toPx before use.
        FrameLayout.LayoutParams beforeParams = new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent());
        beforeParams.topMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
        beforeParams.bottomMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
        progressBar.setLayoutParams(beforeParams);
        setBeforeProgress(progressBar);
        DrawableUtils drawableUtils = DrawableUtils.INSTANCE;
        // Read back through the getter just set, so the field is known to be non-null;
        // checkNotNullExpressionValue throws if the bar has no indeterminate drawable.
        Drawable indeterminateDrawable = getBeforeProgress().getIndeterminateDrawable();
        Intrinsics.checkNotNullExpressionValue(indeterminateDrawable, "beforeProgress.indeterminateDrawable");
        drawableUtils.tint(indeterminateDrawable, AppResources.INSTANCE.getColor(R.color.progressColor));
        Function1<Context, ProgressBar> progressBarFactory2 = $$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR();
        View levelView = progressBarFactory2.invoke(internals.wrapContextIfNeeded(internals.getContext(progressFrame), 0));
        ProgressBar progressBar2 = (ProgressBar) levelView;
        progressBar2.setVisibility(View.VISIBLE);
        // With max and progress both 100 the bar starts fully filled; for example, a later
        // setProgress(40) would fill 40 of 100 parts.
        progressBar2.setMax(100);
        progressBar2.setProgress(100);
        progressBar2.setProgressDrawable(AppResources.INSTANCE.getDrawable(ui.getCtx(), R.drawable.custom_progress));
        // Added after beforeProgress, so within the FrameLayout it is drawn on top wherever both
        // are visible.
        internals.addView(progressFrame, levelView);
        progressBar2.setLayoutParams(new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent()));
        setLevelProgress(progressBar2);
        internals.addView(content, progressFrameView);
        // The frame's width matches the content column, and its height is an integer resource
        // passed through toPx.
        progressFrame.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_height))));
        // build runs inside addRefresher, so the cover, layout manager and recycler fields are
        // already set when this call returns.
        SuppressDualSwipeRefresh refresher = addRefresher(content, new Function1<SuppressDualSwipeRefresh, Unit>() {
            @Override
            public Unit invoke(SuppressDualSwipeRefresh suppressDualSwipeRefresh) {
                build(suppressDualSwipeRefresh);
                return Unit.INSTANCE;
            }

            // Builds the refresher's subtree: a vertical wrapper holding a frame that stacks the
            // loading cover under the recycler, plus scroll listeners for load-more and impression
            // tracking.
            public final void build(@NotNull SuppressDualSwipeRefresh refresh) {
                Intrinsics.checkNotNullParameter(refresh, "$this$suppressDualSwipeRefresh");
                refresh.setColorSchemeColors(AppResources.INSTANCE.getColor(R.color.ldnBlue));
                AnkoInternals internals = AnkoInternals.INSTANCE;
                Function1<Context, _LinearLayout> wrapperFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
                View wrapperView = wrapperFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(refresh), 0));
                _LinearLayout wrapper = (_LinearLayout) wrapperView;
                wrapper.setOrientation(LinearLayout.VERTICAL);
                Function1<Context, _FrameLayout> listFrameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
                View listFrameView = listFrameFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(wrapper), 0));
                _FrameLayout listFrame = (_FrameLayout) listFrameView;
                Function1<Context, _LinearLayout> coverFactory = $$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
                View coverView = coverFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(listFrame), 0));
                _LinearLayout cover = (_LinearLayout) coverView;
                // Centres the default-style ProgressBar created next inside the cover.
                cover.setGravity(Gravity.CENTER);
                Function1<Context, ProgressBar> loadingFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR();
                View loadingView = loadingFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(cover), 0));
                internals.addView(cover, loadingView);
                // The cover goes in first, so the recycler, added to the same FrameLayout
                // afterwards, is drawn above it.
                internals.addView(listFrame, coverView);
                // The constructor sizes are overwritten below before the params are
                // applied, so they never take effect.
                FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                coverParams.height = CustomLayoutPropertiesKt.getMatchParent();
                coverParams.width = CustomLayoutPropertiesKt.getMatchParent();
                cover.setLayoutParams(coverParams);
                setCoverLayout(cover);
                Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
                View listView = recyclerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(listFrame), 0));
                _RecyclerView list = (_RecyclerView) listView;
                // Stored before use because both the list's setLayoutManager call and the scroll
                // listener read it through the getter.
                setLayoutManager(new LinearLayoutManager(ui.getCtx()));
                list.setLayoutManager(getLayoutManager());
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                        super.onScrolled(recyclerView, dx, dy);
                        // findLastCompletelyVisibleItemPosition gives RecyclerView.NO_POSITION
                        // (-1) when no item is fully on screen, as with an empty adapter, and that
                        // value is passed on unchanged.
                        int lastPos = NewsListLayout.this.getLayoutManager().findLastCompletelyVisibleItemPosition();
                        // Runs on every onScrolled call, including those RecyclerView makes after
                        // a layout pass with dx and dy of 0; getOwner is the HomeFragment this
                        // component was built for.
                        ui.getOwner().checkLoadMore(lastPos);
                    }
                });
                internals.addView(listFrame, listView);
                setRecycler(list);
                internals.addView(wrapper, listFrameView);
                // The list frame and the wrapper both end up matching their parents, so the list
                // covers the refresher's whole area.
                LinearLayout.LayoutParams listFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                listFrameParams.height = CustomLayoutPropertiesKt.getMatchParent();
                listFrameParams.width = CustomLayoutPropertiesKt.getMatchParent();
                listFrame.setLayoutParams(listFrameParams);
                internals.addView(refresh, wrapperView);
                LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                wrapperParams.height = CustomLayoutPropertiesKt.getMatchParent();
                wrapperParams.width = CustomLayoutPropertiesKt.getMatchParent();
                wrapper.setLayoutParams(wrapperParams);
                // Wraps the recycler just stored; getRecycler would throw here if setRecycler had
                // not run first.
                ImpressionTracker tracker = new ImpressionTracker(getRecycler());
                // Set through Companion rather than on this tracker, and before the scroll listener is attached.
                ImpressionTracker.helper.setNowScreen(AppResources.INSTANCE.getString(R.string.key_home));
                tracker.attachScrollListener();
            }
        });
        // Fills the width and, in the vertical content column, the height left below the
        // fixed-height progress frame.
        refresher.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent()));
        setRefresher(refresher);
        // The content column joins the coordinator only after all of its children are complete.
        internals.addView(coordinator, contentView);
        CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ScrollingViewBehavior is CoordinatorLayout's behaviour for placing scrolling content
        // below an AppBarLayout sibling and moving it with that bar.
        contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        content.setLayoutParams(contentParams);
        // The coordinator is the last view attached, to the Anko context itself, and is returned
        // to the caller.
        internals.addView(ui, coordinatorView);
        return coordinator;
    }

    /**
     * All seven getters follow this pattern: return the field, or throw
     * UninitializedPropertyAccessException while it is still null.
     */
    @NotNull
    public final ProgressBar getBeforeProgress() {
        ProgressBar progressBar = this.beforeProgress;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("beforeProgress");
            throw null;
        }
        return progressBar;
    }

    @NotNull
    public final CoordinatorLayout getCoordinatorLayout() {
        CoordinatorLayout coordinatorLayout = this.coordinatorLayout;
        if (coordinatorLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coordinatorLayout");
            throw null;
        }
        return coordinatorLayout;
    }

    @NotNull
    public final LinearLayout getCoverLayout() {
        LinearLayout linearLayout = this.coverLayout;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coverLayout");
            throw null;
        }
        return linearLayout;
    }

    @NotNull
    public final ProgressBar getLevelProgress() {
        ProgressBar progressBar = this.levelProgress;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("levelProgress");
            throw null;
        }
        return progressBar;
    }

    @NotNull
    public final LinearLayoutManager getLayoutManager() {
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        if (linearLayoutManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lm");
            throw null;
        }
        return linearLayoutManager;
    }

    @NotNull
    public final RecyclerView getRecycler() {
        RecyclerView recyclerView = this.recycler;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }
        return recyclerView;
    }

    @NotNull
    public final SuppressDualSwipeRefresh getRefresher() {
        SuppressDualSwipeRefresh suppressDualSwipeRefresh = this.refresher;
        if (suppressDualSwipeRefresh == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresher");
            throw null;
        }
        return suppressDualSwipeRefresh;
    }

    /**
     * Each setter rejects null through checkNotNullParameter before storing, so handles can be
     * replaced but not cleared through setters; direct writes to the public fields skip this
     * check.
     */
    public final void setBeforeProgress(@NotNull ProgressBar object) {
        Intrinsics.checkNotNullParameter(object, "<set-?>");
        this.beforeProgress = object;
    }

    public final void setCoordinatorLayout(@NotNull CoordinatorLayout object) {
        Intrinsics.checkNotNullParameter(object, "<set-?>");
        this.coordinatorLayout = object;
    }

    public final void setCoverLayout(@NotNull LinearLayout object) {
        Intrinsics.checkNotNullParameter(object, "<set-?>");
        this.coverLayout = object;
    }

    public final void setLevelProgress(@NotNull ProgressBar object) {
        Intrinsics.checkNotNullParameter(object, "<set-?>");
        this.levelProgress = object;
    }

    public final void setLayoutManager(@NotNull LinearLayoutManager object) {
        Intrinsics.checkNotNullParameter(object, "<set-?>");
        this.layoutManager = object;
    }

    public final void setRecycler(@NotNull RecyclerView object) {
        Intrinsics.checkNotNullParameter(object, "<set-?>");
        this.recycler = object;
    }

    public final void setRefresher(@NotNull SuppressDualSwipeRefresh object) {
        Intrinsics.checkNotNullParameter(object, "<set-?>");
        this.refresher = object;
    }
}
