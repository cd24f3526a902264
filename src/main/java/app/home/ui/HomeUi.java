/*
 * Builds the home list screen's view tree in code with Anko and keeps handles to its key views in
 * public fields for the owning RecommendBlogFragment. createView builds a coordinator root holding
 * a vertical column. The column has a fixed-height strip of two stacked horizontal progress bars
 * above a frame that layers a hidden empty-state panel under a swipe-to-refresh container. The
 * nested RefresherSetup fills that container with a centred loading cover and the RecyclerView,
 * and hooks a scroll listener that reports the last fully visible item back to the fragment. The
 * fields are only filled once createView has run.
 */
package app.home.ui;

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
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker;
import com.linecorp.livedoornews.common.view.suppressdual.SuppressDualSwipeRefresh;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.DrawableUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.design._CoordinatorLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;
import org.jetbrains.annotations.NotNull;

/**
 * Each createView call overwrites every stored view handle, so the fields refer to the most
 * recently built tree.
 */
public final class HomeUi implements AnkoComponent<RecommendBlogFragment> {

    /**
     * These public view handles are written by createView and RefresherSetup. emptyLayout,
     * dogImage and messageView can only be read through the fields, since they have setters but no
     * getters.
     */
    public SuppressDualSwipeRefresh refresher;
    public RecyclerView recycler;
    public ProgressBar beforeProgress;
    public ProgressBar levelProgress;
    public LinearLayout coverLayout;
    /**
     * Holds the RelativeLayout wrapper of the empty-state panel, not the inner vertical column
     * that createView also calls emptyLayout locally. Changing this view's visibility shows or
     * hides the message and image together.
     */
    public RelativeLayout emptyLayout;
    public ImageView dogImage;
    public TextView messageView;
    /**
     * The RecyclerView and ScrollListener share this manager. setUpRefresher stores it here before
     * handing it to the recycler, so the listener queries the same instance that lays out the
     * list.
     */
    public LinearLayoutManager lm;

    public final void setRefresher(@NotNull SuppressDualSwipeRefresh refresher) {
        this.refresher = refresher;
    }

    public final void setRecycler(@NotNull RecyclerView recyclerView) {
        this.recycler = recyclerView;
    }

    public final void setLayoutManager(@NotNull LinearLayoutManager layoutManager) {
        this.lm = layoutManager;
    }

    public final void setBeforeProgress(@NotNull ProgressBar beforeProgress) {
        this.beforeProgress = beforeProgress;
    }

    public final void setLevelProgress(@NotNull ProgressBar levelProgress) {
        this.levelProgress = levelProgress;
    }

    public final void setCoverLayout(@NotNull LinearLayout coverLayout) {
        this.coverLayout = coverLayout;
    }

    public final void setEmptyLayout(@NotNull RelativeLayout relativeLayout) {
        this.emptyLayout = relativeLayout;
    }

    public final void setDogImage(@NotNull ImageView dogImage) {
        this.dogImage = dogImage;
    }

    public final void setMessageView(@NotNull TextView messageView) {
        this.messageView = messageView;
    }

    /**
     * Like the other getters, this returns the field as it stands, which holds a view only after
     * createView has populated it.
     */
    @NotNull
    public final ProgressBar getBeforeProgress() {
        return beforeProgress;
    }

    @NotNull
    public final LinearLayout getCoverLayout() {
        return coverLayout;
    }

    @NotNull
    public final ProgressBar getLevelProgress() {
        return levelProgress;
    }

    @NotNull
    public final LinearLayoutManager getLayoutManager() {
        return lm;
    }

    @NotNull
    public final RecyclerView getRecycler() {
        return recycler;
    }

    @NotNull
    public final SuppressDualSwipeRefresh getRefresher() {
        return refresher;
    }

    /**
     * Builds the custom view in Anko's style. It creates the refresher with the parent's context,
     * where theme 0 requests no extra theme wrapper. It then runs init so colours and children are
     * in place, and only then attaches the view to ctx. Because init runs before addView, the
     * whole subtree is complete before the refresher joins its parent.
     */
    private SuppressDualSwipeRefresh createRefresher(ViewManager ctx,
                                                     Function1<? super SuppressDualSwipeRefresh, Unit> init) {
        AnkoInternals internals = AnkoInternals.INSTANCE;
        Context context = internals.wrapContextIfNeeded(internals.getContext(ctx), 0);
        SuppressDualSwipeRefresh res = new SuppressDualSwipeRefresh(context);
        init.invoke(res);
        AnkoInternals.INSTANCE.addView(ctx, res);
        return res;
    }

    @NotNull
    @Override
    public CoordinatorLayout createView(@NotNull AnkoContext<? extends RecommendBlogFragment> ui) {
        // This is the root of the tree. Its context comes from the AnkoContext, and every view
        // below takes its context from its parent in the same way.
        _CoordinatorLayout frameLayout = org.jetbrains.anko.design.$$Anko$Factories$DesignViewGroup.INSTANCE.getCOORDINATOR_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _LinearLayout linearLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));
        // The column is vertical so the progress strip sits above the content frame fl.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A FrameLayout places its children at the same spot, so both progress bars added here
        // overlap within one fixed-height strip.
        _FrameLayout progressLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout), 0));

        //背景プログレス
        ProgressBar firstProgress = (ProgressBar) org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(progressLayout), 0));
        ProgressBar firstProgressBar = firstProgress;
        // The bar starts hidden while indeterminate, so nothing animates until its visibility is
        // changed.
        firstProgressBar.setIndeterminate(true);
        firstProgressBar.setVisibility(View.GONE);
        AnkoInternals.INSTANCE.addView(progressLayout, firstProgress);
        // The bar fills the strip, and then its top and bottom margins are read from integer
        // resources in dp and converted to pixels. This makes the bar vertically shorter than the
        // strip.
        FrameLayout.LayoutParams firstProgressParams = new FrameLayout.LayoutParams(
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent());
        firstProgressParams.topMargin = DisplayHelper.converter.dpToPx(
                AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_top));
        firstProgressParams.bottomMargin = DisplayHelper.converter.dpToPx(
                AppResources.INSTANCE.getInteger(R.integer.progress_bar_margin_bottom));
        firstProgress
                .setLayoutParams(firstProgressParams);
        // The bar must be stored before tinting, because the tint call reads it back through
        // getBeforeProgress.
        setBeforeProgress(firstProgress);

        // Only the indeterminate drawable is tinted, which is the one drawn while
        // setIndeterminate(true) is in effect.
        DrawableUtils.INSTANCE.applyTint(getBeforeProgress().getIndeterminateDrawable(),
                AppResources.INSTANCE.getColor(R.color.progressColor));

        //前景プログレス
        ProgressBar secondProgress = (ProgressBar) org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getHORIZONTAL_PROGRESS_BAR()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(progressLayout), 0));
        ProgressBar secondProgressBar = secondProgress;
        // This bar is added after the first one, so the FrameLayout draws it on top. Max 100 with
        // progress 100 starts it completely filled; a later setProgress(40) would fill 40 percent
        // of its width.
        secondProgressBar.setVisibility(View.VISIBLE);
        secondProgressBar.setMax(100);
        secondProgressBar.setProgress(100);
        // The custom drawable replaces the default determinate look and is loaded with the
        // AnkoContext's context.
        secondProgressBar.setProgressDrawable(
                AppResources.INSTANCE.getDrawable(
                        ui.getCtx(), R.drawable.custom_progress));
        (AnkoInternals.INSTANCE).addView(progressLayout, secondProgress);

        secondProgress.setLayoutParams(
                new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                        org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent())
        );
        setLevelProgress(secondProgress);

        // The strip matches the column's width, and its height is the progress_bar_height resource
        // in dp converted to pixels.
        AnkoInternals.INSTANCE.addView(linearLayout, progressLayout);
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                        DisplayHelper.converter.dpToPx(
                                AppResources.INSTANCE.getInteger(R.integer.progress_bar_height)))
        );
        // The content frame's first child is the empty-state panel and its second is the
        // refresher, so the refresher is drawn over the panel.
        _FrameLayout fl = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout), 0));

        _RelativeLayout rl = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(fl), 0));
        // The empty-state panel starts GONE, so it takes no space until it is shown.
        rl.setVisibility(View.GONE);
        _FrameLayout fl2 = (_FrameLayout) org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(rl), 0));
        _LinearLayout newsLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT()
                .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(fl2), 0));
        // This alias of newsLayout is the vertical column holding the message and image. It is not
        // the field of the same name.
        _LinearLayout emptyLayout = newsLayout;
        emptyLayout.setOrientation(LinearLayout.VERTICAL);

        TextView message = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(emptyLayout), 0));
        TextView messageText = (message);
        messageText.setId(androidx.media.R.id.text);
        messageText.setTextSize(DisplayHelper.converter.toTextSize(14f));
        Sdk27PropertiesKt.setTextResource(messageText, R.string.error_nothing_digest);
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(messageText, R.color.colorMorePaleText);
        // The first argument adds a fixed number of pixels (10 dp converted) between lines. The
        // multiplier 1.0 keeps the normal line height, so spacing grows only by that fixed amount.
        messageText.setLineSpacing(
                DisplayHelper.converter.dpToPx(10),
                1.0f);
        messageText.setGravity(Gravity.CENTER);
        AnkoInternals.INSTANCE.addView((_LinearLayout) emptyLayout, (messageText));
        TextView messageText2 = messageText;
        // The message is full width with centred gravity, and is added before the image so it
        // appears above it in the column.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent());
        messageParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageText2.setLayoutParams(messageParams);
        setMessageView(messageText2);

        ImageView dog = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(emptyLayout), 0));
        ImageView dogView = (dog);
        // Scaling to 0.9 only shrinks how the image is drawn; its measured size and layout slot
        // stay full size. The 80 top padding is in raw pixels rather than dp, so the gap changes
        // with screen density.
        dogView.setScaleX(.9f);
        dogView.setScaleY(.9f);
        dogView.setPadding(0, 80, 0, 0);
        Sdk27PropertiesKt.setImageResource(dogView, R.drawable.dog_sleep);
        AnkoInternals.INSTANCE.addView(emptyLayout, (dogView));
        LinearLayout.LayoutParams dogParams = new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent());
        dogParams.gravity = Gravity.CENTER_HORIZONTAL;
        dogView.setLayoutParams(dogParams);
        setDogImage(dogView);
        (AnkoInternals.INSTANCE).addView(fl2, (emptyLayout));
        // The column wraps its content and is centred inside fl2.
        FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent());
        emptyParams.gravity = Gravity.CENTER;
        emptyLayout.setLayoutParams(emptyParams);
        (AnkoInternals.INSTANCE).addView(rl, (fl2));
        RelativeLayout.LayoutParams fl2Params = new RelativeLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent());
        // fl2 fills rl, and rl's own gravity is set to centre.
        rl.setGravity(Gravity.CENTER);
        fl2.setLayoutParams(fl2Params);
        (AnkoInternals.INSTANCE).addView(fl, (rl));
        // rl spans fl's width but wraps its height. When shown, it therefore occupies only the
        // column's height at the top of fl.
        rl.setLayoutParams(new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent()));
        // Storing the RelativeLayout lets callers show or hide the whole panel with one view.
        setEmptyLayout(rl);

        // ui is passed twice. RefresherSetup uses one copy for the layout manager's context and
        // the other for the scroll listener.
        Function1<SuppressDualSwipeRefresh, Unit> refresherSetup = new RefresherSetup(fl, this, ui, ui);
        // The setup runs before the refresher is added to fl, so the recycler, cover and listener
        // already exist once the refresher is attached.
        SuppressDualSwipeRefresh refresher = createRefresher(fl, refresherSetup);
        this.setRefresher(refresher);
        (AnkoInternals.INSTANCE).addView((_LinearLayout) linearLayout, (fl));
        FrameLayout frameLayout2 = fl;
        (AnkoInternals.INSTANCE).addView((org.jetbrains.anko.design._CoordinatorLayout) frameLayout, (linearLayout));
        _LinearLayout linearLayout2 = linearLayout;
        // ScrollingViewBehavior lets the CoordinatorLayout place this column beneath, and offset
        // it with, an AppBarLayout sibling in the same coordinator.
        CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coordinatorParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        linearLayout2.setLayoutParams(coordinatorParams);
        (AnkoInternals.INSTANCE).addView(ui, (View) frameLayout);
        return (CoordinatorLayout) frameLayout;
    }

    /**
     * This Kotlin Function1 fills a newly created refresher, and super(1) declares its arity of
     * one. It writes coverLayout, lm and recycler back into homeUi.
     */
    final class RefresherSetup extends Lambda implements Function1 {
        final AnkoContext<? extends RecommendBlogFragment> scrollUi;
        final _FrameLayout parentLayout;
        final AnkoContext<? extends RecommendBlogFragment> ui;
        final HomeUi homeUi;

        @Override
        public Object invoke(Object o) {
            // Function1 is implemented raw, so the argument is cast; anything other than a
            // SuppressDualSwipeRefresh throws ClassCastException. Unit is returned because Kotlin
            // function types expect it.
            setUpRefresher((SuppressDualSwipeRefresh) o);

            return Unit.INSTANCE;
        }

        RefresherSetup(_FrameLayout parentLayout,
                       HomeUi homeUi,
                       AnkoContext<? extends RecommendBlogFragment> ui,
                       AnkoContext<? extends RecommendBlogFragment> uiAutoDispose) {
            super(1);
            this.parentLayout = parentLayout;
            this.homeUi = homeUi;
            this.ui = ui;
            this.scrollUi = uiAutoDispose;
        }

        /**
         * Gives the refresher a single child: a vertical column whose inner frame overlaps the
         * loading cover and the list.
         */
        public final void setUpRefresher(@NotNull SuppressDualSwipeRefresh swipeRefresh) {
            swipeRefresh.setColorSchemeColors(
                    AppResources.INSTANCE.getColor(R.color.ldnBlue));
            HomeUi homeUi = this.homeUi;
            AnkoContext<? extends RecommendBlogFragment> ui = this.ui;
            AnkoContext<? extends RecommendBlogFragment> scrollUi = this.scrollUi;
            _LinearLayout linearLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(swipeRefresh), 0));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            _FrameLayout frameLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout), 0));
            _FrameLayout frameLayout2 = frameLayout;
            // A centred column holds an indeterminate spinner and fills the frame. It lies beneath
            // the RecyclerView, which is added after it.
            _LinearLayout coverLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout2), 0));
            coverLayout.setGravity(Gravity.CENTER);
            ProgressBar progressView = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getPROGRESS_BAR()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(coverLayout), 0));
            AnkoInternals.INSTANCE.addView(coverLayout, progressView);
            (AnkoInternals.INSTANCE).addView(frameLayout2, coverLayout);
            LinearLayout linearLayout2 = coverLayout;
            linearLayout2.setLayoutParams(new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                    org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
            homeUi.setCoverLayout(linearLayout2);

            _RecyclerView recyclerView = org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW()
                    .invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout2), 0));
            _RecyclerView verticalRV = recyclerView;
            // The manager is stored on homeUi first and then read back, so the field and the
            // recycler hold one instance.
            homeUi.setLayoutManager(new LinearLayoutManager(ui.getCtx()));
            verticalRV.setLayoutManager(homeUi.getLayoutManager());
            // The listener reads homeUi's layout manager on every scroll, which is why the manager
            // must be set before the listener is added.
            RecyclerView.OnScrollListener onScrollListener = new ScrollListener(homeUi, scrollUi);
            verticalRV.addOnScrollListener(onScrollListener);
            (AnkoInternals.INSTANCE).addView(frameLayout2, (View) recyclerView);
            _RecyclerView verticalRecyclerView2 = verticalRV;
            // Must precede the tracker below, which reads the recycler through getRecycler.
            homeUi.setRecycler(verticalRecyclerView2);
            AnkoInternals.INSTANCE.addView(linearLayout, frameLayout2);
            _FrameLayout frameLayout3 = frameLayout2;
            frameLayout3.setLayoutParams(new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                    org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
            AnkoInternals.INSTANCE.addView(swipeRefresh, linearLayout);
            _LinearLayout linearLayout3 = linearLayout;
            linearLayout3.setLayoutParams(new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                    org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent()));
            // The screen key is set on ImpressionTracker.helper before the tracker's scroll
            // listener is attached.
            ImpressionTracker impressionTracker = new ImpressionTracker(homeUi.getRecycler());
            ImpressionTracker.helper.setNowScreen(
                    AppResources.INSTANCE.getString(R.string.key_home));
            impressionTracker.attachScrollListener();
        }

        /**
         * Forwards the list position to the owning fragment on every scroll callback.
         */
        public final class ScrollListener extends RecyclerView.OnScrollListener {
            final HomeUi homeUi;
            final AnkoContext<? extends RecommendBlogFragment> ui;

            ScrollListener(HomeUi homeUi, AnkoContext<? extends RecommendBlogFragment> uiAutoDispose) {
                this.homeUi = homeUi;
                this.ui = uiAutoDispose;
            }


            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also calls this with dx and dy of 0 when the visible range changes
                // after a layout pass, so the position is reported even without user scrolling.
                super.onScrolled(recyclerView, dx, dy);
                // This yields RecyclerView.NO_POSITION (-1) when no item is fully visible, and
                // that value is forwarded unchanged. For example, rows 3 to 8 on screen with row 8
                // cut off gives 7.
                int lastItemPosition = homeUi.getLayoutManager()
                        .findLastCompletelyVisibleItemPosition();
                // getOwner returns the fragment that the AnkoContext was created for.
                ui.getOwner().onPositionChanged(lastItemPosition);
            }
        }
    }
}
