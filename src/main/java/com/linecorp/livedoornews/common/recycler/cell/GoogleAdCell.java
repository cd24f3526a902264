/*
 * Builds a list-row view that holds one Google native ad and manages that ad's life for the row.
 * createView builds the NativeAdView layout and keeps its headline, source and root views in
 * fields. bind then either shows a cached NativeAd again or hides the texts, picks an ad unit for
 * the Place and starts an asynchronous load; when the ad arrives, bindNativeAd stores it, destroys
 * any previous one and shows its body and advertiser texts. Event-bus subscriptions live in one
 * CompositeDisposable that is cleared on detach and rebuilt on attach, and a TypeEvent whose type
 * equals the bound Place destroys the ad so the next bind loads a new one. createView must run
 * before bind, because the loader needs the context it stores.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import io.reactivex.android.schedulers.AndroidSchedulers;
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
import app.event.ProgressEvent.Place;
import app.event.TypeEvent;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.PreviewViewsKt;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class GoogleAdCell implements AnkoComponent<Context> {
	/**
	 * Set in createView from the Anko context; loadNativeAd makes no request while it is null.
	 */
	private Context context;
	private NativeAdView adView;
	private RelativeLayout rootLayout;
	private MediaView mediaView;
	private TextView headlineView;
	private TextView sourceTextView;
	private LinearLayout headlineLayout;
	private LinearLayout sourceLayout;
	private String adUnitId;
	/**
	 * The ad currently shown; bind reuses it while it is non-null, and it is destroyed whenever it
	 * is replaced or dropped by a matching TypeEvent.
	 */
	private NativeAd nativeAd;
	/**
	 * Place from the last bind; it selects the ad unit and is compared with incoming TypeEvent
	 * types.
	 */
	private ProgressEvent.Place currentItem;
	/**
	 * Holds both event-bus subscriptions; subscribeToEvents creates it lazily, and detach clears
	 * it rather than disposing it, so the same container can be reused on the next attach.
	 */
	private CompositeDisposable disposables;

	/**
	 * NativeAdView をつくる
	 */
	@NotNull
	private NativeAdView createNativeAdView(ViewManager $this$adNativeAdView, Function1<? super NativeAdView, Unit> init) {
		AnkoInternals internals = AnkoInternals.INSTANCE;
		Context mediaView = internals.wrapContextIfNeeded(internals.getContext($this$adNativeAdView), 0);
		NativeAdView mediaView1 = new NativeAdView(mediaView);
		// init runs before the view is added to its parent, so the whole ad layout is built inside
		// the NativeAdView first.
		init.invoke(mediaView1);
		internals.addView($this$adNativeAdView, mediaView1);
		return mediaView1;
	}

	/**
	 * mediaView をつくる
	 */
	private MediaView createMediaView(ViewManager $this$mediaView, Function1<? super MediaView, Unit> init) {
		AnkoInternals internals = AnkoInternals.INSTANCE;
		Context mediaView = internals.wrapContextIfNeeded(internals.getContext($this$mediaView), 0);
		MediaView mediaView1 = new MediaView(mediaView);
		init.invoke(mediaView1);
		internals.addView($this$mediaView, mediaView1);
		return mediaView1;
	}

	/**
	 * google ad 用のレイアウトをつくってかえす。
	 */
	@NotNull
	@Override
	public FrameLayout createView(@NotNull AnkoContext<? extends Context> ui) {
		// The context must be captured before any bind, because loadNativeAd builds its AdLoader
		// from it.
		context = ui.getCtx();
		subscribeToEvents();

		FrameLayout invoke = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));

		// Builds the content inside the NativeAdView: a ripple-background RelativeLayout holds a
		// horizontal row and a bottom border line. The row holds the 122dp media view and a text
		// column, with a headline box above a 32dp source row.
		final class NativeAdLayout extends Lambda implements Function1 {
			NativeAdLayout() {
				super(1);
			}

			@Override
			public Object invoke(Object o) {
				invokeLayout((NativeAdView) o);
				return Unit.INSTANCE;
			}

			public final void invokeLayout(@NotNull NativeAdView nativeAdView) {
				AnkoInternals internals = AnkoInternals.INSTANCE;
				View invoke = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(nativeAdView), 0));
				_RelativeLayout root = (_RelativeLayout) invoke;

				org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(
						root, R.drawable.ripple_bg);
				View linearLayout = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(
						root), 0));
				_LinearLayout row = (_LinearLayout) linearLayout;

				// weightSum 1 together with the text area's weight 1 gives the text area all the
				// width left after the fixed 122dp media view; gravity 16 is
				// Gravity.CENTER_VERTICAL.
				row.setWeightSum(1.0F);
				row.setGravity(16);
				MediaView media = createMediaView(row,
						MediaViewConfigurator.instance);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
				lp.leftMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.ad_thumbnail_right_margin));
				lp.width = DisplayHelper.converter.dpToPx(122);
				media.setLayoutParams(lp);

				// Registers the media view with the NativeAdView so the ad SDK can render the ad's
				// media into it.
				nativeAdView.setMediaView(media);

				View relativeLayoutParent = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(
						row), 0));
				_RelativeLayout textArea = (_RelativeLayout) relativeLayoutParent;
				View verticalLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(
						textArea), 0));
				_LinearLayout column = (_LinearLayout) verticalLayout;
				View relativeLayout1 = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(column), 0));
				_LinearLayout headlineBox = (_LinearLayout) relativeLayout1;

				// Starts INVISIBLE (4) so an empty cell shows no headline until showAdTexts runs;
				// INVISIBLE keeps the space, so the row does not reflow.
				headlineBox.setVisibility(4);

				View headlineContainer = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(headlineBox), 0));
				TextView textView=(TextView) headlineContainer;
				PreviewViewsKt.setPreviewText(textView, "headline");
				textView.setTextSize(DisplayHelper.converter.scaleTextSize(15.0F));
				textView.setTypeface(Typeface.DEFAULT_BOLD);
				textView.setGravity(16);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setMaxLines(AppResources.INSTANCE.getInteger(R.integer.ad_title_max_line));
				internals.addView(headlineBox, headlineContainer);
				// References are kept in fields so hideAdViews and showAdTexts can update these
				// views after layout.
				headlineView = textView;
				internals.addView(column, relativeLayout1);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2);
				lp1.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
				// In the vertical column, a wrap-content height with weight 1 lets the headline
				// box take all the height left above the fixed 32dp source row.
				lp1.weight = 1.0F;
				lp1.topMargin = DisplayHelper.converter.dpToPx(11);
				lp1.rightMargin = DisplayHelper.converter.dpToPx(8);
				lp1.bottomMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.ad_title_margin_bottom));
				relativeLayout1.setLayoutParams(lp1);

				headlineLayout = (LinearLayout) relativeLayout1;

				// get source text container
				View sourceContainer = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(column), 0));
				_LinearLayout sourceBox = (_LinearLayout) sourceContainer;

				// The source row and its text start INVISIBLE like the headline; showAdTexts
				// reveals them.
				sourceBox.setVisibility(4);
				sourceBox.setGravity(16);
				View textViewSource = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(
						sourceBox), 0));
				TextView textViewAttribution = (TextView) textViewSource;

				textViewAttribution.setVisibility(4);
				PreviewViewsKt.setPreviewText(textViewAttribution, "source");
				org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textViewAttribution,
						R.color.ldnArticleSource);
				textViewAttribution.setEllipsize(TextUtils.TruncateAt.END);
				textViewAttribution.setMaxLines(1);
				textViewAttribution.setTextSize(DisplayHelper.converter.scaleTextSize(10.0F));
				textViewAttribution.setGravity(16);

				internals.addView(sourceBox, textViewSource);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
				lp2.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
				lp2.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
				lp2.weight = 1.0F;
				textViewAttribution.setLayoutParams(lp2);
				sourceTextView = textViewAttribution;
				View textView2 = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(sourceBox), 0));
				TextView textViewAd = (TextView) textView2;
				// This ad label is never hidden on its own; hideAdViews hides it only by hiding
				// its parent source row.
				textViewAd.setText(AppResources.INSTANCE.getString(R.string.cell_ad_label));
				org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textViewAd, R.color.ldnArticleSource);
				textViewAd.setTextSize(DisplayHelper.converter.scaleTextSize(10.0F));
				textViewAd.setGravity(16);
				internals.addView(sourceBox, textView2);
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-2, -2);
				lp3.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
				lp3.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
				lp3.leftMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.ad_text_margin_left));
				lp3.rightMargin = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.ad_text_margin_right));
				textViewAd.setLayoutParams(lp3);

				internals.addView(column, sourceContainer);

				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-2, -2);
				lp4.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
				lp4.height = DisplayHelper.converter.dpToPx(32);
				// Gravity 80 is Gravity.BOTTOM, which pins the source row to the bottom of the
				// column.
				lp4.gravity = 80;
				lp4.bottomMargin = DisplayHelper.converter.dpToPx(2);
				((LinearLayout) sourceContainer).setLayoutParams(lp4);

				sourceLayout = (LinearLayout) sourceContainer;

				internals.addView(textArea, verticalLayout);
				RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(-2, -2);
				lp6.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
				lp6.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
				// Rules 15 and 9 are CENTER_VERTICAL and ALIGN_PARENT_LEFT.
				lp6.addRule(15);
				lp6.addRule(9);
				lp6.leftMargin = DisplayHelper.converter.dpToPx(13);
				lp6.rightMargin = DisplayHelper.converter.dpToPx(8);
				((LinearLayout) verticalLayout).setLayoutParams(lp6);

				internals.addView(row, relativeLayoutParent);
				LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
						org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent());
				lp7.weight = 1.0F;
				((RelativeLayout) relativeLayoutParent).setLayoutParams(lp7);

				internals.addView(root, linearLayout);
				RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-2, -2);
				lp8.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
				lp8.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
				((LinearLayout) linearLayout).setLayoutParams(lp8);

				// bottom border line
				View bottomLine = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(root), 0));
				org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(bottomLine, R.color.ldnBorderGray);
				internals.addView(root, bottomLine);
				RelativeLayout.LayoutParams lpLine = new RelativeLayout.LayoutParams(-2, -2);
				// Rule 12 is ALIGN_PARENT_BOTTOM, so the border line sits on the row's bottom
				// edge, with a height of border_line_height dp.
				lpLine.addRule(12);
				lpLine.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
				lpLine.height = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.border_line_height));
				bottomLine.setLayoutParams(lpLine);

				internals.addView(nativeAdView, invoke);

				RelativeLayout rootView = (RelativeLayout) invoke;
				FrameLayout.LayoutParams lp9 = new FrameLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(),
						DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.article_row_height)));
				rootView.setLayoutParams(lp9);

				// bindNativeAd later makes rootLayout the call-to-action view, so a tap anywhere
				// on the row counts as an ad click.
				rootLayout = rootView;
			}
		}

		// The height uses the same article_row_height dp as the inner root, so the outer view and
		// its content are the same size.
		NativeAdView adNativeAdView = createNativeAdView(invoke, new NativeAdLayout());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
		lp.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
		lp.height = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.article_row_height));
		adNativeAdView.setLayoutParams(lp);

		adView = adNativeAdView;
		// Subscriptions follow attachment: they are cleared when the row leaves the window and
		// recreated when it returns, so a detached row ignores event-bus events.
		invoke.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				subscribeToEvents();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (disposables != null) {
					disposables.clear();
				}
			}
		});
		AnkoInternals.INSTANCE.addView(ui, invoke);
		return invoke;
	}

	private final void subscribeToEvents() {
		// Clearing first means repeated calls, from createView and from every attach, leave one
		// subscription per event type instead of stacking duplicates.
		CompositeDisposable previous = disposables;
		if (previous != null) {
			previous.clear();
		}
		if (disposables == null) {
			disposables = new CompositeDisposable();
		}

		CompositeDisposable forLifecycle = disposables;
		if (forLifecycle != null) {
			forLifecycle.add(EventBus.INSTANCE.ofType(LifecycleEvent.class).serialize()
					.observeOn(AndroidSchedulers.mainThread())
					.doOnError((Throwable e) -> {
						Timber.d("rx event bus error : %s", e.getMessage());
					})
					.subscribe((LifecycleEvent data) -> {
						// 라이프사이클 변화에는 아무것도 하지 않는다
						if (data.getCycle()==LifecycleEvent.Kind.ON_RESUME){
						}else if (data.getCycle()==LifecycleEvent.Kind.ON_PAUSE){
						}
					})
			);
		}

		CompositeDisposable forType = disposables;
		if (forType != null) {
			// serialize lets the bus be emitted from several threads, and observeOn moves handling
			// to the main thread because the handler changes views.
			forType.add(EventBus.INSTANCE.ofType(TypeEvent.class).serialize()
					.observeOn(AndroidSchedulers.mainThread())
					.doOnError((Throwable e) -> {
						Timber.d("rx event bus error : %s", e.getMessage());
					})
					.subscribe((TypeEvent data) -> {
						// Only a TypeEvent whose type is the same reference as the Place this row
						// was last bound to drops the ad.
						Place current = this.currentItem;
						if (current != null && current == data.getType()) {
							NativeAd dropped = this.nativeAd;
							if (dropped != null) {
								dropped.destroy();
							}
							// With nativeAd null, the next bind hides the views and requests a
							// fresh ad.
							this.nativeAd=null;
							this.hideAdViews();
						}
					}));
		}
	}

	/**
	 * ad unit id를 선택한다
	 */
	private final void chooseAdUnit(Place item) {
		AppResources appResources = AppResources.INSTANCE;
		// Compares the literal "production" with the flavor_production string resource. On a
		// match, HOME_SPECIAL gets the home keyword unit and every other Place gets the list unit;
		// otherwise the dev native unit is used.
		if (Intrinsics.areEqual("production",appResources.getString(R.string.flavor_production))) {
			adUnitId=appResources.getString(item == Place.HOME_SPECIAL ?
					R.string.google_mobile_ads_home_keyword :
					R.string.google_mobile_ads_list_1);
		} else {
			adUnitId=appResources.getString(R.string.google_mobile_ads_dev_native);
		}

		if (adUnitId != null) {
			loadNativeAd(adUnitId);
		}
	}

	/**
	 * google ads api를 호출한다
	 */
	private void loadNativeAd(String adKey) {
		Timber.d("AdvertisementForGoogleCellUI home setId: %s", adKey);
		Context currentContext = context;
		AdLoader.Builder builder;
		// Without a context, no builder, loader or request is created, so a bind before createView
		// loads nothing.
		if (currentContext != null) {
			builder = new AdLoader.Builder(currentContext, adKey);
		} else {
			builder = null;
		}
		if (builder != null) {
			// The SDK calls this when a native ad arrives, and it is handed to bindNativeAd with
			// the adView built in createView.
			builder.forNativeAd((unifiedNativeAd) -> {
				onNativeAdLoaded(unifiedNativeAd);
			});
		}
		AdLoader loader = null;
		if (builder != null) {
			// GoogleAdListener only logs, so a failed load leaves the views hidden as bind left
			// them.
			AdLoader.Builder withListener = builder.withAdListener(new GoogleAdListener());
			if (withListener != null) {
				loader = withListener.build();
			}
		}
		if (loader != null) {
			// The request carries no targeting, only the ad unit chosen by chooseAdUnit.
			AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
			AdManagerAdRequest request = requestBuilder.build();
			loader.loadAd(request);
		}
	}

	private void onNativeAdLoaded(NativeAd unifiedNativeAd) {
		bindNativeAd(unifiedNativeAd, adView);
	}

	private void bindNativeAd(NativeAd nativeAd, NativeAdView nativeAdView) {
		// Destroying the old ad before replacing it releases its resources, so the cell holds at
		// most one NativeAd at a time.
		NativeAd previous = this.nativeAd;
		if (previous != null) {
			previous.destroy();
		}

		this.nativeAd = nativeAd;
		if (nativeAdView!=null) {
			nativeAdView.setCallToActionView(this.rootLayout);
		}
		if (nativeAdView!=null) {
			nativeAdView.setNativeAd(nativeAd);
		}
		showAdContent();
	}

	/**
	 * 그냥 감춤
	 */
	private final void hideAdViews() {
		// Uses INVISIBLE (4) rather than GONE so the row keeps its height. The texts are also
		// emptied, so old ad text is not shown when showAdTexts makes the boxes visible again
		// without new text.
		FrameLayout adContainer = adView;
		if (adContainer != null) {
			adContainer.setVisibility(4);
		}

		LinearLayout headlineContainer = headlineLayout;
		if (headlineContainer != null) {
			headlineContainer.setVisibility(4);
		}

		TextView headline = headlineView;
		if (headline != null) {
			headline.setText("");
		}

		LinearLayout sourceContainer = sourceLayout;
		if (sourceContainer != null) {
			sourceContainer.setVisibility(4);
		}

		TextView source = sourceTextView;
		if (source != null) {
			source.setVisibility(4);
		}

		TextView sourceText = sourceTextView;
		if (sourceText != null) {
			sourceText.setText("");
		}
	}

	/**
	 * ad content를 보여주는데 필요한 view를 보이게 하는 부분이다 늘 다 하고 마지막에 보여주는게 포인트다
	 */
	private void showAdContent() {
		NativeAd current = this.nativeAd;
		// String.valueOf turns a missing body into the four-letter string "null", which is why
		// showAdTexts rejects "null" as well as empty text. For example, an ad with no advertiser
		// leaves the source text unset but still shows the source row with the ad label.
		String body = String.valueOf(current != null ? current.getBody() : null);
		NativeAd currentForAdvertiser = this.nativeAd;
		showAdTexts(body, String.valueOf(currentForAdvertiser != null ? currentForAdvertiser.getAdvertiser() : null));

		MediaView media = mediaView;
		if (media != null) {
			NativeAd currentForMedia = this.nativeAd;
			media.setMediaContent(currentForMedia != null ? currentForMedia.getMediaContent() : null);
		}

		FrameLayout adContainer = adView;
		if (adContainer != null) {
			adContainer.setVisibility(0);
		}
	}

	/**
	 * 텍스트 관련한 내용을 처리한다.
	 */
	private void showAdTexts(String title, String source) {
		// A rejected title skips only the text update; the headline box is still made visible
		// below and shows whatever text is left, which is empty after hideAdViews.
		if (title != null && !Intrinsics.areEqual(title, "") && !Intrinsics.areEqual(title, "null")) {
			TextView headline = headlineView;
			if (headline != null) {
				headline.setText(title);
			}

			TextView headlineShown = headlineView;
			if (headlineShown != null) {
				headlineShown.setVisibility(0);
			}
		}

		LinearLayout headlineContainer = headlineLayout;
		if (headlineContainer != null) {
			headlineContainer.setVisibility(0);
		}

		if (source != null && !Intrinsics.areEqual(source, "") && !Intrinsics.areEqual(source, "null")) {
			TextView sourceText = sourceTextView;
			if (sourceText != null) {
				sourceText.setText(source);
			}

			TextView sourceShown = sourceTextView;
			if (sourceShown != null) {
				sourceShown.setVisibility(0);
			}
		}

		LinearLayout sourceContainer = sourceLayout;
		if (sourceContainer != null) {
			sourceContainer.setVisibility(0);
		}
	}

	/**
	 * A cached ad is shown again without a new request. Otherwise the row is hidden and a load for
	 * item's ad unit starts, and the row appears later when the ad arrives. position is only
	 * logged.
	 */
	public final void bind(@NotNull Place item, int position) {
		this.currentItem = item;

		Timber.d("AdvertisementForGoogleCellUI item: %s position: %s", item, position);

		if (this.nativeAd != null) {
			this.showAdContent();
		} else {
			this.hideAdViews();
			this.chooseAdUnit(item);

			Timber.d("AdvertisementForGoogleCellUI home call google ad");
		}
	}

}
