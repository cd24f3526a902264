/*
 * Builds the article list screen as a view tree in code with Anko factories rather than XML, and
 * keeps the key views in public fields for the owning fragment. The tree is a CoordinatorLayout
 * holding a vertical column: a thin frame with two stacked horizontal progress bars, then a
 * swipe-to-refresh view. The refresher wraps a frame that holds a centered spinner cover and the
 * RecyclerView. The fields are filled through their setters while createView and initRefresher
 * run, so they must be read only after createView returns. Scrolling the list reports the last
 * fully visible item position back to the fragment and drives impression tracking.
 */
package app.news.home.list;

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

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

public final class ArticleListLayout implements AnkoComponent<TopicsKeywordFragment> {
    public CoordinatorLayout coordinatorLayout;
    public SuppressDualSwipeRefresh refresher;
    public RecyclerView recycler;
    public LinearLayout coverLayout;
    public LinearLayoutManager layoutManager;
    public ProgressBar beforeProgress;
    public ProgressBar levelProgress;

    /**
     * Mirrors Anko's DSL builder for a view type that has no ready-made factory. It wraps the
     * parent's context with theme 0, so no separate theme is applied, and constructs the
     * refresher. It runs init while the refresher is still detached, so the whole list subtree is
     * built first, and only then attaches it to the manager.
     */
    private final SuppressDualSwipeRefresh createRefresher(ViewManager manager, Function1<? super SuppressDualSwipeRefresh, Unit> init) {
        AnkoInternals internals = AnkoInternals.INSTANCE;
        Context context = internals.wrapContextIfNeeded(internals.getContext(manager), 0);
        SuppressDualSwipeRefresh refresher = new SuppressDualSwipeRefresh(context);
        init.invoke(refresher);
        AnkoInternals.INSTANCE.addView(manager, refresher);
        return refresher;
    }

    @NotNull
    @Override
    public CoordinatorLayout createView(@NotNull AnkoContext<? extends TopicsKeywordFragment> ui) {
        Function1<Context, _CoordinatorLayout> coordinatorFactory = org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        View coordinatorView = coordinatorFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _CoordinatorLayout coordinator = (_CoordinatorLayout) coordinatorView;
        setCoordinatorLayout(coordinator);

        Function1<Context, _LinearLayout> contentFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        View contentView = contentFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(coordinator), 0));
        _LinearLayout content = (_LinearLayout) contentView;
        // Stacks the progress strip above the refresher.
        content.setOrientation(LinearLayout.VERTICAL);

        // The frame lets the two progress bars overlap at the same spot. The later child, the
        // level bar, is drawn over the indeterminate one whenever both are visible.
        Function1<Context, _FrameLayout> progressFrameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View progressFrameView = progressFrameFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(content), 0));
        _FrameLayout progressFrame = (_FrameLayout) progressFrameView;

        // Indeterminate progress shown before loading
        Function1<Context, ProgressBar> beforeProgressFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR();
        ProgressBar before = beforeProgressFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(progressFrame), 0));
        before.setIndeterminate(true);
        // Starts hidden, so only the level bar shows until something makes this one visible
        // through getBeforeProgress.
        before.setVisibility(View.GONE);
        internals.addView(progressFrame, before);
        int beforeWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        int beforeHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        FrameLayout.LayoutParams beforeParams = new FrameLayout.LayoutParams(beforeWidth, beforeHeight);
        // The margins are read from integer resources in dp and converted to pixels, which shrinks
        // the bar inside the fixed-height frame.
        beforeParams.topMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
        beforeParams.bottomMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
        before.setLayoutParams(beforeParams);
        setBeforeProgress(before);
        // The tint is applied after setBeforeProgress, so it reaches the drawable of the stored
        // bar.
        Drawable indeterminateDrawable = getBeforeProgress().getIndeterminateDrawable();
        DrawableUtils.INSTANCE.tint(indeterminateDrawable, AppResources.INSTANCE.getColor(R.color.progressColor));

        // Full-level progress bar drawn with the custom drawable
        Function1<Context, ProgressBar> levelProgressFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR();
        ProgressBar level = levelProgressFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(progressFrame), 0));
        level.setVisibility(View.VISIBLE);
        // With max 100 and progress 100 the ratio is 100/100, so the custom progress drawable is
        // always drawn at its full level as a static strip.
        level.setMax(100);
        level.setProgress(100);
        level.setProgressDrawable(AppResources.INSTANCE.getDrawable(ui.getCtx(), R.drawable.custom_progress));
        internals.addView(progressFrame, level);
        int levelWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        int levelHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        level.setLayoutParams(new FrameLayout.LayoutParams(levelWidth, levelHeight));
        setLevelProgress(level);

        internals.addView(content, progressFrameView);
        int progressFrameWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // The frame's height is set by a dp resource, while both bars inside match it, so this
        // value sets the strip's height.
        int progressFrameHeight = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_height));
        progressFrame.setLayoutParams(new LinearLayout.LayoutParams(progressFrameWidth, progressFrameHeight));

        // The lambda must return Unit.INSTANCE to satisfy Kotlin's Function1 from Java. All list
        // views are created inside it through initRefresher.
        SuppressDualSwipeRefresh refresh = createRefresher(content, refresher -> {
            initRefresher(refresher, ui);
            return Unit.INSTANCE;
        });
        int refreshWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        int refreshHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // Match-parent height in a vertical LinearLayout lets the refresher take the space left
        // below the progress strip.
        refresh.setLayoutParams(new LinearLayout.LayoutParams(refreshWidth, refreshHeight));
        setRefresher(refresh);

        internals.addView(coordinator, contentView);
        CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ScrollingViewBehavior positions and scrolls this column relative to an AppBarLayout
        // sibling in the same CoordinatorLayout.
        contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        content.setLayoutParams(contentParams);
        internals.addView(ui, coordinatorView);
        return coordinator;
    }

    /**
     * Runs from createRefresher before the refresher is attached, and fills coverLayout,
     * layoutManager and recycler. The recycler must be stored before the ImpressionTracker is
     * built at the end, because the tracker reads it back through getRecycler.
     */
    private void initRefresher(@NotNull SuppressDualSwipeRefresh refresher, AnkoContext<? extends TopicsKeywordFragment> ui) {
        // Sets a single color for the pull-to-refresh spinner.
        refresher.setColorSchemeColors(AppResources.INSTANCE.getColor(R.color.ldnBlue));
        AnkoInternals internals = AnkoInternals.INSTANCE;

        Function1<Context, _LinearLayout> listContainerFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        View listContainerView = listContainerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(refresher), 0));
        LinearLayout listContainer = (_LinearLayout) listContainerView;
        listContainer.setOrientation(LinearLayout.VERTICAL);

        Function1<Context, _FrameLayout> listFrameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View listFrameView = listFrameFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(listContainer), 0));
        _FrameLayout listFrame = (_FrameLayout) listFrameView;

        // Centered cover with a spinner laid over the list
        Function1<Context, _LinearLayout> coverFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        View coverView = coverFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(listFrame), 0));
        LinearLayout cover = (_LinearLayout) coverView;
        cover.setGravity(Gravity.CENTER);
        Function1<Context, ProgressBar> coverProgressFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR();
        ProgressBar coverProgress = coverProgressFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(cover), 0));
        internals.addView(cover, coverProgress);
        // The cover is added to the frame before the recycler, so in child order it sits beneath
        // the list.
        internals.addView(listFrame, coverView);
        // The constructor's values are replaced by the two assignments below.
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coverParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        coverParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        cover.setLayoutParams(coverParams);
        setCoverLayout(cover);

        Function1<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        View recyclerView = recyclerFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(listFrame), 0));
        RecyclerView list = (_RecyclerView) recyclerView;
        // The manager is stored in a field before the scroll listener is added, so onScrolled
        // queries the same instance the list uses.
        setLayoutManager(new LinearLayoutManager(ui.getCtx()));
        list.setLayoutManager(getLayoutManager());
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no item is fully
                // visible, and that value is passed on to the fragment unchanged.
                int lastCompletelyVisiblePosition = getLayoutManager().findLastCompletelyVisibleItemPosition();
                // Runs on every scroll callback, including small dy steps, so the owner receives
                // frequent and possibly repeated positions.
                ui.getOwner().onPositionChanged(lastCompletelyVisiblePosition);
            }
        });
        internals.addView(listFrame, recyclerView);
        // The cast is on the same object as list, and it is stored so the tracker below can find
        // it.
        setRecycler((RecyclerView) recyclerView);

        internals.addView(listContainer, listFrameView);
        LinearLayout.LayoutParams listFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listFrameParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        listFrameParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        listFrame.setLayoutParams(listFrameParams);

        internals.addView(refresher, listContainerView);
        LinearLayout.LayoutParams listContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listContainerParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        listContainerParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        listContainer.setLayoutParams(listContainerParams);

        // Tracks item impressions of the list for the home screen
        ImpressionTracker tracker = new ImpressionTracker(getRecycler());
        // helper is reached through the class rather than the instance, so the screen key set here
        // is shared state, not per tracker. It is set before the scroll listener is attached, so
        // impressions are recorded under the home key.
        ImpressionTracker.helper.setNowScreen(AppResources.INSTANCE.getString(R.string.key_home));
        tracker.attachScrollListener();
    }

    /**
     * Like the other getters, this returns the field set during createView and must only be called
     * after it has run.
     */
    @NotNull
    public final ProgressBar getBeforeProgress() {
        return this.beforeProgress;
    }

    @NotNull
    public final LinearLayout getCoverLayout() {
        return this.coverLayout;
    }

    @NotNull
    public final ProgressBar getLevelProgress() {
        return this.levelProgress;
    }

    @NotNull
    public final LinearLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    @NotNull
    public final RecyclerView getRecycler() {
        return this.recycler;
    }

    @NotNull
    public final SuppressDualSwipeRefresh getRefresher() {
        return this.refresher;
    }

    /**
     * Like the other setters, this only replaces the stored reference. It does not add or remove
     * anything in the view tree built by createView.
     */
    public final void setBeforeProgress(@NotNull ProgressBar beforeProgress) {
        this.beforeProgress = beforeProgress;
    }

    /**
     * The coordinator has no getter and is reached through its public field.
     */
    public final void setCoordinatorLayout(@NotNull CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public final void setCoverLayout(@NotNull LinearLayout coverLayout) {
        this.coverLayout = coverLayout;
    }

    public final void setLevelProgress(@NotNull ProgressBar levelProgress) {
        this.levelProgress = levelProgress;
    }

    public final void setLayoutManager(@NotNull LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public final void setRecycler(@NotNull RecyclerView recycler) {
        this.recycler = recycler;
    }

    public final void setRefresher(@NotNull SuppressDualSwipeRefresh refresher) {
        this.refresher = refresher;
    }
}
