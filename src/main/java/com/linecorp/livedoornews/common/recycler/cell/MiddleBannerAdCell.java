/*
 * Builds a white list cell that holds one Ad Manager banner for the recommended-blog screen, and
 * decides when that banner is requested. createView subscribes to lifecycle events, then nests the
 * frame, linear layout and ad view from createAdView in a root frame, keeping the ad view in
 * adView. bindItem records the ad type and, when ads are enabled, either resumes that view or
 * calls loadAd. loadAd sends adRequest, raises a loaded flag kept on RecommendBlogActivity that
 * middle cells check before loading, and pads the banner once it loads. If bindItem runs before
 * createView, adView is still null and no request is sent.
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

public final class MiddleBannerAdCell implements AnkoComponent<Context> {

	/**
	 * Built once in the constructor and reused by every loadAd call on this cell.
	 */
	private final AdManagerAdRequest adRequest;
    /**
     * Makes bindItem resume the existing ad view instead of taking the load path; false from
     * construction.
     */
    private boolean resumed;
    /**
     * Holds the lifecycle-event subscription; subscribeEvents creates it when needed and clears it
     * before adding a new one.
     */
    private @Nullable CompositeDisposable disposables;

	/**
	 * Null until createAdView runs, which is why every use checks it first.
	 */
	private @Nullable AdManagerAdView adView;
	
    /**
     * Cell height in dp; createView converts it to pixels for the ad frame.
     */
    private final int height;
    /**
     * Set by bindItem; createAdView reads it when choosing the production ad unit.
     */
    private @NotNull String adType;

    public MiddleBannerAdCell(int height) {
        this.height = height;
        this.adRequest = new AdManagerAdRequest.Builder().build();
        this.adType = "";
    }

    /**
     * Builds a frame that wraps a vertical linear layout holding the ad view and a plain View,
     * attaches the frame to ankoViewManager and returns it. The plain View is created first so
     * that its context can build the AdManagerAdView, and it is then added after the ad view.
     */
    private FrameLayout createAdView(ViewManager ankoViewManager) {
        Function1<Context, _FrameLayout> frameFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View frameView = frameFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ankoViewManager), 0));
        _FrameLayout frame = (_FrameLayout) frameView;
        Function1<Context, _LinearLayout> linearFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        View linearView = linearFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frame), 0));
        LinearLayout linear = (_LinearLayout) linearView;
        Function1<Context, View> viewFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
        View placeholder = viewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linear), 0));
        // The assignment stores the new ad view in the field and adds it as the linear layout's
        // first child in one expression.
        linear.addView(this.adView = new AdManagerAdView(placeholder.getContext()));
        AdManagerAdView sizedView = this.adView;
        if (sizedView != null) {
            // AdSize takes width and height in dp, so the two integer resources are passed without
            // pixel conversion.
            sizedView.setAdSizes(new AdSize(AppResources.INSTANCE.getInteger(R.integer.ad_recommend_blog_banner_middle_width), AppResources.INSTANCE.getInteger(R.integer.ad_recommend_blog_banner_middle_height)));
        }

        // In production, an adType equal to "blog_ad_type_1st" selects the first middle unit and
        // any other string selects the second, using adType as it stands when this runs.
        BaseAdView unitView = this.adView;
        if (unitView != null) {
            // non-production flavors always use the development ad unit
            unitView.setAdUnitId(!Intrinsics.areEqual("production", AppResources.INSTANCE.getString(R.string.flavor_production)) ? AppResources.INSTANCE.getString(R.string.google_mobile_ads_dev_custom_size_banner) : (Intrinsics.areEqual(this.adType, "blog_ad_type_1st") ? AppResources.INSTANCE.getString(R.string.google_mobile_ads_recommend_blog_middle1st) : AppResources.INSTANCE.getString(R.string.google_mobile_ads_recommend_blog_middle2nd)));
        }

        AnkoInternals.INSTANCE.addView(linear, placeholder);
        // The -2 constructor values are replaced just below; these params go to the plain View,
        // not to the ad view.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        // 393216 = FOCUS_BLOCK_DESCENDANTS
        linear.setDescendantFocusability(393216);
        lp.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        lp.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        placeholder.setLayoutParams(lp);
        // Nests the linear layout in the frame with match-parent width and wrap-content height.
        AnkoInternals.INSTANCE.addView(frame, linearView);
        FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(-2, -2);
        frameLp.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        frameLp.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        linearView.setLayoutParams(frameLp);
        // Adding to ankoViewManager makes the frame a child of the caller's layout, so createView
        // only has to set its layout params.
        AnkoInternals.INSTANCE.addView(ankoViewManager, frameView);
        return (FrameLayout) frameView;
    }

	/**
	 * Clearing first disposes any subscription left from an earlier createView call, so repeated
	 * calls keep one live subscription instead of stacking them. The same CompositeDisposable is
	 * reused after clear.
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
     * The activity-wide flag is raised as soon as the request is sent, before onAdLoaded fires.
     * Any later bindItem on a middle cell therefore skips loading.
     */
    private void loadAd() {
        AdManagerAdView loadingView = this.adView;
        if (loadingView != null) {
            loadingView.loadAd(this.adRequest);
        }

        BaseAdView listenedView = this.adView;
        if (listenedView != null) {
            listenedView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Passes the field rather than a captured local, so the padding goes to
                    // whichever view the cell holds when the load completes.
                    MiddleBannerAdCell.this.applyAdPadding(MiddleBannerAdCell.this.adView);
                }
            });
        }

        RecommendBlogActivity.Companion.setMiddleBannerLoaded(true);
    }

    /**
     * getWidth is in pixels, so the 336 dp limit is converted to pixels. A width of 320 dp gets
     * padding; 728 dp or 0 (not laid out yet) gets none. A null view logs two nulls and changes
     * nothing.
     */
    private void applyAdPadding(AdManagerAdView adView) {
        Object[] sizes = new Object[]{adView != null ? adView.getWidth() : null, adView != null ? adView.getHeight() : null};
        Timber.d("ArticleUI setAddPadding width: %s height: %s", sizes);
        // banners that are laid out and at most 336 wide get extra padding
        if ((adView != null ? adView.getWidth() : 0) != 0 && (adView != null ? adView.getWidth() : 0) <= DisplayHelper.converter.toPx(336) && adView != null) {
            // ad_banner_padding is read as dp, converted to pixels, and applied equally to all
            // four sides.
            int padding = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_banner_padding));
            adView.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Subscribes to events before building any views. It then builds a white root frame, nests the
     * ad frame from createAdView in it, and attaches the root to ui.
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

        View v = this.createAdView(uiFrame);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // height is taken as dp, so the same value gives more pixels on denser screens.
        lp.height = DisplayHelper.converter.toPx(height);
        v.setLayoutParams(lp);
        lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = 17;
        // Top and bottom margins share one dp resource, converted to pixels.
        lp.topMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_top_middle_banner_margin));
        lp.bottomMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_top_middle_banner_margin));
        v.setLayoutParams(lp);
        AnkoInternals.INSTANCE.addView(ui, rootView);
        return (FrameLayout) rootView;
    }

    /**
     * Stores adType, then acts only when ads are enabled. For example, the first middle cell bound
     * while isMiddleBannerLoaded is false calls loadAd, which sets the flag. A second middle cell
     * bound afterwards finds the flag set and does not load.
     */
    public final void bindItem(@NotNull ProgressEvent.Place item, int position, @NotNull String adType) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(adType, "adType");
        this.adType = adType;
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
            } else if (!RecommendBlogActivity.Companion.isMiddleBannerLoaded()) {
                this.loadAd();
            }

        }
    }

    /**
     * Bit 0 of mask selects the default height: mask 1 ignores height and uses the
     * ad_recommend_blog_banner_middle_height resource, while mask 0 keeps the given height. marker
     * is not read.
     */
    public MiddleBannerAdCell(int height, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? AppResources.INSTANCE.getInteger(R.integer.ad_recommend_blog_banner_middle_height) : height);
    }
}
