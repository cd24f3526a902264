/*
 * Builds one list row that shows a Google native ad and keeps loaded ads in static slots on
 * HomeFragment, TopicsKeywordFragment and CategoryFragment, so rows bound later can reuse them.
 * createView builds the NativeAdView layout, stores the views the other methods write to, and
 * subscribes to event-bus events that empty the slot. bind reads the slot chosen by Place and
 * AdType, then either shows that ad or hides the row and requests one. A loaded ad goes through
 * populateNativeAdView, which writes it back to the slot and shows it. AdLoaderHelper fills the
 * same slots ahead of time.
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

import app.event.ProgressEvent.Place;
import app.event.EventBus;
import app.event.LifecycleEvent;
import app.event.TypeEvent;
import app.category.CategoryFragment;
import app.news.ui.screen.home.top.HomeFragment;
import app.news.home.list.TopicsKeywordFragment;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.common.recycler.cell.GoogleNativeAdCell.AdLoaderHelper.AdType;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.linecorp.livedoornews.utils.PreviewViewsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Google AdMob ネイティブ広告セル
 */
public final class GoogleNativeAdCell implements AnkoComponent<Context> {


    /**
     * Shared preloader; its loadAds writes into the same static slots that getCurrentNativeAd
     * reads, so a row bound afterwards finds an ad without sending its own request.
     */
    @NotNull
    public static final GoogleNativeAdCell.AdLoaderHelper helper = new GoogleNativeAdCell.AdLoaderHelper();
    /**
     * Always holds three ids, filled once by the static block: index 0 becomes homeAdUnitId, 1
     * middleAdUnitId and 2 lastAdUnitId.
     */
    @NotNull
    private static final List<String> adUnitIds;
    @NotNull
    private static final String homeAdUnitId;
    @NotNull
    private static final String middleAdUnitId;
    @NotNull
    private static final String lastAdUnitId;
    /**
     * Set by createView; loadAd sends nothing while this is still null.
     */
    @Nullable
    private Context context;


    @Nullable
    private MediaView mediaView;
    /**
     * Written by the layout builder through setHeadlineView; setHeadline and hideAdViews skip it
     * while it is null.
     */
    @Nullable
    private TextView headlineView;
    /**
     * The whole ad row, stored by the layout builder and registered as the call-to-action view in
     * both bind and populateNativeAdView.
     */
    @Nullable
    private RelativeLayout rootLayout;
    /**
     * Assigned only after createNativeAdView returns, so it stays null during the layout builder's
     * run.
     */
    @Nullable
    private NativeAdView nativeAdView;
    /**
     * Header row holding the headline and the ad label; shown by setHeadline and hidden by
     * hideAdViews.
     */
    @Nullable
    private LinearLayout headerLayout;

    /**
     * Ad currently shown by this row; the same object may also sit in a static slot, and
     * populateNativeAdView destroys it when a newer ad replaces it.
     */
    @Nullable
    private NativeAd nativeAd;

    /**
     * Chosen from adType each time selectAdUnitId runs.
     */
    @Nullable
    private String adUnitId;

    /**
     * Holds the two event-bus subscriptions; cleared when the row detaches from its window and
     * refilled when it attaches again.
     */
    @Nullable
    private CompositeDisposable adLoaderDisposables;


    /**
     * Place from the latest bind, used as the key for every slot write; while it is null, loaded
     * ads are shown but not stored in a slot.
     */
    @Nullable
    private Place callFrom;
    /**
     * Picks both the slot (MIDDLE reads and writes the second slot) and the ad unit that a request
     * uses.
     */
    @NotNull
    private final AdType adType;

    /**
     * Only compared with the large-size string resource to choose the row height.
     */
    @NotNull
    private final String cellSizeType;

    /**
     * Only compared with the large-image string resource to choose the media view size.
     */
    @NotNull
    private final String imageSizeType;

    /**
     * Reuses an ad already cached for this place and slot; otherwise hides the row and starts a
     * request. createView must have run first, or there is no view or context.
     */
    public final void bind(@NotNull Place item, int position) {
        Intrinsics.checkNotNullParameter(item, "item");
        this.callFrom = item;
        Timber.d("AdGoogleCellHomeTopicUI item: %s position: %s", new Object[]{item, position});
        // The slot depends on both item and adType, so two cells with the same Place but different
        // AdType never share an ad.
        nativeAd = getCurrentNativeAd(item);


        if (nativeAd != null) {
            Timber.d("AdGoogleCellHomeTopicUI forUnifiedNativeAd startGoogleAd: %s", String.valueOf(nativeAd != null ? nativeAd.getHeadline() : null));
            NativeAdView nativeContentAdView = this.nativeAdView;
            if (nativeContentAdView != null) {
                // The whole row is the click target; rootLayout is set while createView builds the
                // layout.
                nativeContentAdView.setCallToActionView(this.rootLayout);
            }
            NativeAdView nativeContentAdView1 = this.nativeAdView;
            if (nativeContentAdView1 != null) {
                // Registering the ad with the view lets the SDK handle clicks and rendering for
                // the row set as call-to-action just above.
                nativeContentAdView1.setNativeAd(this.nativeAd);
            }
            showAdViews();

        } else {
            // Hiding first clears text from an earlier ad, so the row shows nothing until the
            // request answers.
            hideAdViews();
            selectAdUnitId();
            Timber.d("AdGoogleCellHomeTopicUI home call google ad");
        }
    }

    private final void showAdViews() {
        NativeAd nativeAd3 = this.nativeAd;
        // String.valueOf turns a missing headline into the text "null", which setHeadline then
        // ignores.
        setHeadline(String.valueOf(nativeAd3 != null ? nativeAd3.getHeadline() : null));
        MediaView mediaView = this.mediaView;
        if (mediaView != null) {
            NativeAd nativeAd2 = this.nativeAd;
            mediaView.setMediaContent(nativeAd2 != null ? nativeAd2.getMediaContent() : null);
        }
        NativeAdView nativeContentAdView = this.nativeAdView;
        if (nativeContentAdView != null) {
            nativeContentAdView.setVisibility(View.VISIBLE);
        }
    }

    private final void setHeadline(String str) {
        Timber.d("AdGoogleCellHomeTopicUI setText titleStr: %s", new Object[]{str});
        // Empty text, null or the literal "null" leaves the headline as it was; the header row is
        // still made visible below.
        if (!(str == null || Intrinsics.areEqual(str, "") || Intrinsics.areEqual(str, "null"))) {
            TextView textView = this.headlineView;
            if (textView != null) {
                textView.setText(str);
            }
            TextView textView2 = this.headlineView;
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
        }
        LinearLayout linearLayout = this.headerLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space, so the list does not shift when the ad
     * arrives.
     */
    private void hideAdViews() {
        NativeAdView nativeContentAdView = this.nativeAdView;
        if (nativeContentAdView != null) {
            nativeContentAdView.setVisibility(View.INVISIBLE);
        }

        LinearLayout linearLayout = this.headerLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.INVISIBLE);
        }

        TextView textView = this.headlineView;
        if (textView != null) {
            textView.setText("");
        }


    }

    @Override
    @NotNull
    public FrameLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        // loadAd needs this context to build its AdLoader, so a bind before createView cannot
        // request an ad.
        this.context = ui.getCtx();
        subscribeEvents();
        // Ref holders let the local layout class read these values, which are picked just below.
        final Ref.IntRef rowHeight = new Ref.IntRef();
        // Default height from resources, replaced by the large height when cellSizeType matches
        // the large-size string.
        rowHeight.element = AppResources.INSTANCE.getInteger(R.integer.topic_row_height);


        if (Intrinsics.areEqual(cellSizeType, AppResources.INSTANCE.getString(R.string.topics_size_large))) {

            rowHeight.element = AppResources.INSTANCE.getInteger(R.integer.topic_large_row_height);
        }

        final Ref.IntRef imageWidth = new Ref.IntRef();
        // Default media size is 48 x 33 dp; a large imageSizeType makes it 50 x 50 dp, and
        // configure turns both into pixels.
        imageWidth.element = 48;

        final Ref.IntRef imageHeight = new Ref.IntRef();
        imageHeight.element = 33;


        if (Intrinsics.areEqual(imageSizeType, AppResources.INSTANCE.getString(R.string.topics_image_size_large))) {

            imageWidth.element = 50;
            imageHeight.element = 50;
        }


        // Outer FrameLayout returned to the caller; the NativeAdView is its only child added here.
        Function1<Context, _FrameLayout> frameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View frameView = frameFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(ui), 0));


        // Builds the ad row inside the NativeAdView
        final class AdViewLayout extends Lambda implements Function1 {
            AdViewLayout() {
                super(1);
            }

            /**
             * Runs inside createNativeAdView before the ad view is attached, so the view fields it
             * sets exist before createView stores nativeAdView.
             */
            public final void configure(@NotNull NativeAdView adView) {
                Intrinsics.checkNotNullParameter(adView, "$this$unifiedNativeAdView");
                GoogleNativeAdCell cell = GoogleNativeAdCell.this;
                Ref.IntRef width = imageWidth;
                Ref.IntRef height = imageHeight;

                Function1<Context, _RelativeLayout> rowFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
                View rowView = rowFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(adView), 0));
                _RelativeLayout rowLayout = (_RelativeLayout) rowView;
                org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(rowLayout, R.drawable.ripple_bg);

                Function1<Context, _LinearLayout> contentFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
                View contentView = contentFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(rowLayout), 0));
                LinearLayout contentLayout = (_LinearLayout) contentView;
                contentLayout.setWeightSum(1.0F);

                // The media view goes first in the horizontal content row, so the text area sits
                // to its right.
                MediaView adMediaView = GoogleNativeAdCell.createMediaViewFor(cell, contentLayout, MediaViewConfigurer.INSTANCE);
                LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(-2, -2);
                mediaParams.gravity = 16;
                mediaParams.leftMargin = DisplayHelper.converter.dpToPx(16);
                // dp values become pixels here, so a large image gives dpToPx(50) for both sides.
                mediaParams.width = DisplayHelper.converter.dpToPx(width.element);
                mediaParams.height = DisplayHelper.converter.dpToPx(height.element);
                adMediaView.setLayoutParams(mediaParams);
                // Registering the media view lets the SDK draw the ad's image or video into it.
                adView.setMediaView(adMediaView);

                Function1<Context, _RelativeLayout> textAreaFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
                View textAreaView = textAreaFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(contentLayout), 0));
                _RelativeLayout textArea = (_RelativeLayout) textAreaView;

                Function1<Context, _LinearLayout> columnFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
                View columnView = columnFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(textArea), 0));
                _LinearLayout column = (_LinearLayout) columnView;

                Function1<Context, _LinearLayout> headerFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
                View headerView = headerFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(column), 0));
                _LinearLayout header = (_LinearLayout) headerView;

                Function1<Context, TextView> headlineFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
                View headlineItem = headlineFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(header), 0));
                TextView headline = (TextView) headlineItem;
                // The placeholder text is only for layout previews; bind replaces it through
                // setHeadline.
                PreviewViewsKt.setPreviewText(headline, "headline");
                headline.setTextSize(DisplayHelper.converter.scaleTextSize(15.0F));
                headline.setTypeface(Typeface.DEFAULT_BOLD);
                headline.setGravity(16);
                headline.setEllipsize(TextUtils.TruncateAt.END);
                headline.setMaxLines(1);
                // One line, cut with an ellipsis and capped at 270 dp, so a long headline cannot
                // push the ad label off the header.
                headline.setMaxWidth(DisplayHelper.converter.dpToPx(270));
                org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(header, headlineItem);
                LinearLayout.LayoutParams headlineParams = new LinearLayout.LayoutParams(-2, -2);
                headlineParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
                headlineParams.rightMargin = DisplayHelper.converter.dpToPx(6);
                headline.setLayoutParams(headlineParams);
                // Stored so that setHeadline and hideAdViews can change this text later.
                GoogleNativeAdCell.setHeadlineView(cell, headline);

                Function1<Context, TextView> labelFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
                View labelItem = labelFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(header), 0));
                TextView adLabel = (TextView) labelItem;
                org.jetbrains.anko.Sdk27PropertiesKt.setTextResource(adLabel, R.string.cell_ad_label);
                adLabel.setTextSize(DisplayHelper.converter.scaleTextSize(9.0F));
                org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(adLabel, R.color.ldnArticleSource);
                adLabel.setTypeface(Typeface.DEFAULT_BOLD);
                adLabel.setGravity(8388627);
                org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(header, labelItem);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
                // Zero width with weight 1 lets the label take whatever header width the headline
                // leaves.
                labelParams.weight = 1.0F;
                labelParams.width = 0;
                labelParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                adLabel.setLayoutParams(labelParams);

                org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(column, headerView);
                LinearLayout headerRow = (LinearLayout) headerView;
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-2, -2);
                headerParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                headerRow.setLayoutParams(headerParams);
                // Stored so the header can be shown or hidden as one piece.
                GoogleNativeAdCell.setHeaderLayout(cell, headerRow);

                org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(textArea, columnView);
                RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(-2, -2);
                columnParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                columnParams.addRule(15);
                columnParams.addRule(9);
                columnParams.leftMargin = DisplayHelper.converter.dpToPx(6);
                columnParams.rightMargin = DisplayHelper.converter.dpToPx(16);
                columnView.setLayoutParams(columnParams);

                org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(contentLayout, textAreaView);
                int textAreaWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                int textAreaHeight = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                LinearLayout.LayoutParams textAreaParams = new LinearLayout.LayoutParams(textAreaWidth, textAreaHeight);
                // Weight 1 gives the text area all content width left over after the media view
                // and its margin.
                textAreaParams.weight = 1.0F;
                textAreaView.setLayoutParams(textAreaParams);

                org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(rowLayout, contentView);
                RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-2, -2);
                contentParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                contentParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                contentView.setLayoutParams(contentParams);

                Function1<Context, View> dividerFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
                View divider = dividerFactory.invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(rowLayout), 0));
                // One-dp line drawn across the row as a separator.
                org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(divider, R.color.ldnBorderGray);
                org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(rowLayout, divider);
                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-2, -2);
                dividerParams.addRule(12);
                dividerParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                dividerParams.height = DisplayHelper.converter.dpToPx(1);
                divider.setLayoutParams(dividerParams);

                org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(adView, rowView);
                RelativeLayout rootRow = (RelativeLayout) rowView;
                int rowWidth = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
                // Row height in pixels from the value chosen at the top of createView, for example
                // the large row height when cellSizeType matches.
                int rowHeightPx = DisplayHelper.converter.dpToPx(rowHeight.element);
                rootRow.setLayoutParams(new FrameLayout.LayoutParams(rowWidth, rowHeightPx));
                // Stored last, once the row holds all its children, for use as the call-to-action
                // view.
                GoogleNativeAdCell.setRootLayout(cell, rootRow);
            }

            @Override
            public Object invoke(Object obj) {
                configure((NativeAdView) obj);
                return Unit.INSTANCE;
            }
        }

        // The layout builder runs before the NativeAdView joins the frame, so every view field
        // except nativeAdView is set by the time this returns.
        this.nativeAdView = createNativeAdView((_FrameLayout) frameView, new AdViewLayout());

        // Subscriptions live only while the row is attached: detaching stops slot clearing,
        // attaching subscribes again.
        frameView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                subscribeEvents();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (adLoaderDisposables != null) {
                    adLoaderDisposables.clear();
                }
            }
        });
        // Adds the frame to the Anko context's parent, then returns it as the row's root view.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(ui, frameView);
        return (FrameLayout) frameView;
    }

    /**
     * Called on every createView; the subscription holder is created only when absent and is otherwise
     * reused.
     */
    private final void subscribeEvents() {
        // Clearing first keeps an attach after createView from leaving two copies of each
        // subscription.
        if (this.adLoaderDisposables != null) {
            this.adLoaderDisposables.clear();
        }
        if (this.adLoaderDisposables == null) {
            this.adLoaderDisposables = new CompositeDisposable();
        }
        if (this.adLoaderDisposables != null) {
            this.adLoaderDisposables.add(EventBus.INSTANCE.ofType(LifecycleEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> Timber.d("rx event bus error : %s", e.getMessage()))
                    .subscribe(lifecycleEvent -> {
                        // Only ON_PAUSE passes this test; dropping both the field and the slot
                        // makes the next bind request a new ad.
                        if (lifecycleEvent.getCycle() != LifecycleEvent.Kind.ON_RESUME
                                && lifecycleEvent.getCycle() == LifecycleEvent.Kind.ON_PAUSE) {
                            Timber.d("AdGoogleCellHomeTopicUI LifeCycleEvent ON_PAUSE call");
                            this.nativeAd = null;
                            Place place = this.callFrom;
                            if (place != null) {
                                setCurrentNativeAd(place, null);
                            }
                        }
                    }));
        }
        if (this.adLoaderDisposables != null) {
            this.adLoaderDisposables.add(EventBus.INSTANCE.ofType(TypeEvent.class).serialize().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> Timber.d("rx event bus error : %s", e.getMessage()))
                    .subscribe(typeEvent -> {
                        Place place = this.callFrom;
                        // A TypeEvent whose type equals this row's Place empties the same slot, so
                        // the next bind requests a new ad.
                        if (place != null && place == typeEvent.getType()) {
                            this.nativeAd = null;
                            setCurrentNativeAd(place, null);
                        }
                    }));
        }
    }

    private final void selectAdUnitId() {
        // MIDDLE uses the middle unit and THEME the last unit; LAST and any other value fall back
        // to the home unit.
        switch (adType) {
            case MIDDLE:
                adUnitId = middleAdUnitId;
                break;
            case THEME:
                adUnitId = lastAdUnitId;
                break;
            default:
                adUnitId = homeAdUnitId;
                break;
        }

        if (adUnitId != null) {
            loadAd(adUnitId);
        }
    }

    /**
     * The configure step runs before the view joins the receiver, so settings apply before the
     * first layout pass.
     */
    private final MediaView createMediaView(ViewManager receiver, Function1<? super MediaView, Unit> configure) {
        Context context = org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(receiver), 0);
        MediaView view = new MediaView(context);
        configure.invoke(view);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(receiver, view);
        return view;
    }

    /**
     * Same order as createMediaView: configure first, then add the view to the receiver.
     */
    private final NativeAdView createNativeAdView(ViewManager receiver, Function1<? super NativeAdView, Unit> configure) {
        Context context = org.jetbrains.anko.internals.AnkoInternals.INSTANCE.wrapContextIfNeeded(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(receiver), 0);
        NativeAdView view = new NativeAdView(context);
        configure.invoke(view);
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(receiver, view);
        return view;
    }


    /**
     * HOME has two fields picked by adType; HOME_TOPICS_KEYWORD has one field for any adType;
     * every other Place is a key in one of two CategoryFragment maps. For example, a MIDDLE cell
     * in a category Place P reads getNativeAdMap2().get(P), which is null when P has no entry.
     */
    private final NativeAd getCurrentNativeAd(Place event) {
        NativeAd nativeAd;
        Object cAdMap;
        switch (event) {
            case HOME:
                if (adType == AdType.MIDDLE) {
                    Timber.d("AdGoogleCellHomeTopicUI getCurrentNativeAd2 Position.HOME : %s", HomeFragment.Companion.getNativeAd2());
                    nativeAd = HomeFragment.Companion.getNativeAd2();
                } else {
                    Timber.d("AdGoogleCellHomeTopicUI getCurrentNativeAd Position.HOME : %s", HomeFragment.Companion.getNativeAd());
                    nativeAd = HomeFragment.Companion.getNativeAd();
                }
                break;
            case HOME_TOPICS_KEYWORD:
                Timber.d("AdGoogleCellHomeTopicUI getCurrentNativeAd Position.%s : %s", event, TopicsKeywordFragment.Companion.getNativeAd());
                nativeAd = TopicsKeywordFragment.Companion.getNativeAd();
                break;
            default:
                if (adType == AdType.MIDDLE) {
                    Timber.d("AdGoogleCellHomeTopicUI getCurrentNativeAd2 Position.%s : %s", event, CategoryFragment.Companion.getNativeAdMap2().get(event));
                    cAdMap = CategoryFragment.Companion.getNativeAdMap2();
                } else {
                    Timber.d("AdGoogleCellHomeTopicUI getCurrentNativeAd Position.%s : %s", event, CategoryFragment.Companion.getNativeAdMap().get(event));
                    cAdMap = CategoryFragment.Companion.getNativeAdMap();
                }

                nativeAd = (NativeAd) ((Map) cAdMap).get(event);
                break;
        }


        return nativeAd;
    }

    /**
     * Writes to the same slot getCurrentNativeAd reads, following the same choice by Place and
     * adType; passing null empties it.
     */
    private void setCurrentNativeAd(Place event, NativeAd nativeAd) {
        switch (event) {
            case HOME:
                if (adType == AdType.MIDDLE) {
                    HomeFragment.Companion.setNativeAd2(nativeAd);
                    Timber.d("AdGoogleCellHomeTopicUI setCurrentNativeAd2 Position.HOME : %s", HomeFragment.Companion.getNativeAd2());
                } else {
                    HomeFragment.Companion.setNativeAd(nativeAd);
                    Timber.d("AdGoogleCellHomeTopicUI setCurrentNativeAd Position.HOME : %s", HomeFragment.Companion.getNativeAd());
                }
                break;
            case HOME_TOPICS_KEYWORD:
                TopicsKeywordFragment.Companion.setNativeAd(nativeAd);
                Timber.d("AdGoogleCellHomeTopicUI setCurrentNativeAd Position.%s : %s", event, TopicsKeywordFragment.Companion.getNativeAd());
                break;
            default:
                if (adType == AdType.MIDDLE) {
                    ((Map) CategoryFragment.Companion.getNativeAdMap2()).put(event, nativeAd);
                    Timber.d("AdGoogleCellHomeTopicUI setCurrentNativeAd2 Position.%s : %s", event, CategoryFragment.Companion.getNativeAdMap2().get(event));
                } else {
                    ((Map) CategoryFragment.Companion.getNativeAdMap()).put(event, nativeAd);
                    Timber.d("AdGoogleCellHomeTopicUI setCurrentNativeAd Position.%s : %s", event, CategoryFragment.Companion.getNativeAdMap().get(event));
                }

                break;
        }


    }


    /**
     * Runs from the AdLoader callback whenever a requested ad arrives, replacing whatever ad this
     * row showed before.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        NativeAd nativeAd2 = this.nativeAd;
        if (nativeAd2 != null) {
            // The previous ad is destroyed before the new one is stored, so it must not be shown
            // again after this.
            nativeAd2.destroy();
        }
        this.nativeAd = nativeAd;

        Place place = this.callFrom;
        if (place != null) {
            // Storing the ad lets a later bind for the same Place and adType show it without
            // another request.
            setCurrentNativeAd(place, nativeAd);
            Timber.d("AdGoogleCellHomeTopicUI populateUnifiedNativeAdView setCurrentNativeAd callFrom: %s nativeAd: %s", new Object[]{this.callFrom, nativeAd});
        }

        if (nativeAdView != null) {
            nativeAdView.setCallToActionView(this.rootLayout);
        }
        if (nativeAdView != null) {
            nativeAdView.setNativeAd(nativeAd);
        }
        showAdViews();
    }

    /**
     * Does nothing while context is null, which holds until createView has run. Every call sends a new
     * request.
     */
    private void loadAd(String str) {
        Timber.d("AdGoogleCellHomeTopicUI home setId: %s", new Object[]{str});
        Context context = this.context;
        AdLoader.Builder builder = context != null ? new AdLoader.Builder(context, str) : null;

        if (builder != null) {
            // The loaded ad goes to the nativeAdView held when it arrives, not when the request
            // was sent.
            builder.forNativeAd(loadedAd -> populateNativeAdView(loadedAd, this.nativeAdView));
        }


        // HomeAdListener only logs clicks, failures and loads, so a failed request leaves the row
        // hidden.
        AdLoader.Builder listenerBuilder = builder != null ? builder.withAdListener(new HomeAdListener()) : null;
        AdLoader build = listenerBuilder != null ? listenerBuilder.build() : null;


        if (build != null) {
            build.loadAd(new AdManagerAdRequest.Builder().build());
        }
    }

    static {



        // The literal "production" is compared with a flavor resource, so the build flavor decides
        // which ids load.
        if (Intrinsics.areEqual("production", AppResources.INSTANCE.getString(R.string.flavor_production))) {

            // Resource order fixes the roles: home topic, then second home topic, then theme.
            List<Integer> iterable = CollectionsKt.listOf(new Integer[]{R.string.google_mobile_ads_home_topic, R.string.google_mobile_ads_home_topic2, R.string.google_mobile_ads_home_theme});


            Collection<String> collection = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (Integer resId : iterable) {

                collection.add(AppResources.INSTANCE.getString(resId));
            }
            adUnitIds = (List) collection;
        } else {


            // Outside production the same dev native unit id fills all three places.
            List<String> devIds = new ArrayList<String>(3);
            for (int i = 0; i < 3; i++) {
                devIds.add(AppResources.INSTANCE.getString(R.string.google_mobile_ads_dev_native));
            }
            adUnitIds = devIds;
        }
        // Any list shorter than three would throw here during class loading; both branches above
        // always add three.
        homeAdUnitId = (String) adUnitIds.get(0);
        middleAdUnitId = (String) adUnitIds.get(1);
        lastAdUnitId = (String) adUnitIds.get(2);


    }

    /**
     * The cell's settings are fixed here; all views and state come later from createView and bind.
     */
    public GoogleNativeAdCell(@NotNull AdType adType, @NotNull String cellSizeType, @NotNull String imageSizeType) {
        Intrinsics.checkNotNullParameter(adType, "adType");
        Intrinsics.checkNotNullParameter(cellSizeType, "cellSizeType");
        Intrinsics.checkNotNullParameter(imageSizeType, "imageSizeType");
        this.adType = adType;
        this.cellSizeType = cellSizeType;
        this.imageSizeType = imageSizeType;
    }

    // Default-argument constructor: bits 2 and 4 of the mask leave the size types empty
    public GoogleNativeAdCell(AdType adType, String cellSizeType, String imageSizeType, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 is not checked, so adType is always taken as passed; a mask of 6 sets both size
        // types to the empty string.
        this(adType, (defaultsMask & 2) != 0 ? "" : cellSizeType, (defaultsMask & 4) != 0 ? "" : imageSizeType);
    }

    /**
     * These getters expose the ids picked by the static block so that AdLoaderHelper can use them.
     */
    public static final String getHomeAdUnitId() {
        return homeAdUnitId;
    }

    public static final String getMiddleAdUnitId() {
        return middleAdUnitId;
    }

    public static final String getLastAdUnitId() {
        return lastAdUnitId;
    }

    // Accessors used by the layout builder
    public static final MediaView createMediaViewFor(GoogleNativeAdCell cell, ViewManager manager, Function1 configure) {
        return cell.createMediaView(manager, configure);
    }

    public static final void setRootLayout(GoogleNativeAdCell cell, RelativeLayout rootLayout) {
        cell.rootLayout = rootLayout;
    }

    public static final void setHeadlineView(GoogleNativeAdCell cell, TextView headlineView) {
        cell.headlineView = headlineView;
    }

    public static final void setHeaderLayout(GoogleNativeAdCell cell, LinearLayout headerLayout) {
        cell.headerLayout = headerLayout;
    }


    /**
     * Preloads ads into the static slots that cells read when bound; it never touches a cell's
     * views.
     */
    public static final class AdLoaderHelper {
        /**
         * HOME goes to the first HomeFragment field; any other Place becomes a key in the first
         * CategoryFragment map.
         */
        private static final void recordAd(final Place event, NativeAd forUnifiedNativeAd) {
            if (event == Place.HOME) {
                HomeFragment.Companion.setNativeAd(forUnifiedNativeAd);
            } else {
                ((Map) CategoryFragment.Companion.getNativeAdMap()).put(event, forUnifiedNativeAd);
            }

            Timber.d("AdGoogleCellHomeTopicUI(%s) forUnifiedNativeAd unifiedNativeAd: %s", event, String.valueOf(forUnifiedNativeAd != null ? forUnifiedNativeAd.getHeadline() : null));
        }

        /**
         * Same as recordAd, but for the second slot that MIDDLE cells read.
         */
        private static final void recordAdV2(final Place event, NativeAd forUnifiedNativeAd) {
            if (event == Place.HOME) {
                HomeFragment.Companion.setNativeAd2(forUnifiedNativeAd);
            } else {
                ((Map) CategoryFragment.Companion.getNativeAdMap2()).put(event, forUnifiedNativeAd);
            }

            Timber.d("AdGoogleCellHomeTopicUI2(%s) forUnifiedNativeAd unifiedNativeAd: %s", event, String.valueOf(forUnifiedNativeAd != null ? forUnifiedNativeAd.getHeadline() : null));
        }

        private static final void recordHomeTopicAd(final Place event, NativeAd forUnifiedNativeAd) {
            // The single keyword-topic slot; event serves only the log line.
            TopicsKeywordFragment.Companion.setNativeAd(forUnifiedNativeAd);
            Timber.d("AdGoogleCellHomeTopicUI(%s) forUnifiedNativeAd unifiedNativeAd: %s", event, String.valueOf(forUnifiedNativeAd != null ? forUnifiedNativeAd.getHeadline() : null));
        }

        @NotNull
        public final String getHomeAdUnitId() {
            return GoogleNativeAdCell.getHomeAdUnitId();
        }

        @NotNull
        public final String getMiddleAdUnitId() {
            return GoogleNativeAdCell.getMiddleAdUnitId();
        }

        /**
         * HOME_TOPICS_KEYWORD sends one request with the last unit id; any other Place sends two,
         * home id into the first slot and middle id into the second.
         */
        public final void loadAds(@Nullable Context context, @NotNull Place event) {
            Intrinsics.checkNotNullParameter(event, "event");
            if (event == Place.HOME_TOPICS_KEYWORD) {
                AdLoader.Builder topicBuilder = new AdLoader.Builder(context, GoogleNativeAdCell.getLastAdUnitId());
                topicBuilder.forNativeAd(ad -> recordHomeTopicAd(event, ad));
                topicBuilder.withAdListener(new HomeTopicClickListener(event)).build().loadAd((new AdManagerAdRequest.Builder()).build());
            } else {
                AdLoader.Builder builder = new AdLoader.Builder(context, getHomeAdUnitId());


                builder.forNativeAd(ad -> recordAd(event, ad));
                builder.withAdListener(new HomeTopicAdListener(event)).build().loadAd((new AdManagerAdRequest.Builder()).build());
                // The first loader is already built and started, so reusing the variable does not
                // cancel it.
                builder = new AdLoader.Builder(context, getMiddleAdUnitId());
                builder.forNativeAd(ad -> recordAdV2(event, ad));
                builder.withAdListener(new HomeTopicAdListenerV2(event)).build().loadAd((new AdManagerAdRequest.Builder()).build());
            }

        }

        /**
         * The helper has no state, so the single instance in helper is enough.
         */
        private AdLoaderHelper() {
        }

        public AdLoaderHelper(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * MIDDLE chooses the second slot and the middle unit; THEME requests the last unit but
         * reads the first slot; LAST behaves like the default.
         */
        public static enum AdType {
            MIDDLE,
            LAST,
            THEME
        }
    }
}
