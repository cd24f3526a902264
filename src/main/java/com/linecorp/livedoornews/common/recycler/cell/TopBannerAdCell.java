/*
 * Builds a white list cell that holds one large Ad Manager banner for the top of the
 * recommended-blog screen, and decides when it is requested. createView subscribes to lifecycle
 * events, then nests the frame, linear layout and ad view from createAdView in a root frame,
 * keeping the ad view in adView. When ads are enabled, bindItem resumes that view or, if the
 * top-banner flag kept on RecommendBlogActivity is still false, calls loadAd. loadAd sends
 * adRequest, raises the flag and pads the banner after it loads. If bindItem runs before
 * createView, adView is null and no request is sent.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;
import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.event.EventBus;
import app.event.LifecycleEvent;
import app.event.ProgressEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.main.LivedoorNews;
import com.linecorp.livedoornews.app.recommendblog.RecommendBlogActivity;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TopBannerAdCell implements AnkoComponent<Context> {
	/**
	 * Built once and reused by every loadAd call on this cell.
	 */
	private final AdManagerAdRequest adRequest;
	/**
	 * Holds the lifecycle-event subscription; subscribeEvents creates it when needed and clears it
	 * before adding a new one.
	 */
	private @Nullable CompositeDisposable disposables;
	/**
	 * Null until createAdView runs, so every use checks it first.
	 */
	private @Nullable AdManagerAdView adView;
	/**
	 * Cell height in dp, converted to pixels in createView.
	 */
	private final int height;
	/**
	 * Makes bindItem resume the existing view instead of loading; false from construction.
	 */
	private boolean resumed;

	public TopBannerAdCell(int height) {
		this.height = height;
		this.adRequest = new AdManagerAdRequest.Builder().build();
	}

	/**
	 * Bit 0 of mask selects the default height: mask 1 ignores height and uses the
	 * ad_recommend_blog_banner_top_height resource, while mask 0 keeps the given height. marker is
	 * not read.
	 */
	public TopBannerAdCell(int height, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? AppResources.INSTANCE.getInteger(R.integer.ad_recommend_blog_banner_top_height) : height);
	}

	/**
	 * Builds a frame that wraps a vertical linear layout holding the ad view and a plain View,
	 * attaches the frame to ankoViewManager and returns it. The plain View exists first so that
	 * its context can create the ad view, and it is added after the ad view.
	 */
	private FrameLayout createAdView(ViewManager ankoViewManager) {
		Function1<Context, _FrameLayout> frameFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
		View frameView = frameFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ankoViewManager), 0));
		_FrameLayout uiFrame = (_FrameLayout) frameView;
		Function1<Context, _LinearLayout> linearFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
		View linearView = linearFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(uiFrame), 0));
		LinearLayout linear = (_LinearLayout) linearView;
		Function1<Context, View> viewFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
		View v = viewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linear), 0));
		// Stores the new ad view in the field and adds it as the linear layout's first child in
		// one expression.
		linear.addView(this.adView = new AdManagerAdView(v.getContext()));
		{
			AdManagerAdView sizedView = this.adView;
			if (sizedView != null) {
				// A fixed standard size, unlike a size built from resource integers.
				sizedView.setAdSizes(AdSize.LARGE_BANNER);
			}

			// Only the flavor string decides the unit: "production" picks the recommend-blog top
			// unit, and any other value picks the development banner unit.
			BaseAdView unitView = this.adView;
			if (unitView != null) {
				// non-production flavors always use the development ad unit
				unitView.setAdUnitId(Intrinsics.areEqual("production", AppResources.INSTANCE.getString(R.string.flavor_production)) ? AppResources.INSTANCE.getString(R.string.google_mobile_ads_recommend_blog_top) : AppResources.INSTANCE.getString(R.string.google_mobile_ads_dev_banner));
			}
		}
		AnkoInternals.INSTANCE.addView(linear, v);
		
		{
			// The -2 values are replaced below; these params go to the plain View, not to the ad
			// view.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
			// 393216 = FOCUS_BLOCK_DESCENDANTS
			linear.setDescendantFocusability(393216);
			lp.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
			lp.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
			v.setLayoutParams(lp);
		}
		// Nests the linear layout in the frame with match-parent width and wrap-content height.
		AnkoInternals.INSTANCE.addView(uiFrame, linearView);
		{
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
			lp.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
			lp.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
			linearView.setLayoutParams(lp);
		}
		// Adding to ankoViewManager makes the frame a child of the caller's layout; createView
		// then sets its params.
		AnkoInternals.INSTANCE.addView(ankoViewManager, frameView);
		return (FrameLayout) frameView;
	}

	/**
	 * Clearing first disposes a subscription from an earlier createView call, so repeated calls
	 * keep one live subscription; the set is reused after clear.
	 */
	private void subscribeEvents() {
		if (this.disposables != null) {
			this.disposables.clear();
		}

		if (this.disposables == null) {
			this.disposables = new CompositeDisposable();
		}

		// serialize delivers concurrent posts one at a time, observeOn moves them to the main
		// thread, and doOnError only logs; the error still ends the stream.
		this
			.disposables
			.add(
				EventBus
					.INSTANCE
					.ofType(LifecycleEvent.class)
					.serialize()
					.observeOn(AndroidSchedulers.mainThread())
					.doOnError(e -> logEventBusError(e))
					.subscribe(event -> onLifecycleEvent(event))
			);
	}

	private static void onLifecycleEvent(LifecycleEvent event) {
		// lifecycle events are received but trigger no action
		switch (event.getCycle().ordinal()) {}
	}

	/**
	 * Logs only the message at debug level, so the stack trace is not recorded.
	 */
	private static void logEventBusError(Throwable e) {
		Timber.d("rx event bus error : %s", e.getMessage());
	}
    
    /**
     * The top-banner flag is raised as soon as the request is sent, before onAdLoaded fires, so
     * later bindItem calls on top cells skip loading.
     */
    private void loadAd() {
        AdManagerAdView loadingView = this.adView;
		AdManagerAdRequest request = this.adRequest;
		
        if (loadingView != null) {
            loadingView.loadAd(request);
        }

        BaseAdView listenedView = this.adView;
        if (listenedView != null) {
            listenedView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Uses the field, so the padding goes to whichever view the cell holds when
                    // the load completes.
                    TopBannerAdCell.this.applyAdPadding(TopBannerAdCell.this.adView);
                }
            });
        }

        RecommendBlogActivity.Companion.setTopBannerLoaded(true);
	}

    /**
     * getWidth is in pixels, so the 336 dp limit is converted to pixels: 320 dp gets padding,
     * while 0 (not laid out) or anything above 336 dp gets none. A null view is only logged.
     */
    private void applyAdPadding(AdManagerAdView adView) {
        Object[] sizes = new Object[]{adView != null ? adView.getWidth() : null, adView != null ? adView.getHeight() : null};
		String message = "ArticleUI setAddPadding width: %s height: %s";
		Timber.d(message, sizes);

        // banners that are laid out and at most 336 wide get extra padding
        if ((adView != null ? adView.getWidth() : 0) != 0 && (adView != null ? adView.getWidth() : 0) <= DisplayHelper.converter.toPx(336) && adView != null) {
            // ad_banner_padding is read as dp, converted to pixels, and applied equally on all
            // four sides.
            int padding = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_banner_padding));
            adView.setPadding(padding, padding, padding, padding);
		}
    }

    /**
     * Subscribes to events before building views. It then builds a white root frame, nests the ad
     * frame in it, and attaches the root to ui.
     */
    @NotNull
	@Override
    public FrameLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.getCtx();
        this.subscribeEvents();

        Function1<Context, _FrameLayout> frameFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View rootView = frameFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _FrameLayout uiFrame = (_FrameLayout) rootView;
        org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(uiFrame, R.color.ldnWhite);

        View adContainer = this.createAdView(uiFrame);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // height is taken as dp, so the pixel height grows with screen density.
        lp.height = DisplayHelper.converter.toPx(height);
        adContainer.setLayoutParams(lp);
        lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = 17;
        // Top and bottom margins share one dp resource, converted to pixels.
        lp.topMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_top_middle_banner_margin));
        lp.bottomMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_top_middle_banner_margin));
        adContainer.setLayoutParams(lp);
        AnkoInternals.INSTANCE.addView(ui, rootView);
        return (FrameLayout) rootView;
    }

    /**
     * Acts only when ads are enabled. For example, the first top cell bound while
     * isTopBannerLoaded is false calls loadAd, which sets the flag. A second top cell bound
     * afterwards finds it set and does not load.
     */
    public final void bindItem(@NotNull ProgressEvent.Place item, int position) {
        Intrinsics.checkNotNullParameter(item, "item");
        String message = "AdvertisementForGoogleCellUI item: %s position: %s";
        Object[] args = new Object[]{item, position};
        Timber.d(message, args);
        boolean featureEnabled = LivedoorNews.Companion.isAdEnabled();
		if (featureEnabled) {
            if (this.resumed) {
                BaseAdView resumedView = this.adView;
                if (resumedView != null) {
                    resumedView.resume();
                }
            } else if (!RecommendBlogActivity.Companion.isTopBannerLoaded()) {
                this.loadAd();
            }

		}
	}
}
