/*
 * Builds the home feed screen as a view tree in code and keeps handles to the views that other
 * code drives later. createView nests a vertical column in a CoordinatorLayout. The column holds a
 * fixed-height progress strip on top, then a swipe-to-refresh view. RefresherInit builds that
 * view's inner cover, list and layout manager and stores them back here. Each field starts null
 * and its getter throws until the matching setter has run, so callers should read the views only
 * after createView has returned.
 */
package app.home.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class FeedLayout implements AnkoComponent<HomeSummaryFragment> {
    /**
     * These public fields are null until the setters assign them: createView sets four of them,
     * and RefresherInit sets coverLayout, lm and recycler. Reading a field directly skips the
     * getter's uninitialized check and can yield null.
     */
    public LinearLayout coverLayout;
    public CoordinatorLayout coordinatorLayout;
    public ProgressBar levelProgress;
    public ProgressBar beforeProgress;
    public LinearLayoutManager lm;
    public RecyclerView recycler;
    public SuppressDualSwipeRefresh refresher;

    /**
     * Each child is created with a context taken from its parent, added to that parent, and only
     * then given layout params. Each params object therefore has to match the parent's type:
     * FrameLayout params inside the strip, LinearLayout params in the column, and
     * CoordinatorLayout params on the column itself.
     */
    @NotNull
    @Override
    public CoordinatorLayout createView(@NotNull AnkoContext<? extends HomeSummaryFragment> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        final _CoordinatorLayout coordinator = org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        this.setCoordinatorLayout(coordinator);
        final _LinearLayout content = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(coordinator), 0));
        content.setOrientation(LinearLayout.VERTICAL);
        // Progress strip: a hidden indeterminate spinner stacked over a full level bar
        final _FrameLayout progressFrame = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(content), 0));
        // The frame draws children in the order they are added, so the level bar added after this
        // spinner is drawn over it.
        final ProgressBar before = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(progressFrame), 0));
        before.setIndeterminate(true);
        // The strip shows only the level bar until something makes this spinner visible.
        before.setVisibility(View.GONE);
        AnkoInternals.INSTANCE.addView(progressFrame, before);
        // The spinner matches the frame but is inset by top and bottom margins read as dp values
        // from integer resources and converted to pixels.
        final FrameLayout.LayoutParams beforeParams = new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent());
        beforeParams.topMargin = DisplayHelper.Companion.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
        beforeParams.bottomMargin = DisplayHelper.Companion.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
        before.setLayoutParams(beforeParams);
        this.setBeforeProgress(before);
        // The tint is applied to the drawable read back through the getter, so setBeforeProgress
        // has to run first. The null check throws if the bar has no indeterminate drawable.
        final Drawable indeterminateDrawable = this.getBeforeProgress().getIndeterminateDrawable();
        Intrinsics.checkNotNullExpressionValue(indeterminateDrawable, "beforeProgress.indeterminateDrawable");
        DrawableUtils.INSTANCE.tint(indeterminateDrawable, AppResources.INSTANCE.getColor(R.color.progressColor));
        final ProgressBar level = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(progressFrame), 0));
        level.setVisibility(View.VISIBLE);
        // With max and progress both 100 the level bar starts completely filled; setting progress
        // to 40 later would fill 40 percent of it.
        level.setMax(100);
        level.setProgress(100);
        level.setProgressDrawable(AppResources.INSTANCE.getDrawable(ui.getCtx(), R.drawable.custom_progress));
        AnkoInternals.INSTANCE.addView(progressFrame, level);
        level.setLayoutParams(new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
        this.setLevelProgress(level);
        AnkoInternals.INSTANCE.addView(content, progressFrame);
        // The whole strip is progress_bar_height dp tall, and both bars match that height.
        progressFrame.setLayoutParams(new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), DisplayHelper.Companion.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_height))));
        // addRefresher runs RefresherInit on the new refresh view before attaching it to the
        // column. As a result, the cover, list and layout manager setters have already run by the
        // time setRefresher stores the view. The same ui is passed twice: once for the layout
        // manager's context and once for the scroll listener that reports to the fragment.
        this.setRefresher(this.addRefresher(content, new RefresherInit(content, this, ui, ui)));
        AnkoInternals.INSTANCE.addView(coordinator, content);
        // ScrollingViewBehavior lets the coordinator position this content relative to an
        // AppBarLayout among its children.
        final CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        content.setLayoutParams(contentParams);
        // The root is attached to the ui context as well as returned.
        AnkoInternals.INSTANCE.addView(ui, coordinator);
        return coordinator;
    }

    /**
     * Builds the refresh view with its parent's context and lets init fill it while it is still
     * detached, then adds it to manager. If init throws, the view is never added.
     */
    private SuppressDualSwipeRefresh addRefresher(ViewManager manager, Function1<? super SuppressDualSwipeRefresh, Unit> init) {
        Context context = AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(manager), 0);
        SuppressDualSwipeRefresh refresh = new SuppressDualSwipeRefresh(context);
        init.invoke(refresh);
        AnkoInternals.INSTANCE.addView(manager, refresh);
        return refresh;
    }

    /**
     * Each getter returns its field, or throws an uninitialized-property exception naming the
     * field while it is still null. The throw null after that call is never reached because the
     * call always throws.
     */
    @NotNull
    public final LinearLayout getCoverLayout() {
        LinearLayout value = this.coverLayout;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("coverLayout");
            throw null;
        }
    }

    /**
     * Each setter rejects null and otherwise just overwrites the field; nothing in the view tree
     * is detached or updated.
     */
    public final void setCoverLayout(@NotNull LinearLayout coverLayout) {
        Intrinsics.checkNotNullParameter(coverLayout, "<set-?>");
        this.coverLayout = coverLayout;
    }

    @NotNull
    public final CoordinatorLayout getCoordinatorLayout() {
        CoordinatorLayout value = this.coordinatorLayout;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("coordinatorLayout");
            throw null;
        }
    }

    public final void setCoordinatorLayout(@NotNull CoordinatorLayout coordinatorLayout) {
        Intrinsics.checkNotNullParameter(coordinatorLayout, "<set-?>");
        this.coordinatorLayout = coordinatorLayout;
    }

    @NotNull
    public final ProgressBar getLevelProgress() {
        ProgressBar value = this.levelProgress;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("levelProgress");
            throw null;
        }
    }

    public final void setLevelProgress(@NotNull ProgressBar levelProgress) {
        Intrinsics.checkNotNullParameter(levelProgress, "<set-?>");
        this.levelProgress = levelProgress;
    }

    @NotNull
    public final ProgressBar getBeforeProgress() {
        ProgressBar value = this.beforeProgress;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("beforeProgress");
            throw null;
        }
    }

    public final void setBeforeProgress(@NotNull ProgressBar beforeProgress) {
        Intrinsics.checkNotNullParameter(beforeProgress, "<set-?>");
        this.beforeProgress = beforeProgress;
    }

    /**
     * ScrollListener calls this on every scroll, so the listener must not be attached before
     * RefresherInit has set lm.
     */
    @NotNull
    public final LinearLayoutManager getLayoutManager() {
        LinearLayoutManager value = this.lm;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("lm");
            throw null;
        }
    }

    public final void setLayoutManager(@NotNull LinearLayoutManager lm) {
        Intrinsics.checkNotNullParameter(lm, "<set-?>");
        this.lm = lm;
    }

    @NotNull
    public final RecyclerView getRecycler() {
        RecyclerView value = this.recycler;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }
    }


    public final void setRecycler(@NotNull RecyclerView recycler) {
        Intrinsics.checkNotNullParameter(recycler, "<set-?>");
        this.recycler = recycler;
    }

    /**
     * This stays unset until addRefresher returns, so code running inside RefresherInit cannot use
     * this getter.
     */
    @NotNull
    public final SuppressDualSwipeRefresh getRefresher() {
        SuppressDualSwipeRefresh value = this.refresher;
        if (value != null) {
            return value;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("refresher");
            throw null;
        }
    }

    public final void setRefresher(@NotNull SuppressDualSwipeRefresh refresher) {
        Intrinsics.checkNotNullParameter(refresher, "<set-?>");
        this.refresher = refresher;
    }
}
