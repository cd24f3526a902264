/*
 * Builds and fills a native ad cell for the digest home list with Anko and the Google Mobile Ads
 * SDK. createView lays out a NativeAdView whose clickable container holds a media view plus
 * headline, advertiser and body text, and it starts event-bus subscriptions. bind then either
 * reuses the ad held in the shared DigestFragment.nativeAd slot or requests a new one. A loaded ad
 * goes through populateNativeAdView, which stores it in this cell and in the shared slot before
 * bindAdContent copies its fields into the views. Pause events and matching type events empty the
 * slot, and the companion's preloadAd can fill it before any cell is bound.
 */
package com.linecorp.livedoornews.common.recycler.cell

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.event.EventBus
import app.event.LifecycleEvent
import app.event.ProgressEvent
import app.event.TypeEvent
import app.digest.ui.DigestFragment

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

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onHierarchyChangeListener
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AdGoogleCellHomeDigestUi : AnkoComponent<Context> {

    /**
     * The three text views are lateinit and assigned in createView, so createView must run before
     * bind, clearViews or any setter touches them.
     */
    private lateinit var title: TextView
    private lateinit var advertiser: TextView
    private lateinit var body: TextView
    /**
     * Assigned from inside the layout DSL in createView. It stays null until then, and any media
     * call before that is a no-op.
     */
    private var mediaView: MediaView? = null
    /**
     * The ad this cell currently shows. It can be the same object as DigestFragment.nativeAd,
     * which is why populateNativeAdView checks identity before destroying it.
     */
    private var nativeAd: NativeAd? = null
    private var adUnitId: String? = null

    /**
     * Captured in createView. While it is null, loadAd builds no loader and requests nothing.
     */
    private var context: Context? = null

    private var nativeAdView : NativeAdView? = null

    /**
     * The whole vertical card, registered as the call-to-action view so that a tap anywhere on it
     * counts as an ad click.
     */
    private var callToActionContainer: LinearLayout? = null

    /**
     * Runs from the AdLoader native-ad callback with the view that was current when the callback
     * fired.
     */
    private fun populateNativeAdView(unifiedNativeAd: NativeAd, adView: NativeAdView?) {
        // The previous ad is destroyed before the reference is replaced, unless it is the shared
        // slot's ad that other cells may show. Otherwise the replaced ad would still be held after
        // it is no longer reachable from this cell.
        if (nativeAd !== DigestFragment.nativeAd) {
            nativeAd?.destroy()
        }
        nativeAd = unifiedNativeAd

        // The new ad is copied into the shared slot only once bind has set currentItem. Before
        // that, the ad is shown but not kept for reuse.
        currentItem?.run {
            setCurrentNativeAd(this, unifiedNativeAd)
            Timber.d("AdGoogleCellHomeDigestUI populateUnifiedNativeAdView setCurrentNativeAd callFrom: %s nativeAd: %s", currentItem, unifiedNativeAd)
        }

        // The asset view is registered before setNativeAd so the container is the clickable area
        // for this ad.
        adView?.callToActionView = callToActionContainer
        adView?.setNativeAd(unifiedNativeAd)

        bindAdContent()
    }

    /**
     * Null until the first bind. While it is null, loaded ads are not stored in the shared slot,
     * and both event handlers change nothing.
     */
    private var currentItem: ProgressEvent.Place? = null

    /**
     * Hides the whole ad view and empties the three texts. Each text view keeps whatever
     * visibility an earlier bind gave it.
     */
    private fun clearViews() {
        nativeAdView?.visibility = View.INVISIBLE
        title.text = ""
        advertiser.text = ""
        body.text = ""

    }

    /**
     * toString on a missing field gives the literal "null". For example, an ad with no advertiser
     * passes "null", setAdvertiser returns early, and the advertiser view keeps the empty text
     * left by clearViews.
     */
    private fun bindAdContent() {
        setTitle(nativeAd?.headline.toString())
        setAdvertiser(nativeAd?.advertiser.toString())
        setBody(nativeAd?.body.toString())
        // If nativeAd is null, the media view is handed null content.
        mediaView?.setMediaContent(nativeAd?.mediaContent)
        nativeAdView?.visibility = View.VISIBLE
    }

    private fun setAdvertiser(text: String?) {
        Timber.d("AdGoogleCellHomeDigestUI setAdvertiser: %s", text)
        // Rejects null, empty and the literal "null" from toString. Returning early leaves the
        // view's previous text and visibility unchanged.
        if (text == null || text == "" || text == "null") {
            return
        }
        advertiser.text = text
        advertiser.visibility = View.VISIBLE
    }

    private fun setBody(text: String?) {
        Timber.d("AdGoogleCellHomeDigestUI setBody: %s", text)
        if (text == null || text == "" || text == "null") {
            return
        }
        body.text = text
        body.visibility = View.VISIBLE

    }

    /**
     * Created lazily by subscribeToEvents and cleared, not disposed, on detach, so the same
     * composite can take new subscriptions after a reattach.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * position is not read. Every place shares the single DigestFragment.nativeAd slot, and
     * passing null empties it so the next bind requests a fresh ad.
     */
    private fun setCurrentNativeAd(position: ProgressEvent.Place, unifiedNativeAd: NativeAd?) {
        DigestFragment.nativeAd = unifiedNativeAd
        Timber.d("AdGoogleCellHomeDigestUI setCurrentNativeAd Position.Digest : %s", DigestFragment.nativeAd)
    }

    private fun setTitle(text: String?) {
        Timber.d("AdGoogleCellHomeDigestUI setText: %s", text)
        if (text == null || text == "" || text == "null") {
            return
        }
        title.text = text
        title.visibility = View.VISIBLE
    }

    /**
     * Lets NativeAdView be used inside the Anko DSL. Passing theme 0 applies no theme override.
     */
    private fun ViewManager.unifiedNativeAdView(init: NativeAdView.() -> Unit): NativeAdView =
            ankoView({ NativeAdView(it) }, theme = 0, init = init)

    private fun ViewManager.mediaView(init: MediaView.() -> Unit): MediaView =
            ankoView({ MediaView(it) }, theme = 0, init = init)

    /**
     * The loaded ad reaches populateNativeAdView through forNativeAd. A failure is only logged, so
     * the cell stays invisible, as clearViews left it.
     */
    private fun loadAd(id: String) {
        Timber.d("AdGoogleCellHomeDigestUI home setId: %s", id)
        val adLoader = context?.let {
            AdLoader.Builder(it, id)
                    .forNativeAd { unifiedNativeAd: NativeAd ->
                        populateNativeAdView(unifiedNativeAd, nativeAdView)
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: LoadAdError) {
                            Timber.d( "AdGoogleCellHomeDigestUI home onAdFailedToLoad code:%s", errorCode)
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            Timber.d("AdGoogleCellHomeDigestUI home onAdLoaded")
                        }

                        override fun onAdClicked() {
                            super.onAdClicked()
                            Timber.d("AdGoogleCellHomeDigestUI home onAdClicked")
                        }
                    })
                    .build()
        }

        adLoader?.loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * position is ignored. The returned ad may come from preloadAd or from an earlier cell's load.
     */
    private fun getCurrentNativeAd(position: ProgressEvent.Place): NativeAd? {
        Timber.d("AdGoogleCellHomeDigestUI getCurrentNativeAd : %s", DigestFragment.nativeAd)
        return DigestFragment.nativeAd
    }

    /**
     * Clearing first means repeated calls, once from createView and again on each attach, do not
     * stack duplicate subscriptions.
     */
    private fun subscribeToEvents() {
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(
                EventBus.ofType(LifecycleEvent::class.java)
                        .serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { Timber.d("rx event bus error : %s", it.message) }
                        .subscribe { lifeCycleEvent ->
                            if (lifeCycleEvent.cycle == LifecycleEvent.Kind.ON_RESUME) {
                            } else if (lifeCycleEvent.cycle == LifecycleEvent.Kind.ON_PAUSE) {
                                // The cached ad is dropped when the screen pauses
                                Timber.d("AdGoogleCellHomeDigestUI LifeCycleEvent ON_PAUSE call")
                                // Only the references are dropped. The shared slot is emptied only
                                // when a place is bound, and the next bind then requests a new ad.
                                nativeAd = null
                                currentItem?.run {
                                    setCurrentNativeAd(this, null)
                                }
                            }
                        }
        )

        disposables?.add(
                EventBus.ofType(TypeEvent::class.java)
                        .serialize()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { Timber.d("rx event bus error : %s", it.message) }
                        .subscribe { typeEvent ->
                            currentItem?.run {
                                // Resets only when the event names the place this cell is bound
                                // to; other types leave the cached ad alone.
                                if (this == typeEvent.type) {
                                    nativeAd = null
                                    setCurrentNativeAd(this, null)
                                }
                            }
                        }
        )
    }

    /**
     * A production flavor uses the home digest ad unit, and any other flavor uses the development
     * native unit. This is the same rule as the companion's adUnitId.
     */
    private fun requestAd() {
        adUnitId = if(AppResources.getString(R.string.flavor_production) == "production") AppResources.getString(R.string.google_mobile_ads_home_digest) else AppResources.getString(R.string.google_mobile_ads_dev_native)
        adUnitId?.run {
            loadAd(this)
        }
    }

    /**
     * position is only logged. Which ad is shown depends on the shared slot, not on the adapter
     * position.
     */
    fun bind(item: ProgressEvent.Place, position: Int) {
        currentItem = item
        Timber.d("AdGoogleCellHomeDigestUI item: %s position: %s", item, position)
        // A cached ad is reattached without a network request. The views are cleared first either
        // way, so stale text is not shown with the cached ad or while the request runs.
        val nativeAd = getCurrentNativeAd(item)
        // Set before the branch so that bindAdContent and setNativeAd read the cached ad through
        // the property.
        this.nativeAd = nativeAd
        if (nativeAd != null) {
            Timber.d("AdGoogleCellHomeDigestUI forUnifiedNativeAd startGoogleAd: %s", nativeAd.headline.toString())
            clearViews()
            nativeAdView?.callToActionView = callToActionContainer
            nativeAdView?.setNativeAd(this@AdGoogleCellHomeDigestUi.nativeAd)
            bindAdContent()
        } else {
            clearViews()
            // Text views stay empty and the ad view stays hidden until the loader callback reaches
            // populateNativeAdView.
            requestAd()
            Timber.d( "AdGoogleCellHomeDigestUI home call google ad")
        }
    }

    /**
     * Subscribing here as well as on attach covers a view that is built but never attached.
     */
    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        context = ui.ctx
        // Subscriptions start when the view is built, not on bind, and again each time it is
        // attached to a window; detaching it releases them.
        subscribeToEvents()
        return ui.frameLayout {
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = subscribeToEvents()
                // clear rather than dispose, so that a later attach can subscribe again through
                // the same composite.
                override fun onViewDetachedFromWindow(v: View) { disposables?.clear() }
            })
            nativeAdView = unifiedNativeAdView {
                callToActionContainer = verticalLayout {
                    backgroundResource = R.drawable.ripple_bg
                    constraintLayout {
                        mediaView {
                            id = View.generateViewId()
                            // The media view adds its own ImageView child. Setting
                            // adjustViewBounds on it lets the image keep its aspect ratio inside
                            // the bounded area.
                            onHierarchyChangeListener {
                                onChildViewAdded { parent, child ->
                                    (child as? ImageView)?.run {
                                        adjustViewBounds = true
                                    }
                                }
                            }
                        }.lparams(width = 0, height = 0) {
                            // Width and height are 0, so the ratio decides the height. At the
                            // 428dp width cap, 428 / 1.91 ≈ 224dp, which matches the height cap.
                            dimensionRatio = "1.91:1"
                            matchConstraintMaxWidth = DisplayHelper.dpToPx(428)
                            matchConstraintMaxHeight = DisplayHelper.dpToPx(224)
                            topMargin = DisplayHelper.dpToPx(12)
                            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        }.also {
                            // Stored before the title is built, so the title can chain below this
                            // view's generated id.
                            this@unifiedNativeAdView.mediaView = it
                        }
                        title = textView {
                            id = View.generateViewId()
                            textSize = DisplayHelper.scaleTextSize(20f)
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.LEFT
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(width = matchParent) {
                            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            // Falls back to 0 only if the media view reference is missing.
                            topToBottom = this@unifiedNativeAdView.mediaView?.id ?: 0
                            topMargin = DisplayHelper.dpToPx(12)
                        }

                        advertiser = textView {
                            id = View.generateViewId()
                            textSize = DisplayHelper.scaleTextSize(10f)
                            textColorResource = R.color.ldnArticleSource
                            gravity = Gravity.LEFT
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(width = matchParent) {
                            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            // Advertiser sits below the title, body below the advertiser, and the
                            // ad label below the body. Each link uses an id generated just above.
                            topToBottom = title.id
                        }
                        body = textView{
                            id = View.generateViewId()
                            gravity = Gravity.LEFT
                        }.lparams(width = matchParent) {
                            topMargin = DisplayHelper.dpToPx(8)
                            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            topToBottom = advertiser.id
                        }
                        // A fixed ad label, right-aligned under the body, shown whatever the ad
                        // contains.
                        textView {
                            textResource = R.string.cell_ad_label
                            textColorResource = R.color.ldnArticleSource
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.RIGHT
                        }.lparams(width = matchParent) {
                            topMargin = DisplayHelper.dpToPx(16)
                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            topToBottom = body.id
                        }
                    }.lparams(width = matchParent) {
                        leftMargin = DisplayHelper.dpToPx(16)
                        rightMargin = DisplayHelper.dpToPx(16)
                        bottomMargin = DisplayHelper.dpToPx(16)
                    }
                    // A 10dp strip in the screen background colour separates this card from the
                    // next cell.
                    view {
                        backgroundResource = R.color.colorScreenBack
                    }.lparams(width = matchParent, height = DisplayHelper.dpToPx(10))
                }.apply {
                    // Replaces the layout params so the card fills the NativeAdView's width and
                    // wraps its height.
                    layoutParams = FrameLayout.LayoutParams(matchParent, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }.lparams(width = matchParent)
        }
    }

    companion object {
        /**
         * Evaluated once, when the companion is first used, with the same flavor rule as
         * requestAd.
         */
        private var adUnitId : String = if(AppResources.getString(R.string.flavor_production) == "production") AppResources.getString(R.string.google_mobile_ads_home_digest) else AppResources.getString(R.string.google_mobile_ads_dev_native)

        // Loads an ad ahead of time and stores it in DigestFragment
        fun preloadAd(context: Context?, event: ProgressEvent.Place) {
            // On success the result replaces the shared slot, whichever cell reads it later. On
            // failure it is only logged and the slot is left as it was. event is used only in log
            // lines.
            AdLoader.Builder(context, getAdUnitId())
                    .forNativeAd { unifiedNativeAd ->
                        DigestFragment.nativeAd = unifiedNativeAd
                        Timber.d("AdGoogleCellHomeDigestUI(%s) forUnifiedNativeAd unifiedNativeAd: %s", event, unifiedNativeAd?.headline.toString())
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: LoadAdError) {
                           Timber.d("AdGoogleCellHomeDigestUI(%s) onAdFailedToLoad code:%s", event, errorCode)
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            Timber.d("AdGoogleCellHomeDigestUI(%s) onAdLoaded", event)
                        }
                        override fun onAdClicked() {
                            super.onAdClicked()
                            Timber.d("AdGoogleCellHomeDigestUI(%s) onAdClicked", event)
                        }
                    })
                    .build().loadAd(AdManagerAdRequest.Builder().build())
        }
        /**
         * Returns the unit chosen when the companion was first used.
         */
        fun getAdUnitId(): String {
            return adUnitId
        }
    }
}
