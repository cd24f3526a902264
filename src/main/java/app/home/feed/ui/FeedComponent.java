/*
 * Builds the home feed's view tree in code and returns its CoordinatorLayout root. That root holds
 * a vertical LinearLayout with two parts: a fixed-height strip where two horizontal progress bars
 * overlap, and below it a frame holding a swipe-to-refresh view. The refresh view's content layers
 * a RecyclerView over a centered spinner container. As it builds, createView stores six views
 * through setters so callers can reach them later, and its getters throw until then. The list's
 * scroll listener reports positions to the owning SummaryBlogFragment, and an ImpressionTracker is
 * attached to the same list.
 */
package app.home.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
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

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * ホームの記事一覧
 */
public final class FeedComponent implements AnkoComponent<SummaryBlogFragment> {

  /**
   * Set only after addSwipeRefresh returns, which is after its init block has run.
   */
  public SuppressDualSwipeRefresh refresher;
  public RecyclerView recycler;
  /**
   * Shared between the RecyclerView and its scroll listener, which reads it on every scroll event.
   */
  public LinearLayoutManager lm;
  public ProgressBar beforeProgress;
  public ProgressBar levelProgress;
  /**
   * Holds the centered container around the loading spinner, not the spinner itself.
   */
  public LinearLayout coverLayout;

  /**
   * Builds bottom-up. Each view is created from its parent's context, configured, and added to the
   * parent, and only then given layout params. The params class always matches the parent's type
   * (FrameLayout.LayoutParams under a FrameLayout, and so on), because a parent only accepts
   * params of its own kind.
   */
  @Override
  @NotNull
  public CoordinatorLayout createView(@NotNull final AnkoContext<? extends SummaryBlogFragment> ui) {

    // Every wrapContextIfNeeded call in this file passes theme id 0, so no extra theme is applied
    // to any child context.
    final org.jetbrains.anko.internals.AnkoInternals ankR = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
    final Function1<Context, _CoordinatorLayout> coordinatorFactory =
        org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT();
    final View coordinatorView = coordinatorFactory.invoke(ankR.wrapContextIfNeeded(ankR.getContext(ui), 0));
    final _CoordinatorLayout coordinatorLayout = (_CoordinatorLayout) coordinatorView;

    final Function1<Context, _LinearLayout> linearFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
    final View feedView = linearFactory.invoke(ankR.wrapContextIfNeeded(ankR.getContext(coordinatorLayout), 0));
    final LinearLayout feedFragment = (_LinearLayout) feedView;
    feedFragment.setOrientation(LinearLayout.VERTICAL);

    final Function1<Context, _FrameLayout> frameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
    final View progressFrameView = frameFactory.invoke(ankR.wrapContextIfNeeded(ankR.getContext(feedFragment), 0));
    // A FrameLayout, so both bars added to it occupy the same area and the later one draws on top.
    final _FrameLayout progressFrame = (_FrameLayout) progressFrameView;

    final Function1<Context, ProgressBar> beforeProgressFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR();
    final View beforeProgressView =
        beforeProgressFactory.invoke(ankR.wrapContextIfNeeded(ankR.getContext(progressFrame), 0));
    final ProgressBar beforeProgressBar = (ProgressBar) beforeProgressView;
    beforeProgressBar.setIndeterminate(true);
    // Starts hidden, and nothing in this method makes it visible.
    beforeProgressBar.setVisibility(View.GONE);
    org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(progressFrame, beforeProgressView);
    final int width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
    final int height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
    final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
        width, height);
    param.topMargin =
        DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
    param.bottomMargin =
        DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
    beforeProgressBar.setLayoutParams(param);
    setBeforeProgress(beforeProgressBar);
    final Drawable indeterminateDrawable = getBeforeProgress().getIndeterminateDrawable();
    // Throws if the bar reports no indeterminate drawable, so the tint call never receives null.
    Intrinsics.checkNotNullExpressionValue(indeterminateDrawable, "beforeProgress.indeterminateDrawable");
    final int progressColor = AppResources.INSTANCE.getColor(R.color.progressColor);
    DrawableUtils.INSTANCE.tint(indeterminateDrawable, progressColor);

    final Function1<Context, ProgressBar> levelProgressFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR();
    final View levelProgressView =
        levelProgressFactory.invoke(ankR.wrapContextIfNeeded(ankR.getContext(progressFrame), 0));
    final ProgressBar levelProgressBar = (ProgressBar) levelProgressView;
    levelProgressBar.setVisibility(View.VISIBLE);
    // With max 100 and progress 100 the bar is drawn completely full (100/100) using the custom
    // drawable.
    levelProgressBar.setMax(100);
    levelProgressBar.setProgress(100);
    levelProgressBar.setProgressDrawable(AppResources.INSTANCE.getDrawable(ui.getCtx(),
        R.drawable.custom_progress));
    // Added after the indeterminate bar, so within progressFrame this bar draws over it.
    org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(progressFrame, levelProgressView);
    levelProgressBar.setLayoutParams(new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
        org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
    setLevelProgress(levelProgressBar);

    // The strip's height is the progress_bar_height resource converted from dp, and both bars
    // match that height.
    org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(feedFragment, progressFrameView);
    ((FrameLayout) progressFrameView).setLayoutParams(new LinearLayout.LayoutParams(
        org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
        DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_height))));

    final Function1<Context, _FrameLayout> refreshFrameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
    final View refreshFrameView = refreshFrameFactory.invoke(ankR.wrapContextIfNeeded(ankR.getContext(feedFragment), 0));
    final _FrameLayout refreshFrame = (_FrameLayout) refreshFrameView;

    // addSwipeRefresh runs the block below before the view is added to refreshFrame and before
    // setRefresher stores it. Calling getRefresher inside the block would therefore throw.
    setRefresher(addSwipeRefresh(refreshFrame, new Function1<SuppressDualSwipeRefresh,
        Unit>() {
      @Override
      public Unit invoke(SuppressDualSwipeRefresh swipeRefresh) {

        swipeRefresh.setColorSchemeColors(AppResources.INSTANCE.getColor(R
            .color.ldnBlue));
        final org.jetbrains.anko.internals.AnkoInternals innerAnkR = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
        final Function1<Context, _LinearLayout> coverFeedFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        final View coverFeedView =
            coverFeedFactory.invoke(innerAnkR.wrapContextIfNeeded(innerAnkR.getContext(swipeRefresh), 0));
        // Fills the swipe view and has one child, coverArea1.
        final LinearLayout coverFeedAreaForInfiniteScroll = (_LinearLayout) coverFeedView;
        coverFeedAreaForInfiniteScroll.setOrientation(LinearLayout.VERTICAL);

        final Function1<Context, _FrameLayout> coverArea1Factory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        final View coverArea1View = coverArea1Factory.invoke(
            innerAnkR.wrapContextIfNeeded(innerAnkR.getContext(coverFeedAreaForInfiniteScroll), 0));
        // Layers the spinner container and the RecyclerView; the child added later (the list)
        // draws above.
        final _FrameLayout coverArea1 = (_FrameLayout) coverArea1View;

        final Function1<Context, _LinearLayout> coverArea2Factory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        final View coverArea2View =
            coverArea2Factory.invoke(innerAnkR.wrapContextIfNeeded(innerAnkR.getContext(coverArea1), 0));
        final LinearLayout coverArea2 = (_LinearLayout) coverArea2View;
        // Centers the spinner inside coverArea2, which is stretched to fill coverArea1 below.
        coverArea2.setGravity(Gravity.CENTER);

        final Function1<Context, ProgressBar> progressBarFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR();
        final View progressBarView =
            progressBarFactory.invoke(innerAnkR.wrapContextIfNeeded(innerAnkR.getContext(coverArea2), 0));
        final ProgressBar progressBar = (ProgressBar) progressBarView;
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(coverArea2, progressBarView);

        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(coverArea1, coverArea2View);
        final FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        coverParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        coverParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        coverArea2.setLayoutParams(coverParams);
        setCoverLayout(coverArea2);

        final Function1<Context, _RecyclerView> recyclerFactory =
            org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        final View recyclerViewView =
            recyclerFactory.invoke(innerAnkR.wrapContextIfNeeded(innerAnkR.getContext(coverArea1), 0));
        final RecyclerView recyclerView = (_RecyclerView) recyclerViewView;
        // Stored before the listener is registered, because onScrolled reads it back through getLm
        // on every scroll.
        setLm(new LinearLayoutManager(ui.getCtx()));
        recyclerView.setLayoutManager(getLm());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {

            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            super.onScrolled(recyclerView, dx, dy);
            // LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no item is fully
            // visible, for example on an empty list, and that value is passed on unchanged. If
            // items 0 to 4 are fully shown and item 5 only partly, the fragment receives 4.
            final int lastCompletelyVisibleItemPosition = getLm()
                .findLastCompletelyVisibleItemPosition();
            // getOwner returns the SummaryBlogFragment that owns this component.
            ui.getOwner().onPositionChanged(lastCompletelyVisibleItemPosition);
          }
        });
        // Added after coverArea2, so the list draws above the spinner container.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(coverArea1, recyclerViewView);
        setRecycler((RecyclerView) recyclerViewView);

        // coverArea1 is a child of a LinearLayout, hence LinearLayout.LayoutParams here.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(coverFeedAreaForInfiniteScroll, coverArea1View);
        final LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        areaParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        areaParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        ((FrameLayout) coverArea1View).setLayoutParams(areaParams);

        // The swipe view is a FrameLayout-based container in this code, so its child gets
        // FrameLayout.LayoutParams.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(swipeRefresh, coverFeedView);
        final FrameLayout.LayoutParams feedParams = new FrameLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        feedParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        feedParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        ((LinearLayout) coverFeedView).setLayoutParams(feedParams);

        // The tracker is given the same RecyclerView that was stored just above.
        final ImpressionTracker impressionTracker = new ImpressionTracker
            (getRecycler());
        // The screen key is set on the static helper rather than on this tracker, and before
        // attachScrollListener().
        ImpressionTracker.helper.setNowScreen(AppResources.INSTANCE.getString(R.string.key_home));
        impressionTracker.attachScrollListener();
        // Kotlin function types must return a value, so the block returns the Unit singleton.
        return Unit.INSTANCE;
      }
    }));
    // Added after progressFrameView, so the refresh area sits below the progress strip.
    org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(feedFragment, refreshFrameView);

    org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(coordinatorLayout, feedView);
    final CoordinatorLayout.LayoutParams feedFragmentParams = new CoordinatorLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    // ScrollingViewBehavior makes CoordinatorLayout place this view beneath any AppBarLayout
    // sibling and shift it as that bar scrolls.
    feedFragmentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
    ((LinearLayout) feedView).setLayoutParams(feedFragmentParams);

    // Registers the root with the Anko context, then returns that same root.
    org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(ui, coordinatorView);
    return (CoordinatorLayout) coordinatorView;
  }

  /**
   * Creates a swipe refresh view, applies {@code init} to it and adds it to {@code viewManager}.
   */
  private SuppressDualSwipeRefresh addSwipeRefresh(ViewManager viewManager,
                                                   Function1<? super SuppressDualSwipeRefresh, Unit>
                                                       init) {
    // Uses the parent's context, as every other view in this file does.
    final org.jetbrains.anko.internals.AnkoInternals ankR = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
    final Context context = ankR.wrapContextIfNeeded(ankR.getContext(viewManager), 0);
    final SuppressDualSwipeRefresh refresh = new SuppressDualSwipeRefresh(context);
    // init runs before the view is added, so its own children are built before the refresh view
    // joins the parent.
    init.invoke(refresh);
    // Adds the view with no params, so it takes the parent's default layout params.
    org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(viewManager, refresh);
    return refresh;
  }

  /**
   * Fails with an exception instead of returning null when createView has not yet set the field.
   * The same holds for every getter below.
   */
  @NotNull
  public final ProgressBar getBeforeProgress() {
    ProgressBar progressBar = this.beforeProgress;
    if (progressBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("beforeProgress");
      // Never reached, because the call above always throws; it only ends the branch as Java's
      // flow analysis requires.
      throw null;
    }
    return progressBar;
  }

  public final void setBeforeProgress(@NotNull ProgressBar beforeProgress) {
    // Rejects null with an exception, so once a field is set no setter can reset it to null;
    // "<set-?>" is the parameter name shown in that message.
    Intrinsics.checkNotNullParameter(beforeProgress, "<set-?>");
    this.beforeProgress = beforeProgress;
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

  public final void setLevelProgress(@NotNull ProgressBar levelProgress) {
    Intrinsics.checkNotNullParameter(levelProgress, "<set-?>");
    this.levelProgress = levelProgress;
  }

  @NotNull
  public final SuppressDualSwipeRefresh getRefresher() {
    // Throws during the init block passed to addSwipeRefresh, since the field is assigned only
    // after that call returns.
    SuppressDualSwipeRefresh suppressDualSwipeRefresh = this.refresher;
    if (suppressDualSwipeRefresh == null) {
      Intrinsics.throwUninitializedPropertyAccessException("refresher");
      throw null;
    }
    return suppressDualSwipeRefresh;
  }

  public final void setRefresher(@NotNull SuppressDualSwipeRefresh refresher) {
    Intrinsics.checkNotNullParameter(refresher, "<set-?>");
    this.refresher = refresher;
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

  public final void setRecycler(@NotNull RecyclerView recycler) {
    Intrinsics.checkNotNullParameter(recycler, "<set-?>");
    this.recycler = recycler;
  }

  @NotNull
  public final LinearLayoutManager getLm() {
    LinearLayoutManager linearLayoutManager = this.lm;
    if (linearLayoutManager == null) {
      Intrinsics.throwUninitializedPropertyAccessException("lm");
      throw null;
    }
    return linearLayoutManager;
  }

  public final void setLm(@NotNull LinearLayoutManager lm) {
    Intrinsics.checkNotNullParameter(lm, "<set-?>");
    this.lm = lm;
  }

  @NotNull
  public final LinearLayout getCoverLayout() {
    // Gives callers the spinner's centered container, which fills coverArea1 and lies beneath the
    // list.
    LinearLayout linearLayout = this.coverLayout;
    if (linearLayout == null) {
      Intrinsics.throwUninitializedPropertyAccessException("coverLayout");
      throw null;
    }
    return linearLayout;
  }

  public final void setCoverLayout(@NotNull LinearLayout coverLayout) {
    // Same null check as the other setters.
    Intrinsics.checkNotNullParameter(coverLayout, "<set-?>");
    this.coverLayout = coverLayout;
  }
}
