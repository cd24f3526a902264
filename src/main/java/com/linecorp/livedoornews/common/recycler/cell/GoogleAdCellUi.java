/*
 * Builds a recycler cell holding a single Google Ad Manager large-banner view and drives its
 * loading. createView subscribes to lifecycle events on the app's event bus, then uses Anko
 * factories to build a frame that contains a vertical layout holding the AdManagerAdView. The ad
 * view is kept in a field for later calls. On each bind, bindAd does nothing when ads are disabled
 * app-wide, resumes the existing view when the resumed flag is set, and otherwise requests an ad
 * only while HomeFragment's shared adRequested flag is false. When an ad finishes loading, its
 * listener pads the view according to its measured width.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.event.EventBus;
import app.event.LifecycleEvent;
import app.event.ProgressEvent;
import app.news.ui.screen.home.top.HomeFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.main.LivedoorNews;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public final class GoogleAdCellUi implements AnkoComponent<Context> {

    /**
     * Height in dp of the ad container; createView converts it to pixels with dpToPx.
     */
    private final int bannerHeight;
    /**
     * Set in createAdLayout and null until createView runs, so loadAd and bindAd null-check it
     * before use.
     */
    @Nullable
    private AdManagerAdView adView;
    /**
     * Holds the lifecycle-event subscription; it is created lazily and cleared before each
     * resubscribe.
     */
    @Nullable
    private CompositeDisposable disposables;
    /**
     * One request built in the constructor with nothing added to the builder, reused by every
     * loadAd call.
     */
    private final AdManagerAdRequest adRequest;
    /**
     * When true, bindAd resumes the existing ad view instead of requesting a new ad.
     */
    private boolean resumed;

    public GoogleAdCellUi(int bannerHeight) {
        this.bannerHeight = bannerHeight;

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        this.adRequest = builder.build();
    }

    /**
     * Default-argument entry point: when bit 0 of mask is set the banner height becomes 100,
     * otherwise the given value is used; marker only distinguishes the signature.
     */
    public /* synthetic */ GoogleAdCellUi(int bannerHeight, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 100 : bannerHeight);
    }

    private final FrameLayout createAdLayout(ViewManager viewManager) {
        // Each child is created from its parent's context through an Anko factory and attached to
        // that parent later with addView.
        View adView = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(viewManager), 0));
        FrameLayout frameLayout = (FrameLayout) adView;

        View adLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));
        LinearLayout linearLayout = (LinearLayout) adLayout;

        // This plain view supplies the context for the ad view and is added to the vertical layout
        // after the ad.
        View view = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout), 0));

        Context context = view.getContext();
        // Stored in the field first so loadAd, bindAd and the load listener can reach the same
        // view later.
        this.adView = new AdManagerAdView(context);
        linearLayout.addView(this.adView);

        AdManagerAdView adManagerView = this.adView;
        if (adManagerView != null) {
            adManagerView.setAdSizes(AdSize.LARGE_BANNER);

            BaseAdView baseAdView = this.adView;
            if (baseAdView != null) {
                // Picks the production ad unit only when the flavor_production string resource
                // equals "production"; any other value selects the dev banner unit.
                baseAdView.setAdUnitId(AppResources.INSTANCE.getString(
                        Intrinsics.areEqual("production", AppResources.INSTANCE.getString(R.string.flavor_production))
                        ? R.string.google_mobile_ads_both_stories_bottom_banner
                        : R.string.google_mobile_ads_dev_banner));
            }

        }

        AnkoInternals.INSTANCE.addView(linearLayout, view);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); // Width , height
        // No descendant of the vertical layout, the ad view included, can receive focus.
        linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // These values replace the wrap-content pair passed to the constructor: full width,
        // wrapped height.
        layoutParams.width = CustomLayoutPropertiesKt.getMatchParent();
        layoutParams.height = CustomLayoutPropertiesKt.getWrapContent();

        view.setLayoutParams(layoutParams);

        AnkoInternals.INSTANCE.addView(frameLayout, adLayout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); // Width , height
        params.width = CustomLayoutPropertiesKt.getMatchParent();
        params.height = CustomLayoutPropertiesKt.getWrapContent();

        ((LinearLayout) adLayout).setLayoutParams(params);

        // Attaches the outer frame to the caller's view manager, which is the root frame when
        // called from createView.
        AnkoInternals.INSTANCE.addView(viewManager, adView);

        return (FrameLayout) adView;
    }

    private final void subscribeLifecycle() {
        // Clearing first disposes any earlier subscription, so calling createView again leaves one
        // subscriber on the bus; the composite itself is reused.
        CompositeDisposable existing = this.disposables;
        if (existing != null) {
            existing.clear();
        }
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable();
        }

        CompositeDisposable composite = this.disposables;
        if (composite != null) {
            // serialize orders emissions from the bus, events are delivered on the main thread,
            // and doOnError logs failures through Timber.
            composite.add(EventBus.INSTANCE.ofType(LifecycleEvent.class).serialize()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> logEventBusError(e))
                    .subscribe(event -> handleLifecycleEvent(event)));
        }
    }

    private static final void handleLifecycleEvent(LifecycleEvent it) {
        LifecycleEvent.Kind cycle;
        if (it.getCycle() != LifecycleEvent.Kind.ON_RESUME) {
            it.getCycle();
            cycle = LifecycleEvent.Kind.ON_PAUSE;
        }
    }


    /**
     * Logs only the message at debug level, without the stack trace.
     */
    private static final void logEventBusError(Throwable it) {
        Timber.d("rx event bus error : %s", it.getMessage());
    }

    private final void loadAd() {
        // The request is sent before the listener is attached; the listener reads the adView field
        // when the load completes and only adjusts padding.
        AdManagerAdView adManagerAdView = this.adView;
        if (adManagerAdView != null) {
            adManagerAdView.loadAd(this.adRequest);
        }

        AdManagerAdView listenedView = this.adView;
        if (listenedView != null) {
            listenedView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    GoogleAdCellUi.this.setAdPadding(adView);
                }
            });
        }

        // Sets the shared flag, so later bindAd calls on any cell skip loadAd while it stays true.
        HomeFragment.Companion companion = HomeFragment.Companion;
        companion.setAdRequested(true);
    }

    /**
     * Pads only a measured ad. Width 0 is skipped, and widths up to 336 dp get equal padding on
     * all four sides, from a dp resource converted to px. Wider ads keep their current padding.
     */
    private final void setAdPadding(AdManagerAdView adView) {
        Timber.d("ArticleUI setAddPadding width: %s height: %s", adView != null ? Integer.valueOf(adView.getWidth()) : null, adView != null ? Integer.valueOf(adView.getHeight()) : null);

        // A width of 0 means the view has not been measured, so no padding is applied.
        if ((adView != null ? adView.getWidth() : 0) != 0) {
            if ((adView != null ? adView.getWidth() : 0) <= DisplayHelper.converter.dpToPx(336)) {
                if (adView != null) {
                    int padding = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.ad_banner_padding));
                    adView.setPadding(padding, padding, padding, padding);
                }
            }
        }
    }

    @Override
    @NotNull
    public FrameLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        ui.getCtx();
        // Subscribes before any view exists; the lifecycle handler never touches adView.
        subscribeLifecycle();

        View frameLayout = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        FrameLayout rootLayout = (FrameLayout) frameLayout;

        // createAdLayout attaches its frame to rootLayout and also sets the adView field.
        FrameLayout adLayout = createAdLayout(rootLayout);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); // Width , height
        layoutParams.width = CustomLayoutPropertiesKt.getMatchParent();
        layoutParams.height = DisplayHelper.converter.dpToPx(this.bannerHeight);
        adLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); // Width , height
        // The params applied last replace the earlier ones, so the ad frame ends up wrap-content
        // and centered in the root; gravity 17 is Gravity.CENTER.
        centerParams.gravity = 17;
        adLayout.setLayoutParams(centerParams);

        AnkoInternals.INSTANCE.addView(ui, frameLayout);
        return (FrameLayout) frameLayout;
    }


    public final void bindAd(@NotNull ProgressEvent.Place place, int position, @NotNull String adPos) {
        Timber.d("AdvertisementForGoogleCellUI item: %s position: %s", place, position);

        // When ads are disabled app-wide, nothing is loaded or resumed.
        if (!LivedoorNews.Companion.isAdEnabled()) {
            return;
        }

        if (this.resumed) {
            BaseAdView baseAdView = this.adView;
            if (baseAdView != null) {
                baseAdView.resume();
            }
        } else {
            HomeFragment.Companion companion = HomeFragment.Companion;
            // Loads only while no cell has requested an ad yet; loadAd sets this flag to true.
            if (!companion.isAdRequested()) {
                loadAd();
            }
        }
    }
}
