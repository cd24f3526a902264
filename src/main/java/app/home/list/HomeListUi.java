/*
 * Builds a list screen's view tree in code with Anko and keeps handles to its key views.
 * createView nests a coordinator layout, a vertical column holding a strip of two stacked
 * horizontal progress bars, and a swipe-refresh container whose content frame layers a centered
 * spinner cover under a RecyclerView. Each handle is stored through its setter as it is built, and
 * every getter throws while its field is still null, so createView must run before any getter is
 * used. Scrolling the list reports a position to the owner, and an impression tracker is attached
 * to the same list.
 */
package app.home.list;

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
import app.home.BaseHomeFragment;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Implements AnkoComponent, so the only entry point is createView, which receives an AnkoContext
 * and returns the root view after attaching it to that context.
 */
public final class HomeListUi
  implements AnkoComponent
{
  /**
   * Indeterminate bar that starts hidden (GONE) and shares the top strip with levelProgress.
   */
  public ProgressBar beforeProgress;
  public CoordinatorLayout coordinatorLayout;
  /**
   * Full-size column that centers a spinner, placed beneath the RecyclerView in the same frame.
   */
  public LinearLayout coverLayout;
  /**
   * Determinate bar fixed at 100 of 100, so it always shows a full track drawn with the custom
   * progress drawable.
   */
  public ProgressBar levelProgress;
  /**
   * Read and written through getLayoutManager and setLayoutManager, not accessors named after the
   * field.
   */
  public LinearLayoutManager lm;
  public RecyclerView recycler;
  /**
   * Swipe-refresh container that wraps all of the list content below the progress strip.
   */
  public SuppressDualSwipeRefresh refresher;
  
  /**
   * Creates the refresher in its parent's context and runs the init block on it before adding it
   * to the parent, so the whole subtree built in the block is in place when the refresher joins
   * the tree. A theme id of 0 leaves the context unwrapped.
   */
  private final SuppressDualSwipeRefresh createRefresher(ViewManager paramViewManager, Function1<? super SuppressDualSwipeRefresh, Unit> paramFunction1)
  {
    AnkoInternals localAnkoInternals = AnkoInternals.INSTANCE;
    Context localContext = localAnkoInternals.wrapContextIfNeeded(localAnkoInternals.getContext(paramViewManager), 0);
    SuppressDualSwipeRefresh localSuppressDualSwipeRefresh = new SuppressDualSwipeRefresh(localContext);
    paramFunction1.invoke(localSuppressDualSwipeRefresh);
    AnkoInternals.INSTANCE.addView(paramViewManager, localSuppressDualSwipeRefresh);
    return localSuppressDualSwipeRefresh;
  }
  
  @NotNull
  public View createView(@NotNull AnkoContext paramAnkoComponent)
  {
    // Kotlin non-null check: throws NullPointerException if the AnkoContext is null.
    Intrinsics.checkNotNullParameter(paramAnkoComponent, "ui");
    _CoordinatorLayout localCoordinatorLayout = org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(paramAnkoComponent), 0));
    // Stored first, but only attached to the AnkoContext as the last step, after the whole tree
    // below it is built.
    setCoordinatorLayout(localCoordinatorLayout);
    _LinearLayout localLinearLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(localCoordinatorLayout), 0));
    _FrameLayout localFrameLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(localLinearLayout), 0));
    ProgressBar localBeforeProgress = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(localFrameLayout), 0));
    // Indeterminate mode ignores max and progress; GONE means the bar takes no space until shown.
    localBeforeProgress.setIndeterminate(true);
    localBeforeProgress.setVisibility(View.GONE);
    AnkoInternals.INSTANCE.addView(localFrameLayout, localBeforeProgress);
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent());
    // The margin values are integer resources in dp, converted to pixels so the gap is the same on
    // every screen density.
    localLayoutParams.topMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
    localLayoutParams.bottomMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
    localBeforeProgress.setLayoutParams(localLayoutParams);
    setBeforeProgress(localBeforeProgress);
    DrawableUtils localDrawableUtils = DrawableUtils.INSTANCE;
    Drawable localDrawable = getBeforeProgress().getIndeterminateDrawable();
    // Throws NullPointerException if the bar has no indeterminate drawable, before tint is
    // reached.
    Intrinsics.checkNotNullExpressionValue(localDrawable, "beforeProgress.indeterminateDrawable");
    localDrawableUtils.tint(localDrawable, AppResources.INSTANCE.getColor(R.color.progressColor));
    // Added to the frame after beforeProgress, so when both are visible this bar is drawn on top.
    ProgressBar localLevelProgress = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(localFrameLayout), 0));
    localLevelProgress.setVisibility(View.VISIBLE);
    // With max and progress both 100 the bar is always full; only the drawable decides how it
    // looks.
    localLevelProgress.setMax(100);
    localLevelProgress.setProgress(100);
    localLevelProgress.setProgressDrawable(AppResources.INSTANCE.getDrawable(paramAnkoComponent.getCtx(), R.drawable.custom_progress));
    AnkoInternals.INSTANCE.addView(localFrameLayout, localLevelProgress);
    // Unlike beforeProgress, this bar gets no top or bottom margin and fills the whole strip.
    localLevelProgress.setLayoutParams(new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
    setLevelProgress(localLevelProgress);
    AnkoInternals.INSTANCE.addView(localLinearLayout, localFrameLayout);
    // The strip's height comes from a dp integer resource; width fills the column.
    localFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_height))));
    // The block runs synchronously inside createRefresher and returns Unit.INSTANCE, as
    // Function1<..., Unit> requires.
    SuppressDualSwipeRefresh localSuppressDualSwipeRefresh = createRefresher(localLinearLayout, paramRefresher -> {
      paramRefresher.setColorSchemeColors(AppResources.INSTANCE.getColor(R.color.ldnBlue));
      _LinearLayout localContentLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(paramRefresher), 0));
      localContentLayout.setOrientation(LinearLayout.VERTICAL);
      _FrameLayout localContentFrame = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(localContentLayout), 0));
      _LinearLayout localCoverLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(localContentFrame), 0));
      // Centers the spinner horizontally and vertically inside the full-size cover.
      localCoverLayout.setGravity(Gravity.CENTER);
      ProgressBar localCoverProgress = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(localCoverLayout), 0));
      AnkoInternals.INSTANCE.addView(localCoverLayout, localCoverProgress);
      AnkoInternals.INSTANCE.addView(localContentFrame, localCoverLayout);
      // The constructor sizes are overwritten on both dimensions before the params are
      // applied, so they never reach layout.
      FrameLayout.LayoutParams localCoverParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      localCoverParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
      localCoverParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
      localCoverLayout.setLayoutParams(localCoverParams);
      setCoverLayout(localCoverLayout);
      // Added to the frame after the cover, so the list is drawn over the spinner.
      _RecyclerView localRecyclerView = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(localContentFrame), 0));
      // Must be set before the scroll listener or the impression tracker can run, because
      // getLayoutManager throws while lm is still null.
      setLayoutManager(new LinearLayoutManager(paramAnkoComponent.getCtx()));
      localRecyclerView.setLayoutManager(getLayoutManager());
      localRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
      {
        // Tells the owner which row is the last one fully shown after each scroll
        @Override
        public void onScrolled(@NotNull RecyclerView paramRecyclerView, int paramInt1, int paramInt2)
        {
          super.onScrolled(paramRecyclerView, paramInt1, paramInt2);
          // RecyclerView returns -1 (NO_POSITION) when no row is fully visible, and that value is
          // passed on as is. The owner must be a BaseHomeFragment, or the cast throws
          // ClassCastException on the first scroll.
          int lastPosition = HomeListUi.this.getLayoutManager().findLastCompletelyVisibleItemPosition();
          ((BaseHomeFragment)paramAnkoComponent.getOwner()).onPositionChanged(lastPosition);
        }
      });
      AnkoInternals.INSTANCE.addView(localContentFrame, localRecyclerView);
      // Must come before the ImpressionTracker below, which reads getRecycler() and would throw if
      // this field were still null.
      setRecycler(localRecyclerView);
      AnkoInternals.INSTANCE.addView(localContentLayout, localContentFrame);
      LinearLayout.LayoutParams localFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      localFrameParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
      localFrameParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
      localContentFrame.setLayoutParams(localFrameParams);
      AnkoInternals.INSTANCE.addView(paramRefresher, localContentLayout);
      // Fills the refresher in both directions, following the same overwrite pattern as the cover
      // and frame params.
      LinearLayout.LayoutParams localContentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      localContentParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
      localContentParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
      localContentLayout.setLayoutParams(localContentParams);
      ImpressionTracker localImpressionTracker = new ImpressionTracker(getRecycler());
      // The screen key is set on the tracker's static helper before the scroll listener is
      // attached.
      ImpressionTracker.helper.setNowScreen(AppResources.INSTANCE.getString(R.string.key_home));
      localImpressionTracker.attachScrollListener();
      return Unit.INSTANCE;
    });
    // Fills the rest of the column under the fixed-height progress strip.
    localSuppressDualSwipeRefresh.setLayoutParams(new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
    setRefresher(localSuppressDualSwipeRefresh);
    AnkoInternals.INSTANCE.addView(localCoordinatorLayout, localLinearLayout);
    CoordinatorLayout.LayoutParams localCoordinatorParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // With ScrollingViewBehavior the coordinator places the column below an AppBarLayout sibling
    // and scrolls it with that bar, if such a sibling is present.
    localCoordinatorParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
    localLinearLayout.setLayoutParams(localCoordinatorParams);
    // Attaching to the AnkoContext makes the coordinator the root view; the same instance is
    // returned and is also held in coordinatorLayout.
    AnkoInternals.INSTANCE.addView(paramAnkoComponent, localCoordinatorLayout);
    return localCoordinatorLayout;
  }
  
  /**
   * Each getter follows the same pattern: it returns the field, or throws
   * UninitializedPropertyAccessException naming the field while it is null.
   */
  @NotNull
  public final ProgressBar getBeforeProgress()
  {
    ProgressBar localProgressBar = this.beforeProgress;
    if (localProgressBar != null) {
      return localProgressBar;
    }
    Intrinsics.throwUninitializedPropertyAccessException("beforeProgress");
    // Never reached, because the call above always throws; it only lets the method end without a
    // return.
    throw null;
  }
  
  @NotNull
  public final CoordinatorLayout getCoordinatorLayout()
  {
    CoordinatorLayout localCoordinatorLayout = this.coordinatorLayout;
    if (localCoordinatorLayout != null) {
      return localCoordinatorLayout;
    }
    Intrinsics.throwUninitializedPropertyAccessException("coordinatorLayout");
    throw null;
  }
  
  @NotNull
  public final LinearLayout getCoverLayout()
  {
    LinearLayout localLinearLayout = this.coverLayout;
    if (localLinearLayout != null) {
      return localLinearLayout;
    }
    Intrinsics.throwUninitializedPropertyAccessException("coverLayout");
    throw null;
  }
  
  @NotNull
  public final ProgressBar getLevelProgress()
  {
    ProgressBar localProgressBar = this.levelProgress;
    if (localProgressBar != null) {
      return localProgressBar;
    }
    Intrinsics.throwUninitializedPropertyAccessException("levelProgress");
    throw null;
  }
  
  @NotNull
  public final LinearLayoutManager getLayoutManager()
  {
    LinearLayoutManager localLinearLayoutManager = this.lm;
    if (localLinearLayoutManager != null) {
      return localLinearLayoutManager;
    }
    Intrinsics.throwUninitializedPropertyAccessException("lm");
    throw null;
  }
  
  @NotNull
  public final RecyclerView getRecycler()
  {
    RecyclerView localRecyclerView = this.recycler;
    if (localRecyclerView != null) {
      return localRecyclerView;
    }
    Intrinsics.throwUninitializedPropertyAccessException("recycler");
    throw null;
  }
  
  @NotNull
  public final SuppressDualSwipeRefresh getRefresher()
  {
    SuppressDualSwipeRefresh localSuppressDualSwipeRefresh = this.refresher;
    if (localSuppressDualSwipeRefresh != null) {
      return localSuppressDualSwipeRefresh;
    }
    Intrinsics.throwUninitializedPropertyAccessException("refresher");
    throw null;
  }
  
  public final void setBeforeProgress(@NotNull ProgressBar paramProgressBar)
  {
    // Each setter follows the same pattern: it throws NullPointerException on null, so a field can
    // never be reset to null through its setter.
    Intrinsics.checkNotNullParameter(paramProgressBar, "<set-?>");
    this.beforeProgress = paramProgressBar;
  }
  
  public final void setCoordinatorLayout(@NotNull CoordinatorLayout paramCoordinatorLayout)
  {
    Intrinsics.checkNotNullParameter(paramCoordinatorLayout, "<set-?>");
    this.coordinatorLayout = paramCoordinatorLayout;
  }
  
  public final void setCoverLayout(@NotNull LinearLayout paramLinearLayout)
  {
    Intrinsics.checkNotNullParameter(paramLinearLayout, "<set-?>");
    this.coverLayout = paramLinearLayout;
  }
  
  public final void setLevelProgress(@NotNull ProgressBar paramProgressBar)
  {
    Intrinsics.checkNotNullParameter(paramProgressBar, "<set-?>");
    this.levelProgress = paramProgressBar;
  }
  
  /**
   * Stores into lm, the field that getLayoutManager reads.
   */
  public final void setLayoutManager(@NotNull LinearLayoutManager paramLinearLayoutManager)
  {
    Intrinsics.checkNotNullParameter(paramLinearLayoutManager, "<set-?>");
    this.lm = paramLinearLayoutManager;
  }
  
  public final void setRecycler(@NotNull RecyclerView paramRecyclerView)
  {
    Intrinsics.checkNotNullParameter(paramRecyclerView, "<set-?>");
    this.recycler = paramRecyclerView;
  }
  
  public final void setRefresher(@NotNull SuppressDualSwipeRefresh paramSuppressDualSwipeRefresh)
  {
    Intrinsics.checkNotNullParameter(paramSuppressDualSwipeRefresh, "<set-?>");
    this.refresher = paramSuppressDualSwipeRefresh;
  }
}
