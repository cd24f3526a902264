/*
 * Renders one list cell that shows a Google native ad and manages that ad over the cell's life.
 * createView builds the view tree, saves the Anko context and subscribes to the app event bus;
 * bind then either reshows an ad already held or hides the views and starts a new load. The loader
 * callback hands the returned ad to bindNativeAd, which swaps out and destroys the previous ad and
 * fills the text views. A TypeEvent whose type matches the bound item destroys the held ad and
 * hides the views, so the next bind loads a fresh one. Bus subscriptions are active only while the
 * root view is attached to a window.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.event.EventBus;
import app.event.LifecycleEvent;
import app.event.ProgressEvent;
import app.event.TypeEvent;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.PreviewViewsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Google Ad を表示するセルのUIクラス
 *
 */
public final class AdvertisementForGoogleCellUI implements AnkoComponent<Context> {
    /**
     * Holds both bus subscriptions; it is cleared rather than disposed, so the same container can
     * be refilled on each attach.
     */
    @Nullable private CompositeDisposable disposables;
    @Nullable private String adUnitId;
    /**
     * The ad currently shown; it survives rebinds of the cell, and each replacement destroys the
     * previous ad before dropping it.
     */
    @Nullable private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    /**
     * Item passed to the last bind call; a TypeEvent carrying this same type is what discards the
     * ad.
     */
    @Nullable private ProgressEvent.Place currentItem;
    /**
     * Root ad view built in createView; the load callback reads this field only when an ad
     * arrives, so it is never read before the view exists.
     */
    @Nullable private com.google.android.gms.ads.nativead.NativeAdView adView;
    /**
     * Row layout registered as the call-to-action view, so a tap anywhere on the row counts as an
     * ad click.
     */
    @Nullable private android.widget.RelativeLayout contentLayout;
    @Nullable private android.widget.LinearLayout headlineContainer;
    @Nullable private android.widget.TextView headlineText;
    @Nullable private android.widget.LinearLayout sourceContainer;
    @Nullable private android.widget.TextView sourceText;
    @Nullable private com.google.android.gms.ads.nativead.MediaView mediaView;
    /**
     * Set at the start of createView; until then loadAd has no context, builds no loader and
     * silently requests nothing.
     */
    @Nullable private Context uiContext;

    /**
     * Safe to call repeatedly: it clears existing subscriptions first, so calling it from
     * createView and again on every attach leaves exactly two live subscriptions, not duplicates.
     */
    private final void bindEventBus() {
        CompositeDisposable current = this.disposables;
        if (current != null) {
            current.clear();
        }
        if (this.disposables == null) {
            this.disposables =  new CompositeDisposable();
        }

        // Lifecycle events are observed on the main thread; the handler currently takes no action
        // for either ON_RESUME or ON_PAUSE.
        CompositeDisposable lifecycleDisposables = this.disposables;
        if (lifecycleDisposables != null) {
            lifecycleDisposables.add(EventBus.INSTANCE.ofType(LifecycleEvent.class)
                    .serialize()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError((Throwable it) -> AdvertisementForGoogleCellUI.logLifecycleError(it))
                    .subscribe((LifecycleEvent it) -> AdvertisementForGoogleCellUI.onLifecycleEvent(it)));
        }

        // TypeEvents are moved to the main thread because the handler destroys the ad and changes
        // view visibility.
        CompositeDisposable adEventDisposables = this.disposables;
        if (adEventDisposables != null) {
            adEventDisposables.add(EventBus.INSTANCE.ofType(TypeEvent.class)
                    .serialize()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError((Throwable it) -> AdvertisementForGoogleCellUI.logAdEventError(it))
                    .subscribe((TypeEvent it) -> AdvertisementForGoogleCellUI.onAdEventReceived(this, it)));
        }
    }

    /**
     * Only logs; doOnError does not handle the error, so the failure still reaches the subscriber.
     */
    private static void logLifecycleError(Throwable error) {
        Timber.d("rx event bus error : %s", new Object[]{error.getMessage()});
    }

    private static void onLifecycleEvent(LifecycleEvent event) {
        if (event.getCycle() == LifecycleEvent.Kind.ON_RESUME) {
        } else if (event.getCycle() == LifecycleEvent.Kind.ON_PAUSE) {
        }
    }

    private static void logAdEventError(Throwable error) {
        Timber.d("rx event bus error : %s", new Object[]{error.getMessage()});
    }

    /**
     * Static so the lambda passes the cell explicitly; the outcome depends only on the event type
     * and the cell's current item.
     */
    private static void onAdEventReceived(AdvertisementForGoogleCellUI cellUI, TypeEvent event) {
        ProgressEvent.Place type = event.getType();
        // Compared by reference with ==, so only the same object as the bound item matches, not an
        // equal copy.
        if (type == cellUI.currentItem) {
            if (cellUI.nativeAd != null) {
                cellUI.nativeAd.destroy();
            }
            // Clearing the field is what makes the next bind take the load branch instead of
            // reshowing the destroyed ad.
            cellUI.nativeAd = null;
            cellUI.hideAdViews();
        }
    }

    /**
     * Chooses the ad unit by build flavor, then loads immediately, so bind triggers a network
     * request through this method.
     */
    private final void resolveAdUnitId() {
        // The flavor string resource is compared with the literal "production"; any other value
        // selects the development native unit.
        if (Intrinsics.areEqual("production", AppResources.INSTANCE.getString(R.string.flavor_production))) {
            this.adUnitId = AppResources.INSTANCE.getString(R.string.google_mobile_ads_list_4);
        } else {
            this.adUnitId = AppResources.INSTANCE.getString(R.string.google_mobile_ads_dev_native);
        }
        // Copied into a local so the null check and the call see the same value.
        String adUnitId = this.adUnitId;
        if (adUnitId != null) {
            loadAd(adUnitId);
        }
    }

    /**
     * Builds a loader for the given unit id, registers the native-ad callback and the logging
     * listener, then sends one request.
     */
    private final void loadAd(String id) {
        Timber.d("AdvertisementForGoogleCellUI home setId: %s", new Object[]{id});
        com.google.android.gms.ads.AdLoader.Builder builder = null;
        // Without a context from createView the builder stays null, and every later step is
        // skipped by its null check.
        if (this.uiContext != null) {
            builder =  new com.google.android.gms.ads.AdLoader.Builder(this.uiContext, id);
        }

        // 広告がロードが完了したときにコールされるリスナー
        // ロードが完了し広告が返ってきたときにコールされる
        if (builder != null) {
            // The returned ad goes straight to bindNativeAd; the adView field is read at callback
            // time, not when the request is made.
            builder.forNativeAd(nativeAd -> bindNativeAd(nativeAd, this.adView));
        }

        // ロードの失敗をリッスンするためにAdListenerを作成する
        com.google.android.gms.ads.AdLoader adLoader = null;
        if (builder != null) {
            // AdLoadListener only logs clicks, failures and loads; a failed load leaves the views
            // hidden and nativeAd null, so the next bind tries again.
            AdLoader.Builder options = builder.withAdListener(new AdLoadListener());
            if (options != null) {
                adLoader = options.build();
            }
        }

        // 新しい広告リクエストの読み込み
        if (adLoader != null) {
            // An empty request with no targeting or extras is sent.
            AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                    .build();
            adLoader.loadAd(request);
        }
    }

    /**
     * Must run on the thread the loader delivers on, because it touches views directly.
     */
    private final void bindNativeAd(NativeAd newAd, NativeAdView adView) {
        // Destroys the old ad before replacing it so its resources are released; the new ad is
        // then the only one the cell holds.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        nativeAd = newAd;

        // The call-to-action view is set before setNativeAd so the click target is in place when
        // the ad is registered with the view.
        if (adView != null) {
            adView.setCallToActionView(contentLayout);
        }
        if (adView != null) {
            adView.setNativeAd(nativeAd);
        }

        // Fills the text and makes the ad view visible only after the ad is attached to it.
        showAdViews();
    }

    /**
     * Hides the ad view and both containers and empties both texts, so a recycled cell shows no
     * stale ad content while a new ad loads.
     */
    private final void hideAdViews() {
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
        if (headlineContainer != null) {
            headlineContainer.setVisibility(View.INVISIBLE);
        }
        if (headlineText != null) {
            headlineText.setText("");
        }
        if (sourceContainer != null) {
            sourceContainer.setVisibility(View.INVISIBLE);
        }
        if (sourceText != null) {
            sourceText.setVisibility(View.INVISIBLE);
        }
        if (sourceText != null) {
            sourceText.setText("");
        }
    }

    /**
     * String.valueOf turns a missing body or advertiser into the text "null", which bindAdText
     * then filters out. Example: a body of null becomes "null", the headline text is left
     * unchanged, and its container is still shown.
     */
    private final void showAdViews() {
        bindAdText(String.valueOf(this.nativeAd != null ? this.nativeAd.getBody() : null),
                String.valueOf(this.nativeAd != null ? this.nativeAd.getAdvertiser() : null));
        if (mediaView != null) {
            MediaContent mediaContent = this.nativeAd != null ? this.nativeAd.getMediaContent() : null;
            mediaView.setMediaContent(mediaContent);
        }
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each text is written and shown only when it is neither empty nor "null"; the two containers
     * are made visible in every case.
     */
    private final void bindAdText(String head, String source) {
        if (head != null) {
            // The "null" check is required because the caller converts null values to that string
            // with String.valueOf.
            if (!Intrinsics.areEqual(head,"") && !Intrinsics.areEqual(head,"null")) {
                if (headlineText != null) {
                    headlineText.setText(head);
                }
                if (headlineText != null) {
                    headlineText.setVisibility(View.VISIBLE);
                }
            }
        }
        if (headlineContainer != null) {
            headlineContainer.setVisibility(View.VISIBLE);
        }
        if (source != null) {
            if (!Intrinsics.areEqual(source,"") && !Intrinsics.areEqual(source,"null")) {
                if (sourceText != null) {
                    sourceText.setText(source);
                }
                if (sourceText != null) {
                    sourceText.setVisibility(View.VISIBLE);
                }
            }
        }
        if (sourceContainer != null) {
            sourceContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With an ad already held, the cell just shows it again; otherwise it clears the views first
     * and then starts a load, so the old content is hidden until the new ad arrives.
     */
    public final void bind(@NotNull ProgressEvent.Place item, int position) {
        currentItem = item;
        Timber.d("AdvertisementForGoogleOtherListCellUI item: %s position: %s", new Object[] {item, position});
        if (nativeAd != null) {
            showAdViews();
        } else {
            hideAdViews();
            // The item is recorded before any loading starts, so a TypeEvent that arrives during
            // the load is matched against the new item.
            resolveAdUnitId();
        }
    }

    /**
     * Builds a root FrameLayout holding the NativeAdView, which wraps a row of the media view
     * beside a two-line text column, plus a bottom border.
     */
    @Override
    @NotNull
    public FrameLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        // Stored before anything else so that loadAd, reached later through bind, can build its
        // loader.
        this.uiContext = ui.getCtx();
        this.bindEventBus();

        Function1<Context, _FrameLayout> frameLayoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View backgroundView = frameLayoutFactory.invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _FrameLayout frameLayout = (_FrameLayout) backgroundView;

        com.google.android.gms.ads.nativead.NativeAdView unifiedNativeAdView = createNativeAdView(frameLayout, nativeAdView -> {
            // The row background uses a ripple drawable, giving tap feedback on the whole row that
            // also acts as the call-to-action view.
            _RelativeLayout relativeLayout = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(nativeAdView), 0));
            org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(relativeLayout, R.drawable.ripple_bg);

            LinearLayout linearLayout = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(relativeLayout), 0));
            // With a weight sum of 1, the text area's weight of 1 lets it take the full width left
            // over after the fixed-width media view.
            linearLayout.setWeightSum(1.0F);
            linearLayout.setGravity(16);

            // The media view is created empty and added to the row before its layout params are
            // set.
            MediaView adMediaView = mediaViewFor(linearLayout, view -> Unit.INSTANCE);
            LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(-2, -2);
            mediaParams.leftMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_thumbnail_right_margin));
            // The width is converted from 122 display units to pixels and overrides the
            // wrap-content width from the constructor.
            mediaParams.width = DisplayHelper.converter.toPx(122);
            adMediaView.setLayoutParams(mediaParams);
            // Registering the media view with the ad view lets the SDK render the ad's main image
            // or video in it.
            nativeAdView.setMediaView(adMediaView);

            _RelativeLayout textArea = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout), 0));
            _LinearLayout textColumn = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(textArea), 0));

            // Starts invisible; only bindAdText shows it, once an ad has arrived.
            LinearLayout headlineContainer = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(textColumn), 0));
            headlineContainer.setVisibility(View.INVISIBLE);
            TextView headlineText = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(headlineContainer), 0));
            PreviewViewsKt.setPreviewText(headlineText, "headline");
            // The sp value is converted to pixels by DisplayHelper before being passed to
            // setTextSize.
            headlineText.setTextSize(DisplayHelper.converter.toPxSp(15.0F));
            headlineText.setTypeface(Typeface.DEFAULT_BOLD);
            headlineText.setGravity(16);
            headlineText.setEllipsize(TextUtils.TruncateAt.END);
            // The line limit comes from a resource, and END ellipsizing cuts off longer headlines
            // with an ellipsis.
            headlineText.setMaxLines(AppResources.INSTANCE.getInteger(R.integer.ad_title_max_line));
            AnkoInternals.INSTANCE.addView(headlineContainer, headlineText);
            this.headlineText = headlineText;

            AnkoInternals.INSTANCE.addView(textColumn, headlineContainer);
            LinearLayout.LayoutParams headlineParams = new LinearLayout.LayoutParams(-2, -2);
            headlineParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            // With weight 1 in the vertical column, the headline area takes whatever height the
            // fixed-height source row leaves.
            headlineParams.weight = 1.0F;
            headlineParams.topMargin = DisplayHelper.converter.toPx(11);
            headlineParams.rightMargin = DisplayHelper.converter.toPx(8);
            headlineParams.bottomMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_title_margin_bottom));
            headlineContainer.setLayoutParams(headlineParams);
            this.headlineContainer = headlineContainer;

            LinearLayout sourceContainer = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(textColumn), 0));
            // Hidden until an ad is bound, like the headline container.
            sourceContainer.setVisibility(View.INVISIBLE);
            sourceContainer.setGravity(16);

            TextView sourceText = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(sourceContainer), 0));
            sourceText.setVisibility(View.INVISIBLE);
            PreviewViewsKt.setPreviewText(sourceText, "source");
            org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(sourceText, R.color.ldnArticleSource);
            sourceText.setEllipsize(TextUtils.TruncateAt.END);
            // The advertiser name is kept to a single line and ellipsized at the end.
            sourceText.setMaxLines(1);
            sourceText.setTextSize(DisplayHelper.converter.toPxSp(10.0F));
            sourceText.setGravity(16);
            AnkoInternals.INSTANCE.addView(sourceContainer, sourceText);
            LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(-2, -2);
            sourceParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            sourceParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            // Weight 1 lets the source text fill the row and push the ad label to the right edge.
            sourceParams.weight = 1.0F;
            sourceText.setLayoutParams(sourceParams);
            this.sourceText = sourceText;

            // A fixed ad label taken from resources; it is not cleared by hideAdViews but is
            // hidden along with its container.
            TextView labelText = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(sourceContainer), 0));
            labelText.setText(AppResources.INSTANCE.getString(R.string.cell_ad_label));
            org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(labelText, R.color.ldnArticleSource);
            labelText.setTextSize(DisplayHelper.converter.toPxSp(10.0F));
            labelText.setGravity(16);
            AnkoInternals.INSTANCE.addView(sourceContainer, labelText);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
            labelParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            labelParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
            labelParams.leftMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_text_margin_left));
            labelParams.rightMargin = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.ad_text_margin_right));
            labelText.setLayoutParams(labelParams);

            AnkoInternals.INSTANCE.addView(textColumn, sourceContainer);
            LinearLayout.LayoutParams sourceContainerParams = new LinearLayout.LayoutParams(-2, -2);
            sourceContainerParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            // A fixed height of 32 converted to pixels, anchored at the bottom of the column.
            sourceContainerParams.height = DisplayHelper.converter.toPx(32);
            sourceContainerParams.gravity = 80;
            sourceContainerParams.bottomMargin = DisplayHelper.converter.toPx(2);
            sourceContainer.setLayoutParams(sourceContainerParams);
            this.sourceContainer = sourceContainer;

            AnkoInternals.INSTANCE.addView(textArea, textColumn);
            RelativeLayout.LayoutParams textColumnParams = new RelativeLayout.LayoutParams(-2, -2);
            textColumnParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            textColumnParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            // Rule 15 centers the column vertically in the text area and rule 9 aligns it to the
            // parent's left edge.
            textColumnParams.addRule(15);
            textColumnParams.addRule(9);
            textColumnParams.leftMargin = DisplayHelper.converter.toPx(13);
            textColumnParams.rightMargin = DisplayHelper.converter.toPx(8);
            textColumn.setLayoutParams(textColumnParams);

            AnkoInternals.INSTANCE.addView(linearLayout, textArea);
            // Fills the row; weight 1 gives it the width left beside the media view.
            LinearLayout.LayoutParams textAreaParams = new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent());
            textAreaParams.weight = 1.0F;
            textArea.setLayoutParams(textAreaParams);

            AnkoInternals.INSTANCE.addView(relativeLayout, linearLayout);
            RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
            linearLayoutParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            linearLayoutParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            linearLayout.setLayoutParams(linearLayoutParams);

            // bottom border line of the cell
            View borderView = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(relativeLayout), 0));
            org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(borderView, R.color.ldnBorderGray);
            AnkoInternals.INSTANCE.addView(relativeLayout, borderView);
            RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(-2, -2);
            borderParams.addRule(12);
            borderParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
            borderParams.height = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.border_line_height));
            borderView.setLayoutParams(borderParams);

            AnkoInternals.INSTANCE.addView(nativeAdView, relativeLayout);
            // The row height comes from a resource, the same value used for the ad view's height
            // below.
            relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
                    DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.article_row_height))));
            // Kept so bindNativeAd can register this row as the call-to-action view.
            contentLayout = relativeLayout;
            return Unit.INSTANCE;
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // Fixes the cell height even before an ad loads, so hidden content does not collapse the
        // row.
        params.height = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.article_row_height));
        unifiedNativeAdView.setLayoutParams(params);
        adView = unifiedNativeAdView;

        // Ties bus subscriptions to window attachment: they are removed when the view is detached
        // and added again when it is reattached.
        backgroundView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // bindEventBus clears first, so reattaching after createView's own call does not
                // double the subscriptions.
                bindEventBus();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // clear disposes the subscriptions but keeps the container usable for the next
                // attach.
                if (disposables != null) {
                    disposables.clear();
                }
            }
        });
        // The root is added to the Anko context before being returned, as Anko components expect.
        AnkoInternals.INSTANCE.addView(ui, backgroundView);
        return (FrameLayout) backgroundView;
    }

    /**
     * Builds the view with the parent's context, runs the init block, then adds it to the parent,
     * so the view is set up before it is attached.
     */
    private final com.google.android.gms.ads.nativead.MediaView mediaViewFor(android.view.ViewManager manager, Function1<? super MediaView, Unit> init) {
        Context context = AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(manager), 0);
        MediaView view = new MediaView(context);
        init.invoke(view);
        AnkoInternals.INSTANCE.addView(manager, view);
        return view;
    }

    /**
     * Same pattern as mediaViewFor: the init block builds the whole subtree and fills the cell's
     * view fields before the ad view is added to the root.
     */
    private final com.google.android.gms.ads.nativead.NativeAdView createNativeAdView(android.view.ViewManager manager, Function1<? super NativeAdView, Unit> init) {
        Context context = AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(manager), 0);
        NativeAdView view = new NativeAdView(context);
        init.invoke(view);
        AnkoInternals.INSTANCE.addView(manager, view);
        return view;
    }
}
