/*
 * Builds a native Google ad cell for the home summary feed with Anko and fills it from one native
 * ad kept in the shared HomeSummaryFragment.ad slot. bind() shows the stored ad when there is one;
 * otherwise it starts an AdLoader request, and the loaded ad is written back to that slot and then
 * bound. Event bus subscriptions clear the slot on ON_PAUSE, or on a TypeEvent whose type equals
 * the bound item, so the next bind loads a fresh ad. createView must run before bind, because it
 * assigns the lateinit text views and the ad container. The companion requestAd preloads an ad
 * into the same slot without any cell instance.
 */
package com.linecorp.livedoornews.common.recycler.cell

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID

import app.event.EventBus
import app.event.LifecycleEvent
import app.event.ProgressEvent
import app.event.TypeEvent
import app.home.feed.HomeSummaryFragment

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

import timber.log.Timber

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onHierarchyChangeListener
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AdGoogleCellHomeSummaryUI : AnkoComponent<Context> {

    /**
     * Assigned only in createView; calling bind first throws UninitializedPropertyAccessException
     * from resetViews.
     */
    private lateinit var title: TextView
    private lateinit var advertiser: TextView
    private lateinit var body: TextView

    private var adMediaView: MediaView? = null
    /**
     * Ad currently shown by this cell; whether it is the same object as the shared slot decides if
     * populateAdView destroys it.
     */
    private var nativeAd: NativeAd? = null
    private var adUnitId: String? = null
    /**
     * The whole vertical layout, with its media and texts, is registered as the call-to-action
     * view, so a tap anywhere on the cell counts as an ad click.
     */
    private var callToActionView: LinearLayout? = null
    private var adView: NativeAdView? = null
    /**
     * Created lazily in subscribeEvents and cleared but kept on detach, so one container is reused
     * for the cell's lifetime.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Last bound place; onAdEvent compares it with TypeEvent.type, and ad loads store their result
     * in the slot only while it is set.
     */
    private var currentItem: ProgressEvent.Place? = null
    /**
     * Captured in createView; while it is null, loadAd builds nothing and no request is sent.
     */
    private var context: Context? = null

    companion object {

        /**
         * Logs load, failure and click callbacks for companion preloads, tagged with the place
         * that asked; the failure override does not call super.
         */
        private class AdEventListener(private val event: ProgressEvent.Place) : AdListener() {

            override fun onAdLoaded() {
                super.onAdLoaded()
                Timber.d("AdGoogleCellHomeSummaryUI(%s) onAdLoaded", event)
            }

            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                Timber.d("AdGoogleCellHomeSummaryUI(%s) onAdFailedToLoad code:%s", event, errorCode)
            }

            override fun onAdClicked() {
                super.onAdClicked()
                Timber.d("AdGoogleCellHomeSummaryUI(%s) onAdClicked", event)
            }
        }

        /**
         * Preloads without a view: the result lands only in the shared slot, and a cell bound
         * later picks it up through getCurrentNativeAd.
         */
        fun requestAd(context: Context?, event: ProgressEvent.Place) {
            val adUnitId =
                if ("production" == AppResources.getString(R.string.flavor_production)) {
                    AppResources.getString(R.string.google_mobile_ads_home_summary)
                } else {
                    AppResources.getString(R.string.google_mobile_ads_dev_native)
                }

            val adLoader = AdLoader.Builder(context, adUnitId)
                .forNativeAd { unifiedNativeAd ->
                    onUnifiedAdLoaded(event, unifiedNativeAd)
                }
                .withAdListener(
                    AdEventListener(
                        event
                    )
                )
                .build()
            // The request carries no targeting, and the native ad arrives later through the
            // forNativeAd callback.
            adLoader.loadAd(AdManagerAdRequest.Builder().build())
        }

        private fun onUnifiedAdLoaded(event: ProgressEvent.Place, unifiedNativeAd: NativeAd?) {
            // Replaces any stored ad without calling destroy on it.
            HomeSummaryFragment.ad = unifiedNativeAd
            Timber.d(
                "AdGoogleCellHomeSummaryUI(%s) forUnifiedNativeAd unifiedNativeAd: %s",
                event,
                unifiedNativeAd?.headline.toString()
            )
        }
    }

    /**
     * Same logging as AdEventListener, but for per-cell loads started by loadAd, with no place
     * tag.
     */
    private class HomeAdListener : AdListener() {

        override fun onAdLoaded() {
            super.onAdLoaded()
            Timber.d("AdGoogleCellHomeSummaryUI home onAdLoaded")
        }

        override fun onAdFailedToLoad(errorCode: LoadAdError) {
            Timber.d("AdGoogleCellHomeSummaryUI home onAdFailedToLoad code:%s", errorCode)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            Timber.d("AdGoogleCellHomeSummaryUI home onAdClicked")
        }
    }


    /**
     * Two paths: a stored ad is bound at once; with none, the cell is cleared and stays invisible
     * until onNativeAdLoaded fills it, or for good if the load fails.
     */
    fun bind(item: ProgressEvent.Place, position: Int) {
        currentItem = item
        Timber.d("AdGoogleCellHomeSummaryUI item: %s position: %s", item, position)
        val tempNativeAd = getCurrentNativeAd(item)
        nativeAd = tempNativeAd
        if (tempNativeAd != null) {
            Timber.d(
                "AdGoogleCellHomeSummaryUI forUnifiedNativeAd startGoogleAd: %s",
                tempNativeAd.headline.toString()
            )
            resetViews()
            // The call-to-action view is set before setNativeAd so the SDK registers clicks on it
            // when the ad is attached.
            adView?.callToActionView = callToActionView
            adView?.setNativeAd(nativeAd)
            bindNativeAd()
        } else {
            resetViews()
            loadAdForFlavor()
            Timber.d("AdGoogleCellHomeSummaryUI home call google ad")
        }
    }

    /**
     * subscribeEvents runs here and again on each attach; because it clears first, repeated calls
     * do not stack subscriptions.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        context = ui.ctx
        subscribeEvents()

        frameLayout {
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
            // Attaching resubscribes and detaching clears, so an off-screen recycled cell ignores
            // lifecycle and type events.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = subscribeEvents()
                override fun onViewDetachedFromWindow(v: View) { disposables?.clear() }
            })
            // The NativeAdView wraps everything so the SDK can track impressions and clicks over
            // the whole cell.
            adView = unifiedNativeAdView {
                this@AdGoogleCellHomeSummaryUI.callToActionView = verticalLayout {
                    backgroundResource = R.drawable.ripple_bg
                    constraintLayout {
                        val media = mediaView {
                            id = View.generateViewId()
                            // Let the ad image keep its aspect ratio once the SDK adds it
                            onHierarchyChangeListener {
                                onChildViewAdded { _, child ->
                                    if (child is ImageView) {
                                        child.adjustViewBounds = true
                                    }
                                }
                            }
                        }.lparams(width = MATCH_CONSTRAINT, height = MATCH_CONSTRAINT) {
                            // Both dimensions are MATCH_CONSTRAINT, so the width fills the parent
                            // up to 428dp and the height follows the ratio: 428dp wide gives 428 /
                            // 1.91 ≈ 224dp, which equals the height cap.
                            dimensionRatio = "1.91:1"
                            matchConstraintMaxWidth = DisplayHelper.dpToPx(428)
                            matchConstraintMaxHeight = DisplayHelper.dpToPx(224)
                            topMargin = DisplayHelper.dpToPx(12)
                            leftToLeft = PARENT_ID
                            rightToRight = PARENT_ID
                            topToTop = PARENT_ID
                        }

                        // Registers the media view with the ad container so the SDK renders the
                        // ad's image or video there.
                        this@unifiedNativeAdView.mediaView = media

                        title = textView {
                            // Generated ids let the siblings below constrain to this view: title
                            // under the media, advertiser under the title, body under the
                            // advertiser, and the label under the body.
                            id = View.generateViewId()
                            textSize = DisplayHelper.scaledTextSize(20f)
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.LEFT
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(width = matchParent) {
                            leftToLeft = PARENT_ID
                            topToBottom = this@unifiedNativeAdView.mediaView?.id ?: 0
                            topMargin = DisplayHelper.dpToPx(12)
                        }

                        advertiser = textView {
                            id = View.generateViewId()
                            textSize = DisplayHelper.scaledTextSize(10f)
                            textColorResource = R.color.ldnArticleSource
                            gravity = Gravity.LEFT
                            ellipsize = TextUtils.TruncateAt.END
                            maxLines = 1
                        }.lparams(width = matchParent) {
                            leftToLeft = PARENT_ID
                            topToBottom = title.id
                        }

                        body = textView {
                            id = View.generateViewId()
                            gravity = Gravity.LEFT
                        }.lparams(width = matchParent) {
                            topMargin = DisplayHelper.dpToPx(8)
                            leftToLeft = PARENT_ID
                            topToBottom = advertiser.id
                        }

                        // Fixed ad label, right-aligned under the body text.
                        textView {
                            textResource = R.string.cell_ad_label
                            textColorResource = R.color.ldnArticleSource
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.RIGHT
                        }.lparams(width = matchParent) {
                            topMargin = DisplayHelper.dpToPx(16)
                            rightToRight = PARENT_ID
                            topToBottom = body.id
                        }
                    }.lparams(width = matchParent) {
                        leftMargin = DisplayHelper.dpToPx(16)
                        rightMargin = DisplayHelper.dpToPx(16)
                        bottomMargin = DisplayHelper.dpToPx(16)
                    }
                    // 10dp strip in the screen background colour that separates this cell from the
                    // next feed item.
                    view {
                        backgroundResource = R.color.colorScreenBack
                    }.lparams(width = matchParent, height = DisplayHelper.dpToPx(10))
                }.lparams(width = matchParent)
            }.lparams(width = matchParent)
        }
    }

    // Anko builder for the ad container view
    private fun ViewManager.unifiedNativeAdView(init: NativeAdView.() -> Unit): NativeAdView =
        ankoView({ NativeAdView(it) }, theme = 0, init = init)

    // Anko builder for the ad media view
    private fun ViewManager.mediaView(init: MediaView.() -> Unit): MediaView =
        ankoView({ MediaView(it) }, theme = 0, init = init)

    /**
     * INVISIBLE keeps the cell's space while its text is blanked; the text views themselves are
     * never hidden, so the visibility set by earlier setters stays.
     */
    private fun resetViews() {
        adView?.visibility = View.INVISIBLE
        title.text = ""
        advertiser.text = ""
        body.text = ""
    }

    /**
     * Headline, advertiser and body are turned into strings with toString, so a missing asset
     * arrives as the text "null", which the setters reject.
     */
    private fun bindNativeAd() {
        val nativeAd = nativeAd

        setTitle(nativeAd?.headline.toString())
        setAdvertiser(nativeAd?.advertiser.toString())
        setBody(nativeAd?.body.toString())

        adMediaView?.mediaContent = nativeAd?.mediaContent

        // Shown only after the texts are set, so the cell never appears half filled.
        adView?.visibility = View.VISIBLE
    }

    private fun setAdvertiser(advertiser: String?) {
        Timber.d("AdGoogleCellHomeSummaryUI setAdvertiser: %s", advertiser)
        // Skips null, empty and the literal "null"; when a value is skipped, the blank text left
        // by resetViews stays.
        if (advertiser != null && advertiser != "" && advertiser != "null") {
            this.advertiser.text = advertiser
            this.advertiser.visibility = View.VISIBLE
        }
    }

    private fun setBody(body: String?) {
        Timber.d("AdGoogleCellHomeSummaryUI setBody: %s", body)
        if (body != null && body != "" && body != "null") {
            this.body.text = body
            this.body.visibility = View.VISIBLE
        }
    }

    /**
     * Writes the shared slot; passing null empties it, so the next bind of any cell starts a new
     * load.
     */
    private fun setCurrentNativeAd(item: ProgressEvent.Place, nativeAd: NativeAd?) {
        HomeSummaryFragment.ad = nativeAd
        Timber.d(
            "AdGoogleCellHomeSummaryUI setCurrentNativeAd Position.Summary : %s",
            HomeSummaryFragment.ad
        )
    }

    private fun setTitle(title: String?) {
        Timber.d("AdGoogleCellHomeSummaryUI setText: %s", title)
        if (title != null && title != "" && title != "null") {
            this.title.text = title
            this.title.visibility = View.VISIBLE
        }
    }

    /**
     * Every cell reads this same slot, so all bound cells show one shared ad object.
     */
    private fun getCurrentNativeAd(item: ProgressEvent.Place): NativeAd? {
        Timber.d(
            "AdGoogleCellHomeSummaryUI getCurrentNativeAd : %s",
            HomeSummaryFragment.ad
        )
        return HomeSummaryFragment.ad
    }

    /**
     * Called from createView. An existing container is reused after clear() rather than replaced. A
     * new container is created only when none exists yet.
     */
    private fun subscribeEvents() {
        // Clearing before adding keeps calls from createView and attach from duplicating
        // subscriptions on one container.
        disposables?.clear()
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(
            EventBus.ofType(LifecycleEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    logLifecycleEventError(it)
                }
                .subscribe {
                    onLifecycleEvent(it)
                }
        )
        disposables?.add(
            EventBus.ofType(TypeEvent::class.java)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    logAdEventError(it)
                }
                .subscribe {
                    onAdEvent(it)
                }
        )
    }

    private fun logLifecycleEventError(throwable: Throwable) {
        Timber.d("rx event bus error : %s", throwable.message)
    }

    private fun onLifecycleEvent(lifecycleEvent: LifecycleEvent) {
        when (lifecycleEvent.cycle) {
            // Drops this cell's reference and empties the shared slot without destroying the ad;
            // this happens only when an item has been bound.
            LifecycleEvent.Kind.ON_PAUSE -> {
                Timber.d("AdGoogleCellHomeSummaryUI LifeCycleEvent ON_PAUSE call")
                nativeAd = null
                currentItem?.let { setCurrentNativeAd(it, null) }
            }
            LifecycleEvent.Kind.ON_RESUME -> {
            }
            else -> {
            }
        }
    }

    private fun logAdEventError(throwable: Throwable) {
        Timber.d("rx event bus error : %s", throwable.message)
    }

    private fun onAdEvent(typeEvent: TypeEvent) {
        val ad = currentItem
        // Only an event whose type equals this cell's bound item clears the ad; others and unbound
        // cells ignore it.
        if (ad == null || ad != typeEvent.type) {
            return
        }
        nativeAd = null
        setCurrentNativeAd(ad, null)
    }

    private fun loadAdForFlavor() {
        adUnitId =
            if ("production" == AppResources.getString(R.string.flavor_production)) {
                AppResources.getString(R.string.google_mobile_ads_home_summary)
            } else {
                AppResources.getString(R.string.google_mobile_ads_dev_native)
            }
        // The selected unit id is kept in a field before the load starts.
        adUnitId?.let { loadAd(it) }
    }

    private fun loadAd(id: String) {
        Timber.d("AdGoogleCellHomeSummaryUI home setId: %s", id)
        // With no context, builder is null, every following step is skipped and no request is
        // sent.
        val builder = context?.let { AdLoader.Builder(it, id) }
        builder?.forNativeAd { unifiedNativeAd ->
            onNativeAdLoaded(unifiedNativeAd)
        }
        val adLoader = builder?.withAdListener(HomeAdListener())?.build()
        adLoader?.loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * Runs when the SDK delivers the ad and binds it into this instance's container as it exists
     * at that moment.
     */
    private fun onNativeAdLoaded(nativeAd: NativeAd) {
        populateAdView(nativeAd, adView)
    }

    private fun populateAdView(nativeAd: NativeAd, adView: NativeAdView?) {
        // Destroys the ad being replaced before the field is overwritten, unless it is the shared
        // stored ad that other cells may show. After the assignment, this call would reach the new ad instead.
        if (this.nativeAd !== HomeSummaryFragment.ad) {
            this.nativeAd?.destroy()
        }
        this.nativeAd = nativeAd

        // The loaded ad is stored in the shared slot only when an item is bound, so later binds
        // can reuse it without a new request.
        currentItem?.let {
            setCurrentNativeAd(it, nativeAd)
            Timber.d(
                "AdGoogleCellHomeSummaryUI populateUnifiedNativeAdView setCurrentNativeAd callFrom: %s nativeAd: %s",
                currentItem,
                nativeAd
            )
        }
        // Same order as bind: the click target is registered before the ad is attached, then texts
        // are filled and the cell is shown.
        adView?.callToActionView = callToActionView
        adView?.setNativeAd(nativeAd)

        bindNativeAd()
    }
}
