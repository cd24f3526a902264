/*
 * Builds the view tree of a blog list page in code and keeps handles to its parts in public
 * fields. createView nests a coordinator layout, a vertical container, a strip of two stacked
 * horizontal progress bars, and a swipe-to-refresh wrapper around a frame that overlaps a loading
 * cover, an error message and the list. While scrolling, the list reports its last completely
 * visible item to the owning BlogFragment, and an impression tracker is attached to it. Every
 * getter returns a field that createView sets, so they are meant for use after createView.
 */
package com.linecorp.livedoornews.app.blog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Implemented as a raw AnkoComponent, so ui.getOwner() yields Object and the scroll listener has
 * to cast it to BlogFragment.
 */
public final class BlogPageUi implements AnkoComponent {
    /**
     * Each field here is filled by createView through its setter; before createView runs they hold
     * null.
     */
    public CoordinatorLayout coordinatorLayout;
    public SuppressDualSwipeRefresh refresher;
    public RecyclerView recycler;
    public LinearLayout coverLayout;
    public LinearLayout errorLayout;
    public LinearLayoutManager layoutManager;
    /**
     * Indeterminate bar, built hidden with GONE.
     */
    public ProgressBar beforeProgress;
    /**
     * Determinate bar, built full at 100 of 100.
     */
    public ProgressBar levelProgress;

    /**
     * Builds the refresher, lets init add its children, and only then adds it to manager, so the
     * whole subtree is complete when attached; returns that same instance.
     */
    private final SuppressDualSwipeRefresh createRefresher(ViewManager manager, Function1<? super SuppressDualSwipeRefresh, Unit> init) {
        AnkoInternals internals = AnkoInternals.INSTANCE;
        Context context = internals.wrapContextIfNeeded(internals.getContext(manager), 0);
        SuppressDualSwipeRefresh refresh = new SuppressDualSwipeRefresh(context);
        init.invoke(refresh);
        internals.addView(manager, refresh);
        return refresh;
    }

    @Override
    @NotNull
    public View createView(@NotNull AnkoContext ui) {
        AnkoInternals internals = AnkoInternals.INSTANCE;
        Function1<Context, _CoordinatorLayout> coordinatorFactory = $$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT();
        View coordinatorView = coordinatorFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _CoordinatorLayout coordinator = (_CoordinatorLayout) coordinatorView;
        // Stored first; the coordinator itself is attached to ui only at the very end of
        // createView.
        setCoordinatorLayout(coordinator);

        Function1<Context, _LinearLayout> containerFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        View containerView = containerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(coordinator), 0));
        _LinearLayout container = (_LinearLayout) containerView;

        Function1<Context, _FrameLayout> progressFrameFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View progressFrameView = progressFrameFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(container), 0));
        // Frame that stacks both progress bars over the same area; its height comes from
        // R.integer.progress_bar_height through DisplayHelper.dip.
        _FrameLayout progressFrame = (_FrameLayout) progressFrameView;

        Function1<Context, ProgressBar> beforeProgressFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR();
        View beforeProgressView = beforeProgressFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(progressFrame), 0));
        ProgressBar before = (ProgressBar) beforeProgressView;
        // Built indeterminate and hidden, so showing it takes only a visibility change.
        before.setIndeterminate(true);
        before.setVisibility(View.GONE);
        internals.addView(progressFrame, beforeProgressView);
        int beforeWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        int beforeHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // Both sides match the frame, and the top and bottom margins then narrow the drawn bar, so
        // its height is the frame height minus both margins.
        FrameLayout.LayoutParams beforeParams = new FrameLayout.LayoutParams(beforeWidth, beforeHeight);
        beforeParams.topMargin = DisplayHelper.INSTANCE.dip(AppResources.INSTANCE.integer(R.integer.progress_bar_margin_top));
        beforeParams.bottomMargin = DisplayHelper.INSTANCE.dip(AppResources.INSTANCE.integer(R.integer.progress_bar_margin_bottom));
        before.setLayoutParams(beforeParams);
        setBeforeProgress(before);
        // ProgressBar の色を変更
        Drawable indeterminateDrawable = getBeforeProgress().getIndeterminateDrawable();
        DrawableUtils.INSTANCE.applyFilter(indeterminateDrawable, AppResources.INSTANCE.color(R.color.progressColor));

        Function1<Context, ProgressBar> levelProgressFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR();
        View levelProgressView = levelProgressFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(progressFrame), 0));
        ProgressBar level = (ProgressBar) levelProgressView;
        // Visible from the start at progress 100 of max 100, so it draws as a full bar with the
        // custom_progress drawable until its progress is lowered.
        level.setVisibility(View.VISIBLE);
        level.setMax(100);
        level.setProgress(100);
        level.setProgressDrawable(AppResources.INSTANCE.drawable(ui.getCtx(), R.drawable.custom_progress));
        // Added after the indeterminate bar, so inside the frame it draws on top where both are
        // visible.
        internals.addView(progressFrame, levelProgressView);
        int levelWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        int levelHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        level.setLayoutParams(new FrameLayout.LayoutParams(levelWidth, levelHeight));
        setLevelProgress(level);

        internals.addView(container, progressFrameView);
        int progressFrameWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // Width fills the container; height is the integer resource passed through
        // DisplayHelper.dip.
        int progressFrameHeight = DisplayHelper.INSTANCE.dip(AppResources.INSTANCE.integer(R.integer.progress_bar_height));
        progressFrameView.setLayoutParams(new LinearLayout.LayoutParams(progressFrameWidth, progressFrameHeight));

        // Everything in this lambda runs before the refresher is added to container, as
        // createRefresher calls init first.
        SuppressDualSwipeRefresh refresh = createRefresher(container, swipeRefresh -> {
            // Color of the pull-to-refresh spinner.
            swipeRefresh.setColorSchemeColors(AppResources.INSTANCE.color(R.color.ldnBlue));
            Function1<Context, _LinearLayout> listContainerFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
            View listContainerView = listContainerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(swipeRefresh), 0));
            LinearLayout listContainer = (_LinearLayout) listContainerView;
            listContainer.setOrientation(LinearLayout.VERTICAL);

            Function1<Context, _FrameLayout> frameFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
            View frameView = frameFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(listContainer), 0));
            _FrameLayout frame = (_FrameLayout) frameView;

            // 読み込み中の表示
            Function1<Context, _LinearLayout> coverFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
            View coverView = coverFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(frame), 0));
            LinearLayout cover = (_LinearLayout) coverView;
            // Centres the progress bar inside the cover.
            cover.setGravity(Gravity.CENTER);
            Function1<Context, ProgressBar> coverProgressFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR();
            View coverProgressView = coverProgressFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(cover), 0));
            internals.addView(cover, coverProgressView);
            // Cover, error layout and list are added to the same frame in that order and each
            // fills it, so later ones draw over earlier ones and the list, added last, is topmost
            // when visible.
            internals.addView(frame, coverView);
            // Starts at WRAP_CONTENT (-2) and then has both sides set to match parent, so the
            // cover fills the frame.
            FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(-2, -2);
            coverParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            coverParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            cover.setLayoutParams(coverParams);
            setCoverLayout(cover);

            // エラー時の表示
            Function1<Context, _LinearLayout> errorFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
            View errorView = errorFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(frame), 0));
            LinearLayout error = (_LinearLayout) errorView;
            error.setGravity(Gravity.CENTER);
            Function1<Context, TextView> errorTextFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
            View errorTextView = errorTextFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(error), 0));
            TextView errorText = (TextView) errorTextView;
            errorText.setGravity(Gravity.CENTER);
            // A fixed, centred message from R.string.blog_cannot_view at textSize(18).
            errorText.setText(AppResources.INSTANCE.string(R.string.blog_cannot_view));
            errorText.setTextSize(DisplayHelper.INSTANCE.textSize(18.0F));
            internals.addView(error, errorTextView);
            internals.addView(frame, errorView);
            FrameLayout.LayoutParams errorParams = new FrameLayout.LayoutParams(-2, -2);
            errorParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            errorParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            error.setLayoutParams(errorParams);
            setErrorLayout(error);

            Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
            View recyclerView = recyclerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(frame), 0));
            RecyclerView list = (_RecyclerView) recyclerView;
            // The manager is stored before list.setLayoutManager reads it back through the getter,
            // and the scroll listener reads the same field on every scroll.
            setLayoutManager(new LinearLayoutManager(ui.getCtx()));
            list.setLayoutManager(getLayoutManager());
            // Needs the AnkoContext owner to be a BlogFragment; any other owner makes the cast
            // fail with ClassCastException on the first scroll.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // findLastCompletelyVisibleItemPosition gives RecyclerView.NO_POSITION (-1)
                    // when no item is fully on screen, for example a single item taller than the
                    // list; with items 3 to 7 showing and 7 fully in view it gives 7.
                    int lastVisible = BlogPageUi.this.getLayoutManager().findLastCompletelyVisibleItemPosition();
                    ((BlogFragment) ui.getOwner()).onPositionChanged(lastVisible);
                }
            });
            internals.addView(frame, recyclerView);
            // Has to be stored before the tracker below, which gets the list through getRecycler.
            setRecycler((RecyclerView) recyclerView);

            // The frame fills the vertical list container, which in turn fills the refresher.
            internals.addView(listContainer, frameView);
            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(-2, -2);
            frameParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            frameParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            frameView.setLayoutParams(frameParams);

            internals.addView(swipeRefresh, listContainerView);
            LinearLayout.LayoutParams listContainerParams = new LinearLayout.LayoutParams(-2, -2);
            listContainerParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            listContainerParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            listContainerView.setLayoutParams(listContainerParams);

            // RecyclerView に ImpressionTracker を設定
            ImpressionTracker tracker = new ImpressionTracker(getRecycler());
            // Sets the screen key to the key_home string on the helper reached through
            // ImpressionTracker's static field, so the value is shared rather than held per
            // tracker.
            ImpressionTracker.helper.setNowScreen(AppResources.INSTANCE.string(R.string.key_home));
            tracker.attachScrollListener();
            // The init lambda returns Unit to satisfy Function1.
            return Unit.INSTANCE;
        });
        int refreshWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        int refreshHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // Match parent on both sides, placed below the progress strip in the vertical container.
        refresh.setLayoutParams(new LinearLayout.LayoutParams(refreshWidth, refreshHeight));
        setRefresher(refresh);

        internals.addView(coordinator, containerView);
        // Starts at WRAP_CONTENT (-2) on both sides; ScrollingViewBehavior lets the coordinator
        // place the container below any AppBarLayout sibling and move it with that bar's
        // scrolling.
        CoordinatorLayout.LayoutParams containerParams = new CoordinatorLayout.LayoutParams(-2, -2);
        containerParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        containerView.setLayoutParams(containerParams);
        // The coordinator is attached to ui last, once the whole tree is built, and is the
        // returned root.
        internals.addView(ui, coordinatorView);
        return (CoordinatorLayout) coordinatorView;
    }

    @NotNull
    public final ProgressBar getBeforeProgress() {
        return beforeProgress;
    }

    @NotNull
    public final CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @NotNull
    public final LinearLayout getCoverLayout() {
        return coverLayout;
    }

    @NotNull
    public final LinearLayout getErrorLayout() {
        return errorLayout;
    }

    @NotNull
    public final ProgressBar getLevelProgress() {
        return levelProgress;
    }

    @NotNull
    public final LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @NotNull
    public final RecyclerView getRecycler() {
        return recycler;
    }

    @NotNull
    public final SuppressDualSwipeRefresh getRefresher() {
        return refresher;
    }

    public final void setBeforeProgress(@NotNull ProgressBar beforeProgress) {
        this.beforeProgress = beforeProgress;
    }

    public final void setCoordinatorLayout(@NotNull CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public final void setCoverLayout(@NotNull LinearLayout coverLayout) {
        this.coverLayout = coverLayout;
    }

    public final void setErrorLayout(@NotNull LinearLayout errorLayout) {
        this.errorLayout = errorLayout;
    }

    public final void setLevelProgress(@NotNull ProgressBar levelProgress) {
        this.levelProgress = levelProgress;
    }

    /**
     * A new manager changes what the scroll listener reads on the next scroll, but not the manager
     * already set on the list.
     */
    public final void setLayoutManager(@NotNull LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * A new recycler does not move the ImpressionTracker, which was built on the list stored
     * during createView.
     */
    public final void setRecycler(@NotNull RecyclerView recycler) {
        this.recycler = recycler;
    }

    public final void setRefresher(@NotNull SuppressDualSwipeRefresh refresher) {
        this.refresher = refresher;
    }
}
