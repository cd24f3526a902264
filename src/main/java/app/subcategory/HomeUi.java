/*
 * Builds, in code, the view tree for a SubCategoryFragment through Anko view factories, and keeps
 * handles to its key views. createView makes a CoordinatorLayout that holds a vertical column. The
 * column has a fixed-height strip with two overlaid horizontal progress bars, then a
 * SuppressDualSwipeRefresh. RefresherConfigurer fills the refresher with a frame that stacks a
 * centered spinner cover and a RecyclerView. Each view is stored through its setter, and the
 * getters throw until it has been stored, so createView must run before any getter. Scrolling the
 * list reports the last fully visible position back to the owning fragment, and an
 * ImpressionTracker is attached to the list.
 */
package app.subcategory;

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
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * HomeUi is the Anko layout of SubCategoryFragment: progress bars above a pull-to-refresh article list.
 */
public final class HomeUi implements AnkoComponent<SubCategoryFragment>
{
    /**
     * Each of these fields stays null until createView, or RefresherConfigurer for the cover,
     * layout manager and list, assigns it through its setter; the getters below turn that null
     * into an UninitializedPropertyAccessException.
     */
    public LinearLayout coverLayout;
    public SuppressDualSwipeRefresh refresher;
    public RecyclerView recycler;
    public CoordinatorLayout coordinatorLayout;
    public LinearLayoutManager layoutManager;
    public ProgressBar beforeProgress;
    public ProgressBar levelProgress;

    @NotNull
    public final LinearLayoutManager getLayoutManager()
    {
        // The exception names the property as "lm". The field is assigned only inside
        // RefresherConfigurer.configure, so this getter throws until the refresher content has
        // been built.
        LinearLayoutManager linearLayoutManager = layoutManager;
        if (linearLayoutManager == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("lm");
            throw null;
        }

        return linearLayoutManager;
    }

    public final void setLayoutManager(@NotNull LinearLayoutManager linearLayoutManager)
    {
        // A null argument throws before the field is written, so a value set through any setter
        // here is never null.
        Intrinsics.checkNotNullParameter(linearLayoutManager, "<set-?>");
        this.layoutManager = linearLayoutManager;
    }

    @NotNull
    public final RecyclerView getRecycler()
    {
        RecyclerView recyclerView = recycler;
        if (recyclerView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            throw null;
        }

        return recyclerView;
    }

    public final void setRecycler(@NotNull RecyclerView recyclerView)
    {
        Intrinsics.checkNotNullParameter(recyclerView, "<set-?>");
        this.recycler = recyclerView;
    }

    @NotNull
    public final SuppressDualSwipeRefresh getRefresher()
    {
        SuppressDualSwipeRefresh refresher = this.refresher;
        if (refresher == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("refresher");
            throw null;
        }

        return refresher;

    }

    public final void setRefresher(@NotNull SuppressDualSwipeRefresh refresher)
    {
        Intrinsics.checkNotNullParameter(refresher, "<set-?>");
        this.refresher = refresher;
    }

    @NotNull
    public final LinearLayout getCoverLayout()
    {
        LinearLayout linearLayout = coverLayout;
        if (linearLayout == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("coverLayout");
            throw null;
        }

        return linearLayout;
    }

    public final void setCoverLayout(@NotNull LinearLayout linearLayout)
    {
        Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
        this.coverLayout = linearLayout;
    }

    @NotNull
    public final ProgressBar getBeforeProgress()
    {
        ProgressBar progressBar = this.beforeProgress;
        if (progressBar == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("beforeProgress");
            throw null;
        }

        return progressBar;
    }

    public final void setBeforeProgress(@NotNull ProgressBar progressBar)
    {
        Intrinsics.checkNotNullParameter(progressBar, "<set-?>");
        this.beforeProgress = progressBar;
    }

    @NotNull
    public final ProgressBar getLevelProgress()
    {
        ProgressBar progressBar = this.levelProgress;
        if (progressBar == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("levelProgress");
            throw null;
        }

        return progressBar;
    }

    public final void setLevelProgress(@NotNull ProgressBar progressBar)
    {
        Intrinsics.checkNotNullParameter(progressBar, "<set-?>");
        this.levelProgress = progressBar;
    }

    @NotNull
    public final CoordinatorLayout getCoordinatorLayout()
    {
        CoordinatorLayout coordinatorLayout = this.coordinatorLayout;
        if (coordinatorLayout == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("coordinatorLayout");
            throw null;
        }

        return coordinatorLayout;
    }

    public final void setCoordinatorLayout(@NotNull CoordinatorLayout coordinatorLayout)
    {
        Intrinsics.checkNotNullParameter(coordinatorLayout, "<set-?>");
        this.coordinatorLayout = coordinatorLayout;
    }

    @NotNull
    public CoordinatorLayout createView(@NotNull AnkoContext<? extends SubCategoryFragment> ui)
    {
        Intrinsics.checkNotNullParameter(ui, "ui");
        // Theme id 0 is passed, so Anko uses the fragment's context without adding a theme
        // wrapper; every view below is made the same way from its parent's context.
        _CoordinatorLayout coordinatorLayout = org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        // Stored at once, before any child is built, so the coordinator is reachable even if a
        // later step throws.
        setCoordinatorLayout(coordinatorLayout);

        _LinearLayout linearLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(coordinatorLayout), 0));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        _FrameLayout progressFrame = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout), 0));

        ProgressBar beforeProgressBar = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(progressFrame), 0));
        // Indeterminate and hidden at first; nothing in this class makes it visible.
        beforeProgressBar.setIndeterminate(true);
        beforeProgressBar.setVisibility(View.GONE);
        AnkoInternals.INSTANCE.addView(progressFrame, beforeProgressBar);

        // The bar fills the frame except for top and bottom margins, read as integer resources and
        // passed through dpToPx.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent());
        layoutParams.topMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
        layoutParams.bottomMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
        beforeProgressBar.setLayoutParams(layoutParams);
        setBeforeProgress(beforeProgressBar);

        //カラーコード
        Drawable indeterminateDrawable = getBeforeProgress().getIndeterminateDrawable();
        // Throws if the bar has no indeterminate drawable, before the tint is applied.
        Intrinsics.checkNotNullExpressionValue(indeterminateDrawable, "beforeProgress.indeterminateDrawable");
        DrawableUtils.INSTANCE.tint(indeterminateDrawable, AppResources.INSTANCE.getColor(R.color.progressColor));

        ProgressBar levelProgressBar = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(progressFrame), 0));
        levelProgressBar.setVisibility(View.VISIBLE);
        // Max and progress are both 100, so this determinate bar is drawn completely full with the
        // custom_progress drawable. It is visible from the start, and since it is added second to
        // the same frame it draws over beforeProgress.
        levelProgressBar.setMax(100);
        levelProgressBar.setProgress(100);
        levelProgressBar.setProgressDrawable(AppResources.INSTANCE.getDrawable(ui.getCtx(), R.drawable.custom_progress));
        AnkoInternals.INSTANCE.addView(progressFrame, levelProgressBar);
        // Layout params are set after addView, so they replace whatever defaults the frame
        // assigned when adding the child.
        levelProgressBar.setLayoutParams(new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
        setLevelProgress(levelProgressBar);

        AnkoInternals.INSTANCE.addView(linearLayout, progressFrame);
        // The strip takes full width and a fixed height read from the progress_bar_height integer
        // resource and passed through dpToPx.
        progressFrame.setLayoutParams(new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_height))));

        // The configurer gets the same AnkoContext twice, as ui and ownerUi. It builds all of the
        // refresher's children before addRefresher attaches the refresher to the column.
        SuppressDualSwipeRefresh swipeRefresh = addRefresher(linearLayout, new RefresherConfigurer(linearLayout, this, ui, ui));
        swipeRefresh.setLayoutParams(new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
        setRefresher(swipeRefresh);

        AnkoInternals.INSTANCE.addView(coordinatorLayout, linearLayout);
        // ScrollingViewBehavior lets the coordinator place and scroll this column relative to an
        // AppBarLayout, if one is present.
        CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coordinatorParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        linearLayout.setLayoutParams(coordinatorParams);

        // Adding the coordinator to the AnkoContext makes it the root view that the context holds;
        // the same view is returned.
        AnkoInternals.INSTANCE.addView(ui, coordinatorLayout);
        return coordinatorLayout;
    }

    /**
     * Creates the refresher from the parent's context and runs init on it while it still has no
     * parent. Only then does it add the refresher to ctx, and it returns it so the caller can set
     * layout params.
     */
    private final SuppressDualSwipeRefresh addRefresher(ViewManager ctx, Function1<? super SuppressDualSwipeRefresh, Unit> init)
    {
        Context context = AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ctx), 0);
        SuppressDualSwipeRefresh swipeRefresh = new SuppressDualSwipeRefresh(context);
        init.invoke(swipeRefresh);
        AnkoInternals.INSTANCE.addView(ctx, swipeRefresh);
        return swipeRefresh;
    }

    /**
     * Used as the init block for addRefresher. invoke casts its argument to
     * SuppressDualSwipeRefresh, so any other argument type throws ClassCastException. It builds
     * the refresher's content and stores the cover, layout manager and list into homeUi.
     */
    static final class RefresherConfigurer extends Lambda implements Function1
    {
        RefresherConfigurer(_LinearLayout refresherParent, HomeUi homeUi, AnkoContext<? extends SubCategoryFragment> ui, AnkoContext<? extends SubCategoryFragment> ownerUi)
        {
            // Declares an arity of one, matching the single parameter of invoke.
            super(1);
            this.refresherParent = refresherParent;
            this.homeUi = homeUi;
            this.ui = ui;
            this.ownerUi = ownerUi;
        }

        public final void configure(@NotNull SuppressDualSwipeRefresh swipeRefresh)
        {
            Intrinsics.checkNotNullParameter(swipeRefresh, "$this$suppressDualSwipeRefresh");
            swipeRefresh.setColorSchemeColors(AppResources.INSTANCE.getColor(R.color.ldnBlue));

            _LinearLayout contentLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(swipeRefresh), 0));
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            _FrameLayout listFrame = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(contentLayout), 0));

            _LinearLayout coverLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(listFrame), 0));
            // Centers the inner spinner inside the full-size cover.
            coverLayout.setGravity(Gravity.CENTER);

            // インナーのProgressBar.
            ProgressBar progressBar = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(coverLayout), 0));
            AnkoInternals.INSTANCE.addView(coverLayout, progressBar);
            AnkoInternals.INSTANCE.addView(listFrame, coverLayout);

            // The constructor sizes do not take effect; both sizes are overwritten on the next
            // two lines.
            FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            coverParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            coverParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            coverLayout.setLayoutParams(coverParams);
            // Stored so code outside this builder can reach the cover through getCoverLayout.
            homeUi.setCoverLayout(coverLayout);

            final _RecyclerView recycler = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(listFrame), 0));
            // Must be stored before the next line, because getLayoutManager throws while the field
            // is null. The scroll listener also reads it through homeUi on every scroll.
            homeUi.setLayoutManager(new LinearLayoutManager(ui.getCtx()));
            recycler.setLayoutManager(homeUi.getLayoutManager());
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy)
                {
                    Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                    super.onScrolled(recyclerView, dx, dy);

                    // findLastCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION,
                    // which is -1, when no item is fully visible, for example on an empty list or
                    // when one item is taller than the list. That -1 is passed to the fragment
                    // unchanged, and the fragment is called on every onScrolled callback, however
                    // small the delta.
                    int index = homeUi.getLayoutManager().findLastCompletelyVisibleItemPosition();
                    ((SubCategoryFragment) ownerUi.getOwner()).onPositionChanged(index);
                }

                @Override
                public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState)
                {
                    Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                    super.onScrollStateChanged(recyclerView, newState);
                    recycler.getScrollState();
                }
            });
            // Added after the cover, so within the FrameLayout the list is drawn above the spinner
            // cover.
            AnkoInternals.INSTANCE.addView(listFrame, recycler);
            // Set before the ImpressionTracker below is built, because getRecycler would throw
            // otherwise.
            homeUi.setRecycler(recycler);

            AnkoInternals.INSTANCE.addView(contentLayout, listFrame);
            // As with the cover, the constructor sizes are replaced: the frame fills the column
            // inside the refresher.
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            listParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            listFrame.setLayoutParams(listParams);

            AnkoInternals.INSTANCE.addView(swipeRefresh, contentLayout);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            contentParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            // The content column fills the refresher.
            contentLayout.setLayoutParams(contentParams);

            // 表示されているカテゴリーのインプレッションログ発行用
            ImpressionTracker impressionTracker = new ImpressionTracker(homeUi.getRecycler());
            // The current screen is set on the companion rather than on this tracker, so it applies to
            // all trackers, and the last value set wins.
            ImpressionTracker.helper.setNowScreen(AppResources.INSTANCE.getString(R.string.key_home));
            // The tracker is built and attached only here, and this class keeps no reference to
            // it.
            impressionTracker.attachScrollListener();
        }

        @Override
        public Object invoke(Object p1)
        {
            // Unit is returned to satisfy Function1; configure's work is done entirely through
            // side effects on the views and homeUi.
            configure((SuppressDualSwipeRefresh) p1);
            return Unit.INSTANCE;
        }

        final _LinearLayout refresherParent;
        /**
         * ui supplies the context for the layout manager, and ownerUi supplies the fragment that
         * receives scroll positions.
         */
        final HomeUi homeUi;
        final AnkoContext<? extends SubCategoryFragment> ui;
        final AnkoContext<? extends SubCategoryFragment> ownerUi;
    }
}
