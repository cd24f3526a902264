/*
 * Builds a feed cell that shows one Google native ad, and keeps up to five loaded ads in
 * process-wide slots, one per cell position, so that a recycled cell at the same position can show
 * the stored ad instead of loading again. createView builds the view tree with the Anko DSL and
 * subscribes to the EventBus. bindItem then either binds the stored ad for its position or starts
 * an AdLoader request, whose result goes through onNativeAdLoaded, populateAdView and
 * bindAdContent. loadAllAds can fill the slots ahead of any bind. ON_PAUSE lifecycle events and
 * TypeEvents that match the bound Place empty the bound position's slot. createView must run
 * before bindItem, because the text views are lateinit fields that only createView assigns.
 */
package com.linecorp.livedoornews.common.recycler.cell

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.event.EventBus
import app.event.LifecycleEvent
import app.event.ProgressEvent.Place
import app.event.TypeEvent

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ItemBackground
import com.linecorp.livedoornews.utils.ViewUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onHierarchyChangeListener
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AdGoogleCellHomeFollowUI : AnkoComponent<Context> {

    /**
     * Set in createView. While it is null, loadAd gets no builder, so no request is made.
     */
    private var context: Context? = null
    private lateinit var title: TextView
    private lateinit var advertiser: TextView
    private lateinit var body: TextView
    private var mediaView: MediaView? = null
    private var nativeAd: NativeAd? = null
    private var adId: String? = null
    /**
     * Holds the whole inner LinearLayout, so the full card acts as the ad's click target.
     */
    private var callToActionView: LinearLayout? = null
    /**
     * Created on first subscribe and cleared on detach, but kept for reuse.
     */
    private var disposables: CompositeDisposable? = null
    private var currentItem: Place? = null
    /**
     * Positions 0 to 3 each have their own slot. Any other value, such as 4, 7 or -1, shares the
     * fifth slot.
     */
    private var position: Int = 0
    /**
     * These slots live in the companion object, so every instance of this cell in the process
     * reads and writes the same five ads.
     */
    companion object {
        private var firstAd: NativeAd? = null
        private var secondAd: NativeAd? = null
        private var thirdAd: NativeAd? = null
        private var fourthAd: NativeAd? = null
        private var fifthAd: NativeAd? = null

        /**
         * The literal "production" is compared with a resource string. On a match there are five
         * different unit ids; otherwise the dev native id is used five times.
         */
        private val adUnitIds = if ("production" == AppResources.getString(R.string.flavor_production)) {
            listOf(
                R.string.google_mobile_ads_follow_screen_middle1st,
                R.string.google_mobile_ads_follow_screen_middle2nd,
                R.string.google_mobile_ads_follow_screen_middle3rd,
                R.string.google_mobile_ads_follow_screen_middle4th,
                R.string.google_mobile_ads_follow_screen_middle5th
            ).map { AppResources.getString(it) }
        } else {
            List(5) { AppResources.getString(R.string.google_mobile_ads_dev_native) }
        }

        /**
         * Both branches build exactly five entries, so indexes 0 to 4 are always in range.
         */
        val firstAdId = adUnitIds[0]
        val secondAdId = adUnitIds[1]
        val thirdAdId = adUnitIds[2]
        val fourthAdId = adUnitIds[3]
        val fifthAdId = adUnitIds[4]

        /**
         * Starts five independent requests whose results can arrive in any order. Each result is
         * stored by unit id through onAdLoadedForId. With a null context, none of the five
         * requests is made.
         */
        fun loadAllAds(context: Context?, event: Place) {
            requestAd(context, event, firstAdId)
            requestAd(context, event, secondAdId)
            requestAd(context, event, thirdAdId)
            requestAd(context, event, fourthAdId)
            requestAd(context, event, fifthAdId)
        }

        private fun requestAd(context: Context?, eventPlace: Place, adId: String) {
            // With a null context the builder is null, and every ?. call below is skipped.
            val build = context?.let { AdLoader.Builder(it, adId) }
            build?.forNativeAd {
                onAdLoadedForId(adId, eventPlace, it)
            }

            val adListener = object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    Timber.d("""AdGoogleCellHomeFollowUI(%s) onAdClicked""", eventPlace)
                }

                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    Timber.d("""AdGoogleCellHomeFollowUI(%s) onAdFailedToLoad code:%s""", eventPlace, errorCode)
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Timber.d("""AdGoogleCellHomeFollowUI(%s) onAdLoaded""", eventPlace)
                }
            }
            // The request starts only here; the listener just logs.
            build?.withAdListener(adListener)?.build()?.loadAd(AdManagerAdRequest.Builder().build())
        }

        private fun onAdLoadedForId(adId: String, eventPlace: Place, nativeAd: NativeAd) {
            // when takes the first branch that matches. With the dev ids all equal, every result
            // lands in firstAd, and each one overwrites the last. Example: five dev loads fill
            // only firstAd, and the other slots stay as they were.
            when (adId) {
                firstAdId -> firstAd = nativeAd
                secondAdId -> secondAd = nativeAd
                thirdAdId -> thirdAd = nativeAd
                fourthAdId -> fourthAd = nativeAd
                fifthAdId -> fifthAd = nativeAd
            }
            Timber.d("""AdGoogleCellHomeFollowUI(%s) forUnifiedNativeAd unifiedNativeAd: %s""", eventPlace, nativeAd.headline ?: "")
        }
    }
    /**
     * Root ad container built in createView; it is null before then.
     */
    private var nativeAdView: NativeAdView? = null

    private fun logAdEventError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * Only an event whose type equals the bound Place acts. It drops this cell's reference and
     * empties its position's slot, so the next bind at that position loads a new ad. The views
     * already shown are left as they are.
     */
    private fun onAdEventReceived(event: TypeEvent) {
        currentItem?.let {
            if (it == event.type) {
                nativeAd = null
                setCurrentNativeAd(it, null, position)
            }
        }
    }

    /**
     * Maps the position to a unit id with the same rule as the slots, e.g. position 2 gives
     * thirdAdId and position 9 gives fifthAdId.
     */
    private fun selectAndLoadAd() {
        adId = when (position) {
            0 -> {
                firstAdId
            }
            1 -> {
                secondAdId
            }
            2 -> {
                thirdAdId
            }
            3 -> {
                fourthAdId
            }
            else -> {
                fifthAdId
            }
        }
        adId?.let { loadAd(it) }
    }

    /**
     * Lets a MediaView be declared inline in the Anko builder; theme 0 applies no theme wrapper.
     */
    private fun ViewManager.mediaView(init: MediaView.() -> Unit): MediaView {
        return ankoView({ ctx -> MediaView(ctx) }, theme = 0) { init() }
    }

    /**
     * The previous ad is destroyed before the new one replaces it, unless it is the shared slot's
     * ad that other cells at this position may show. The new ad is also written to the shared
     * slot, so other cells at this position reuse it instead of loading again.
     */
    private fun populateAdView(nativeAd: NativeAd, adView: NativeAdView?) {
        // This is an identity check (!==). A stored ad that is also in the shared slot stays alive
        // for other cells.
        if (this.nativeAd !== getAdForPosition(position)) {
            this.nativeAd?.destroy()
        }
        this.nativeAd = nativeAd
        currentItem?.let { place ->
            setCurrentNativeAd(place, nativeAd, position)
            Timber.d("AdGoogleCellHomeFollowUI populateUnifiedNativeAdView setCurrentNativeAd callFrom: %s nativeAd: %s", currentItem, nativeAd)
        }
        // The click view is assigned before setNativeAd, the same order bindItem uses.
        adView?.callToActionView = callToActionView
        adView?.setNativeAd(nativeAd)
        bindAdContent()
    }

    /**
     * INVISIBLE keeps the cell's layout space while content is swapped. The media content is not
     * reset here.
     */
    private fun clearViews() {
        nativeAdView?.visibility = View.INVISIBLE
        title.text = ""
        advertiser.text = ""
        body.text = ""
    }

    /**
     * toString turns a null field into the text "null", which the setters below reject. Example:
     * if the advertiser is null, "null" is passed, and the advertiser view keeps its earlier text.
     */
    private fun bindAdContent() {
        setTitle(nativeAd?.headline.toString())
        setAdvertiser(nativeAd?.advertiser.toString())
        setBody(nativeAd?.body.toString())
        mediaView?.setMediaContent(nativeAd?.mediaContent)

        // The container is shown only after every field has been written.
        nativeAdView?.visibility = View.VISIBLE
    }

    /**
     * The setters only ever show a view. Empty, null or "null" input returns early and leaves the
     * view's text and visibility unchanged.
     */
    private fun setAdvertiser(advertiser: String?) {
        Timber.d("AdGoogleCellHomeFollowUI setAdvertiser: %s", advertiser)
        if (advertiser == null || advertiser == "" || advertiser == "null") {
            return
        }

        this.advertiser.text = advertiser
        this.advertiser.visibility = View.VISIBLE
    }

    private fun setBody(body: String?) {
        Timber.d("AdGoogleCellHomeFollowUI setBody: %s", body)
        if (body == null || body == "" || body == "null") {
            return
        }

        this.body.text = body
        this.body.visibility = View.VISIBLE
    }

    /**
     * Uses the same position-to-slot mapping as getAdForPosition. Passing null empties the slot.
     */
    private fun setCurrentNativeAd(eventPlace: Place, nativeAd: NativeAd?, position: Int) {
        when (position) {
            0 -> firstAd = nativeAd
            1 -> secondAd = nativeAd
            2 -> thirdAd = nativeAd
            3 -> fourthAd = nativeAd
            else -> fifthAd = nativeAd
        }
        Timber.d("AdGoogleCellHomeFollowUI setCurrentNativeAd Position.Follow : %s", firstAd)
    }

    private fun setTitle(title: String?) {
        Timber.d("AdGoogleCellHomeFollowUI setText: %s", title)
        if (title == null || title == "" || title == "null") {
            return
        }
        this.title.text = title
        this.title.visibility = View.VISIBLE
    }

    /**
     * Uses the instance context, so it does nothing until createView has run.
     */
    private fun loadAd(id: String) {
        Timber.d("AdGoogleCellHomeFollowUI home setId: %s", id)
        val build = context?.let { AdLoader.Builder(it, id) }
        // Captures the position at request time. If the cell is rebound before the ad arrives, the
        // ad is not shown here; it is stored in the requesting position's slot instead. Example: a
        // request from position 1 whose cell is rebound to 3 fills secondAd. If no item is bound,
        // the ad is dropped.
        val loadPosition = position
        build?.forNativeAd {
            if (position == loadPosition) onNativeAdLoaded(it) else currentItem?.let { place -> setCurrentNativeAd(place, it, loadPosition) }
        }

        val adListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                Timber.d("AdGoogleCellHomeFollowUI home onAdClicked")
            }

            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                Timber.d("AdGoogleCellHomeFollowUI home onAdFailedToLoad code:%s", errorCode)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                Timber.d("AdGoogleCellHomeFollowUI home onAdLoaded")
            }
        }
        // One fresh AdManagerAdRequest is made per call, so each bind without a stored ad sends a
        // new request.
        build?.withAdListener(adListener)?.build()?.loadAd(AdManagerAdRequest.Builder().build())
    }

    private fun onNativeAdLoaded(nativeAd: NativeAd) {
        populateAdView(nativeAd, nativeAdView)
    }

    /**
     * Reads the same slots that setCurrentNativeAd writes, with the same fallback to the fifth
     * slot.
     */
    private fun getAdForPosition(position: Int): NativeAd? {
        return when (position) {
            0 -> firstAd
            1 -> secondAd
            2 -> thirdAd
            3 -> fourthAd
            else -> fifthAd
        }
    }

    /**
     * Clearing first keeps repeated calls, such as createView followed by an attach, from stacking
     * duplicate subscriptions. clear, unlike dispose, leaves the composite usable.
     */
    private fun subscribeToEvents() {
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        // Handlers touch fields and views, so events are serialized and delivered on the main
        // thread.
        disposables?.add(EventBus.ofType(LifecycleEvent::class.java)
            .serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { logLifecycleError(it) }
            .subscribe { onLifecycleEvent(it) })

        disposables?.add(EventBus.ofType(TypeEvent::class.java)
            .serialize()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { logAdEventError(it) }
            .subscribe { onAdEventReceived(it) })
    }

    private fun logLifecycleError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * ON_RESUME does nothing. On ON_PAUSE every subscribed cell drops its ad and empties its
     * position's slot, so later binds request new ads.
     */
    private fun onLifecycleEvent(event: LifecycleEvent) {
        when (event.cycle) {
            LifecycleEvent.Kind.ON_RESUME -> {
            }
            LifecycleEvent.Kind.ON_PAUSE -> {
                Timber.d("AdGoogleCellHomeFollowUI LifeCycleEvent ON_PAUSE call")
                nativeAd = null
                currentItem?.let {
                    setCurrentNativeAd(it, null, position)
                }
            }
        }
    }

    /**
     * Same inline DSL wrapper, here for the root NativeAdView.
     */
    private fun ViewManager.unifiedNativeAdView(init: NativeAdView.() -> Unit): NativeAdView {
        return ankoView({ ctx -> NativeAdView(ctx) }, theme = 0) { init() }
    }

    /**
     * position picks the ad slot and unit; itemPosition is only logged. The old content is cleared
     * first. With a cached ad the cell is then bound at once with no request; otherwise a new load
     * starts.
     */
    fun bindItem(item: Place, position: Int, itemPosition: Int) {
        // Item and position are stored before the lookup, because loadAd, populateAdView and the
        // event handlers all read them.
        currentItem = item
        this.position = position
        Timber.d("AdGoogleCellHomeFollowUI item: %s position: %s", item, itemPosition)
        val nativeAdForPosition = getAdForPosition(position)
        // The field takes the stored ad, or null. That later lets populateAdView skip destroying
        // an ad that is still shared.
        nativeAd = nativeAdForPosition
        if (nativeAdForPosition != null) {
            Timber.d("AdGoogleCellHomeFollowUI forUnifiedNativeAd startGoogleAd: %s", nativeAdForPosition.headline.toString())
            clearViews()
            nativeAdView?.callToActionView = callToActionView
            nativeAdView?.setNativeAd(nativeAd)
            bindAdContent()
        } else {
            clearViews()
            selectAndLoadAd()
            Timber.d("AdGoogleCellHomeFollowUI home call google ad")
        }
    }
    /**
     * Events are subscribed when the view is created, before any bind, so pause and type events can
     * clear the slot this cell later binds. Each attach to a window subscribes again; a detach
     * releases them.
     */
    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        // The context is stored before subscribing and before any load can need it.
        context = ui.ctx
        subscribeToEvents()

        return with(ui) {
            frameLayout {
                layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) = subscribeToEvents()
                    override fun onViewDetachedFromWindow(v: View) { disposables?.clear() }
                })
                nativeAdView = unifiedNativeAdView {
                    linearLayout {
                        // API 21 and above gets the ripple drawable. Older levels get a white
                        // color plus the ViewUtils background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // APIレベル21以降の設定
                            backgroundResource = R.drawable.ripple_bg
                        } else {
                            backgroundResource = R.color.ldnWhite
                            ViewUtils.applyBackground(this, ItemBackground.NOBORDER)
                        }

                        constraintLayout {
                            // Sized 0 by 0 so that its size comes from the constraints and the
                            // ratio below.
                            val mediaContent = mediaView {
                                id = View.generateViewId()

                                // Let the ad's image scale with the view's bounds
                                onHierarchyChangeListener {
                                    onChildViewAdded { _, child ->
                                        if (child is ImageView) {
                                            child.adjustViewBounds = true
                                        }
                                    }
                                }
                            }.lparams(0, 0) {
                                // At 1.91:1, a 428dp width gives about 224dp of height (428 / 1.91
                                // ≈ 224.1), so the two caps agree.
                                dimensionRatio = "1.91:1"
                                matchConstraintMaxWidth = DisplayHelper.converter.dpToPx(428)
                                matchConstraintMaxHeight = DisplayHelper.converter.dpToPx(224)
                                topMargin = DisplayHelper.converter.dpToPx(12)
                                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            }

                            // Sets the NativeAdView's own media view, which the SDK renders media
                            // into; the title below is anchored to its id.
                            this@unifiedNativeAdView.mediaView = mediaContent

                            // The lateinit title is assigned here. Reading it before createView
                            // throws UninitializedPropertyAccessException.
                            title = textView {
                                id = View.generateViewId()
                                textSize = DisplayHelper.converter.scaleTextSize(20F)
                                typeface = Typeface.DEFAULT_BOLD
                                gravity = Gravity.LEFT
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams(matchParent, wrapContent) {
                                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                                // If the media view is missing, the id falls back to 0.
                                topToBottom = this@unifiedNativeAdView.mediaView?.id ?: 0
                                topMargin = DisplayHelper.converter.dpToPx(12)
                            }

                            advertiser = textView {
                                id = View.generateViewId()
                                textSize = DisplayHelper.converter.scaleTextSize(10F)
                                textColorResource = R.color.ldnArticleSource
                                gravity = Gravity.LEFT
                                ellipsize = TextUtils.TruncateAt.END
                                maxLines = 1
                            }.lparams(matchParent, wrapContent) {
                                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                                // The text views chain vertically: title, then advertiser, then
                                // body, then the ad label.
                                topToBottom = title.id
                            }

                            body = textView {
                                id = View.generateViewId()
                                gravity = Gravity.LEFT
                            }.lparams(matchParent, wrapContent) {
                                topMargin = DisplayHelper.converter.dpToPx(8)
                                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                                topToBottom = advertiser.id
                            }

                            // A fixed ad label, right-aligned below the body text.
                            textView {
                                setText(R.string.cell_ad_label)
                                textColorResource = R.color.ldnArticleSource
                                typeface = Typeface.DEFAULT_BOLD
                                gravity = Gravity.RIGHT
                            }.lparams(matchParent, wrapContent) {
                                topMargin = DisplayHelper.converter.dpToPx(16)
                                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                                topToBottom = body.id
                            }
                        }.lparams(matchParent, wrapContent) {
                            // Side and bottom margins inset the content from the card edges.
                            leftMargin = DisplayHelper.converter.dpToPx(16)
                            rightMargin = DisplayHelper.converter.dpToPx(16)
                            bottomMargin = DisplayHelper.converter.dpToPx(16)
                        }

                        // A 1dp-high strip at the bottom of the card, drawn with bg_cell.
                        view {
                            backgroundResource = R.drawable.bg_cell
                            val padding = DisplayHelper.converter.dpToPx(16)
                            setPadding(padding, padding, padding, padding)
                        }.lparams(matchParent, DisplayHelper.converter.dpToPx(1))
                    }.apply {
                        layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                        // The whole inner layout becomes the call-to-action view that both bind
                        // paths register.
                        this@AdGoogleCellHomeFollowUI.callToActionView = this
                    }
                }.lparams(matchParent, wrapContent)
            }
        }
    }

}
