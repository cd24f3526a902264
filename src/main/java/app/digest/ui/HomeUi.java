/*
 * Builds the digest screen's layout with Anko view factories. The layout is a vertical column
 * inside a CoordinatorLayout: a thin band holding two overlaid horizontal progress bars, then a
 * content frame that stacks a hidden empty-state panel under a swipe-refresh layout. createView
 * creates each view, configures it, adds it to its parent and stores it through a setter. The
 * refresh layout's content comes from a RefresherSetup block that createRefresher runs before
 * attaching the refresher, and that block fills lm, recycler and coverLayout on this same object.
 * The getters throw until their setter has run, so callers may read views only after createView
 * returns, and any getter call inside the build must come after the matching setter.
 */
package app.digest.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.DrawableUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the digest screen's view tree and keeps references to the views it creates. Every field
 * stays null until createView runs, and errorText and dogImage have no getter, so they are read
 * through the public fields.
 */
public final class HomeUi implements AnkoComponent<DigestFragment> {

    /**
     * Layout manager of the list, set by RefresherSetup and read on every scroll by
     * LastVisibleTracker to find the last fully visible row.
     */
    public LinearLayoutManager lm;
    /**
     * The list inside the swipe-refresh layout; RefresherSetup stores it and then hands it to an
     * ImpressionTracker.
     */
    public RecyclerView recycler;
    /**
     * Swipe-refresh layout returned by createRefresher; it already holds its cover and list when
     * it is stored here.
     */
    public SuppressDualSwipeRefresh refresher;
    /**
     * Empty-state panel holding the message text and the image; it starts GONE and sits under the
     * refresher in the same frame.
     */
    public RelativeLayout emptyView;
    /**
     * Centred spinner layer inside the refresh layout; the list is drawn over it.
     */
    public LinearLayout coverLayout;
    /**
     * Indeterminate bar in the top band; it starts GONE and is tinted right after it is stored.
     */
    public ProgressBar beforeProgress;
    /**
     * Determinate bar that starts visible and full, drawn above beforeProgress in the same band.
     */
    public ProgressBar levelProgress;
    public TextView errorText;
    public ImageView dogImage;
    /**
     * Root of the tree and the value createView returns; it is stored before any child is built.
     */
    public CoordinatorLayout coordinatorLayout;

    // Creates the refresh layout, lets the setup block fill it and adds it to the manager.
    private SuppressDualSwipeRefresh createRefresher(ViewManager v_t, Function1<? super SuppressDualSwipeRefresh, Unit> controlsManager) {
        // The child is built from the manager's own context; theme id 0 tells wrapContextIfNeeded
        // to add no theme wrapper.
        SuppressDualSwipeRefresh that = new SuppressDualSwipeRefresh((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(v_t), 0));
        // The setup block runs before the view is attached, so the refresher's children and the
        // HomeUi fields the block sets (lm, recycler, coverLayout) all exist by the time the
        // refresher joins the tree and is returned.
        controlsManager.invoke(that);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(v_t, that);
        return that;
    }

    /**
     * Builds the tree bottom-up: a parent is created first, its children are created from its
     * context and added to it, and only then does the parent join its own parent and receive
     * layout params of that parent's type. The AnkoContext's owner is the fragment that the scroll
     * listener later calls. The finished coordinator is registered as the context's view and also
     * returned. A second call builds a new tree and overwrites every stored field.
     */
    @NotNull
    public CoordinatorLayout createView(@NotNull AnkoContext<? extends DigestFragment> ui) {
        View primaryView;
        CoordinatorLayout _coordinatorLayout;
        View primaryView1;
        LinearLayout _linearLayout;
        View primaryView2;
        _FrameLayout _frameLayout;
        View primaryView3;
        ProgressBar _progressBar;
        View primaryView4;
        ProgressBar _progressBar1;
        View primaryView6;
        _FrameLayout _frameLayout_1;
        View primaryView7;
        _RelativeLayout _relativeLayout;
        View primaryView8;
        _FrameLayout _frameLayout_2;
        View primaryView9;
        _LinearLayout _linearLayout_1;
        View primaryView10;
        TextView _textView;
        View primaryView11;
        ImageView _imageView;

        // Throws at once if ui is null, before any view is made.
        Intrinsics.checkNotNullParameter(ui, "ui");
        // The root comes from the design-library factory, which is why the cast to Anko's
        // _CoordinatorLayout holds; every later child is built from a context derived from it.
        primaryView = (View) org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(ui), 0));
        _coordinatorLayout = (_CoordinatorLayout) primaryView;
        setCoordinatorLayout(_coordinatorLayout);
        // Vertical column with the progress band on top and the content frame below it.
        primaryView1 = (View) $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_coordinatorLayout), 0));
        _linearLayout = (_LinearLayout) primaryView1;
        _linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Band frame that overlays the two progress bars; its height comes from the
        // progress_bar_height resource once it is added to the column.
        primaryView2 = (View) $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_linearLayout), 0));
        _frameLayout = (_FrameLayout) primaryView2;
        primaryView3 = (View) org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_frameLayout), 0));
        _progressBar = (ProgressBar) primaryView3;
        // Indeterminate and GONE, so it takes no space and animates only after some caller makes
        // it visible.
        _progressBar.setIndeterminate(true);
        _progressBar.setVisibility(View.GONE);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_frameLayout, _progressBar);
        // Fills the band except for top and bottom margins, each read from resources as a dp
        // integer and converted to pixels.
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent());
        lp2.topMargin = DisplayHelper.Companion.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
        lp2.bottomMargin = DisplayHelper.Companion.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
        _progressBar.setLayoutParams(lp2);
        // Must come before the tint call below, because getBeforeProgress throws while the field
        // is still null.
        setBeforeProgress(_progressBar);
        // Tints the indeterminate drawable, because that drawable is what an indeterminate bar
        // draws, not its progress drawable.
        DrawableUtils.INSTANCE.setTint(
                getBeforeProgress().getIndeterminateDrawable(),
                AppResources.INSTANCE.getColor(R.color.progressColor)
        );
        // Added to the same frame after beforeProgress, so it is drawn on top of it whenever both
        // are visible.
        primaryView4 = (View) org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_frameLayout), 0));
        _progressBar1 = (ProgressBar) primaryView4;
        _progressBar1.setVisibility(View.VISIBLE);
        // With max 100 and progress 100 the bar starts full; a caller that later sets progress to
        // 40 would show 40 percent of the custom drawable.
        _progressBar1.setMax(100);
        _progressBar1.setProgress(100);
        _progressBar1.setProgressDrawable(
            AppResources.INSTANCE.getDrawable(
                ui.getCtx(),
                R.drawable.custom_progress
            )
        );
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_frameLayout, _progressBar1);
        _progressBar1.setLayoutParams(
            new FrameLayout.LayoutParams(
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()
            )
        );
        setLevelProgress(_progressBar1);
        // The band is added to the column before the content frame, so it sits above it.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_linearLayout, _frameLayout);
        ((FrameLayout)  _frameLayout).setLayoutParams(
            new LinearLayout.LayoutParams(
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                DisplayHelper.Companion.dpToPx(AppResources.INSTANCE.getInteger(R.integer.progress_bar_height))
            )
        );
        // Content frame below the band; it receives the empty-state panel first and the refresher
        // second, so the refresher is drawn over the panel.
        primaryView6 = (View) $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_linearLayout), 0));
        _frameLayout_1 = (_FrameLayout) primaryView6;
        primaryView7 = (View) $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_frameLayout_1), 0));
        _relativeLayout = (_RelativeLayout) primaryView7;
        // The empty-state panel starts hidden; inside it, a frame centres a column of message and
        // image.
        _relativeLayout.setVisibility(View.GONE);
        primaryView8 = (View) $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_relativeLayout), 0));
        _frameLayout_2 = (_FrameLayout) primaryView8;
        // Column that stacks the message above the image; it is centred in its frame by the
        // gravity it gets when added.
        primaryView9 = (View) $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_frameLayout_2), 0));
        _linearLayout_1 = (_LinearLayout) primaryView9;
        _linearLayout_1.setOrientation(LinearLayout.VERTICAL);
        primaryView10 = (View) org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_linearLayout_1), 0));
        _textView = (TextView) primaryView10;
        _textView.setId(androidx.media.R.id.text);
        _textView.setTextSize(DisplayHelper.Companion.scaledTextSize(14f));
        Sdk27PropertiesKt.setTextResource(_textView, R.string.error_nothing_digest);
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(_textView, R.color.colorMorePaleText);
        // Adds dpToPx(10) pixels between lines, while the multiplier 1 keeps the normal line
        // height; the text is centred inside a full-width view.
        _textView.setLineSpacing(DisplayHelper.Companion.dpToPx(10), 1f);
        _textView.setGravity(Gravity.CENTER);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_linearLayout_1, _textView);
        TextView textView = _textView;

        // Full width and wrapped height, centred horizontally within the column.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent());
        layoutParams.gravity =  Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams);
        setErrorText(_textView);
        primaryView11 = (View) org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke((Context) org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(_linearLayout_1), 0));
        _imageView = (ImageView) primaryView11;
        // Drawn at 90 percent of its size on both axes; scaling changes only drawing, so the
        // laid-out box keeps its full size.
        _imageView.setScaleX(0.9f);
        _imageView.setScaleY(0.9f);
        // A top padding of 80 raw pixels, not dp, separates the image from the message above it.
        _imageView.setPadding(0, 80, 0, 0);
        Sdk27PropertiesKt.setImageResource(_imageView, R.drawable.dog_sleep);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_linearLayout_1, _imageView);
        ImageView imageView = _imageView;
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent());
        layoutParams1.gravity =  Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(layoutParams1);
        setDogImage(_imageView);
        // The column joins its frame only after both children are in it, with wrap-content size
        // and centre gravity so it sits in the middle of the frame.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_frameLayout_2, primaryView9);
        ((LinearLayout) primaryView9).setLayoutParams(
            new FrameLayout.LayoutParams(
                org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent(),
                 Gravity.CENTER
            )
        );
        // The inner frame fills the relative layout in both directions.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_relativeLayout, primaryView8);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()
        );
        _relativeLayout.setGravity(Gravity.CENTER);
        ((FrameLayout)  primaryView8).setLayoutParams(layoutParams2);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_frameLayout_1, primaryView7);
        // The panel spans the content frame's width but wraps its height.
        _relativeLayout.setLayoutParams(
            new FrameLayout.LayoutParams(
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent()
            )
        );
        setEmptyView(_relativeLayout);
        // ui is passed twice: RefresherSetup uses one copy for the layout manager's context and
        // the other as the scroll listener's owner source. createRefresher adds the refresher to
        // _frameLayout_1 itself, so no separate addView follows here.
        SuppressDualSwipeRefresh refresher_t = createRefresher(_frameLayout_1, new RefresherSetup(_frameLayout_1, this, ui, ui));
        setRefresher(refresher_t);
        // The content frame joins the column only after both of its children are in place.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_linearLayout, primaryView6);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(_coordinatorLayout, primaryView1);
        // Wrap-content size plus ScrollingViewBehavior, which lays the column out relative to an
        // AppBarLayout sibling if the coordinator has one.
        CoordinatorLayout.LayoutParams layoutParams3 = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams3.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        primaryView1.setLayoutParams(layoutParams3);
        // Registers the root as the AnkoContext's view; the same coordinator is then returned.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(ui, primaryView);

        return _coordinatorLayout;
    }

    /**
     * Throws UninitializedPropertyAccessException until RefresherSetup has stored the list; every
     * getter below follows this pattern.
     */
    @NotNull
    public final RecyclerView getRecycler() {
        RecyclerView recycler = this.recycler;
        if (recycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recycler");
            // Never reached, because the call above always throws; it only ends the branch for the
            // compiler.
            throw null;
        }
        return recycler;
    }

    /**
     * Rejects null, so this setter never stores null in the field.
     */
    public final void setRecycler(@NotNull RecyclerView recycler) {
        Intrinsics.checkNotNullParameter(recycler, "<set-?>");
        this.recycler = recycler;
    }

    /**
     * Throws until RefresherSetup stores the manager; LastVisibleTracker calls this on each
     * scroll.
     */
    @NotNull
    public final LinearLayoutManager getLm() {
        LinearLayoutManager lm = this.lm;
        if (lm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lm");
            throw null;
        }
        return lm;
    }

    public final void setLm(@NotNull LinearLayoutManager lm) {
        Intrinsics.checkNotNullParameter(lm, "<set-?>");
        this.lm = lm;
    }

    /**
     * Available only after the refresher's setup block has run inside createRefresher.
     */
    @NotNull
    public final LinearLayout getCoverLayout() {
        LinearLayout coverLayout = this.coverLayout;
        if (coverLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coverLayout");
            throw null;
        }
        return coverLayout;
    }

    public final void setCoverLayout(@NotNull LinearLayout coverLayout) {
        Intrinsics.checkNotNullParameter(coverLayout, "<set-?>");
        this.coverLayout = coverLayout;
    }

    /**
     * Throws if read before createView stores the bar; createView itself reads it only after the
     * setter.
     */
    @NotNull
    public final ProgressBar getBeforeProgress() {
        ProgressBar beforeProgress = this.beforeProgress;
        if (beforeProgress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("beforeProgress");
            throw null;
        }
        return beforeProgress;
    }

    public final void setBeforeProgress(@NotNull ProgressBar beforeProgress) {
        Intrinsics.checkNotNullParameter(beforeProgress, "<set-?>");
        this.beforeProgress = beforeProgress;
    }

    /**
     * Returns the full, custom-drawn bar placed above beforeProgress.
     */
    @NotNull
    public final ProgressBar getLevelProgress() {
        ProgressBar levelProgress = this.levelProgress;
        if (levelProgress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("levelProgress");
            throw null;
        }
        return levelProgress;
    }

    public final void setLevelProgress(@NotNull ProgressBar levelProgress) {
        Intrinsics.checkNotNullParameter(levelProgress, "<set-?>");
        this.levelProgress = levelProgress;
    }

    /**
     * Throws until createView stores the refresher returned by createRefresher.
     */
    @NotNull
    public final SuppressDualSwipeRefresh getRefresher() {
        SuppressDualSwipeRefresh refresher = this.refresher;
        if (refresher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresher");
            throw null;
        }
        return refresher;
    }

    public final void setRefresher(@NotNull SuppressDualSwipeRefresh refresher) {
        Intrinsics.checkNotNullParameter(refresher, "<set-?>");
        this.refresher = refresher;
    }

    /**
     * Returns the panel that starts GONE; showing it reveals it under the refresher.
     */
    @NotNull
    public final RelativeLayout getEmptyView() {
        RelativeLayout emptyView = this.emptyView;
        if (emptyView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyView");
            throw null;
        }
        return emptyView;
    }

    public final void setEmptyView(@NotNull RelativeLayout emptyView) {
        Intrinsics.checkNotNullParameter(emptyView, "<set-?>");
        this.emptyView = emptyView;
    }

    /**
     * Rejects null; createView calls it with the empty-state message view.
     */
    public final void setErrorText(@NotNull TextView errorText) {
        Intrinsics.checkNotNullParameter(errorText, "<set-?>");
        this.errorText = errorText;
    }

    /**
     * Rejects null; createView calls it with the scaled empty-state image.
     */
    public final void setDogImage(@NotNull ImageView dogImage) {
        Intrinsics.checkNotNullParameter(dogImage, "<set-?>");
        this.dogImage = dogImage;
    }

    /**
     * Throws until createView has run; after that it returns the same root that createView
     * returned.
     */
    @NotNull
    public final CoordinatorLayout getCoordinatorLayout() {
        CoordinatorLayout coordinatorLayout = this.coordinatorLayout;
        if (coordinatorLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coordinatorLayout");
            throw null;
        }
        return coordinatorLayout;
    }

    public final void setCoordinatorLayout(@NotNull CoordinatorLayout coordinatorLayout) {
        Intrinsics.checkNotNullParameter(coordinatorLayout, "<set-?>");
        this.coordinatorLayout = coordinatorLayout;
    }

}
