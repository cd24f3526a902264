/*
 * Builds a news-list cell that shows one native ad from the ADG SDK, with title, sponsor text,
 * thumbnail and information icon, and opens the ad's link with a view intent when tapped.
 * createView lays out the views, keeps references to them and subscribes to event-bus streams.
 * bind then either restores an ad already cached for the same place and position or starts an ADG
 * request, creating the ADG instance the first time. Results come back through the inner
 * AdListener, which fills the views and appends an AdItem to a list kept in the companion object.
 * That list is shared by every cell and is pruned when a TypeEvent refresh arrives, and createView
 * must run before bind because bind needs the stored context and views.
 */
package com.linecorp.livedoornews.common.recycler.cell

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.event.EventBus
import app.event.LifecycleEvent
import app.event.ProgressEvent
import app.event.TypeEvent

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.PreviewViewsKt.setPreviewText
import com.socdm.d.adgeneration.ADG
import com.socdm.d.adgeneration.ADGConsts
import com.socdm.d.adgeneration.ADGListener
import com.socdm.d.adgeneration.nativead.ADGInformationIconView
import com.socdm.d.adgeneration.nativead.ADGNativeAd
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Per-cell state: view references, the ADG loader, the last received native ad and the place and
 * position the cell was last bound to. All start null and are filled by createView, bind or the ad
 * callbacks.
 */
class AdvertisementCellUI : AnkoComponent<Context> {
    private var context: Context? = null
    private var titleLayout: LinearLayout? = null
    private var titleView: TextView? = null
    private var footerLayout: LinearLayout? = null
    private var sourceView: TextView? = null
    private var mainImageView: ImageView? = null
    /**
     * Set by bindAdFields only when a URL is supplied, and cleared by bind before a new request,
     * so a tap does nothing until the next ad arrives.
     */
    private var clickUrl: String? = null
    private var adg: ADG? = null
    private var iconLayout: LinearLayout? = null
    private var informationIconView: ADGInformationIconView? = null
    private var nativeAd: ADGNativeAd? = null
    private var disposables: CompositeDisposable? = null
    /**
     * adType and position are recorded by bind and read later by onReceiveAd to tag the cached
     * AdItem, so a response is stored under whatever the cell was bound to when it arrives.
     */
    private var adType: ProgressEvent.Place? = null
    private var position = 0

    /**
     * Creates this cell's single ADG loader, takes the next location id from the shared rotation,
     * configures size and response mode, then starts the first request.
     */
    private fun initAd(context: Context) {
        adg = ADG(context)

        val adgNativeAdIds = arrayOf(
                AppResources.getString(R.string.ad_location_id_list1),
                AppResources.getString(R.string.ad_location_id_list2),
                AppResources.getString(R.string.ad_location_id_list3)
        )

        // Rotate through the location ids on each initialization
        adLocationId = when (adLocationId) {
            // Worked rotation: null gives list1, list1 gives list2, list2 gives list3, and list3
            // or any other value falls to else and gives list1. Because adLocationId lives in the
            // companion, successive cells get list1, list2, list3, list1 and so on.
            null -> adgNativeAdIds[0]

            adgNativeAdIds[0] -> adgNativeAdIds[1]
            adgNativeAdIds[1] -> adgNativeAdIds[2]

            else -> adgNativeAdIds[0]
        }

        adg?.setLocationId(adLocationId)
        Timber.d("Advertisement init id : %s", adLocationId)
        // A FREE frame size, with width and height taken from integer resources.
        adg?.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(
                AppResources.getInteger(R.integer.ad_banner_width),
                AppResources.getInteger(R.integer.ad_banner_height)))

        // データだけ返却するモード
        adg?.setUsePartsResponse(true)
        // The SDK's default icon is turned off; renderAd places its own ADGInformationIconView in
        // iconLayout instead.
        adg?.setInformationIconViewDefault(false)
        adg?.setAdListener(AdListener())
        // Requests an ad asynchronously; the result is delivered to AdListener.
        adg?.start()
    }

    /**
     * Called from createView and on every window attach. Clearing first keeps repeated attaches
     * from stacking duplicate subscribers, and the composite is kept rather than disposed so it
     * can accept new subscriptions after clear.
     */
    private fun subscribeEvents() {
        if (disposables != null) {
            disposables!!.clear()
        }

        if (disposables == null) {
            disposables = CompositeDisposable()
        }

        // Lifecycle events are serialized and delivered on the main thread; errors are only
        // logged.
        disposables?.add(EventBus.ofType(LifecycleEvent::class.java).serialize().observeOn(AndroidSchedulers.mainThread()).doOnError {
            this.onEventBusError(it)
        }.subscribe {
            this.onLifecycleEvent(it)
        })

        // TypeEvent carries a place, and each one prunes the shared ad cache through
        // onRefreshRequested on the main thread.
        disposables?.add(EventBus.ofType(TypeEvent::class.java).serialize()
                .observeOn(AndroidSchedulers.mainThread()).doOnError {
                    this.onLifecycleError(it)
                }
                .subscribe {
                    this.onRefreshRequested(it)
                })
    }

    private fun onEventBusError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    private fun onLifecycleEvent(it: LifecycleEvent) {
        if (it.cycle == LifecycleEvent.Kind.ON_RESUME) {
        } else if (it.cycle == LifecycleEvent.Kind.ON_PAUSE) {
        }
    }

    private fun onLifecycleError(e: Throwable) {
        Timber.d("rx event bus error : %s", e.message)
    }

    /**
     * The try keeps a failure while mutating the shared list from reaching the subscriber; it is
     * only logged.
     */
    private fun onRefreshRequested(it: TypeEvent) {
        try {
            refreshData(it.type)
            Timber.d("AdvertisementCellUI call refreshData")
        } catch (e: Exception) {
            Timber.d("AdvertisementCellUI fail refreshData %s", e.message)
        }
    }

    /**
     * Bind fields into native ad's view
     *
     * @param title     Native Ad's title
     * @param sponsor   Native Ad's sponsor text
     * @param url       Native Ad's URL to click
     * @param imageUrl  Native Ad's image source URL
     */
    private fun bindAdFields(title: String?, sponsor: String?, url: String?, imageUrl: String?) {
        // Each field is applied only when non-null, so a missing value leaves what the view showed
        // before. The title and footer containers are revealed in either case.
        if (title != null) {
            titleView?.text = title
            titleView?.visibility = View.VISIBLE
        }
        titleLayout?.visibility = View.VISIBLE

        if (sponsor != null) {
            sourceView?.text = sponsor
            sourceView?.visibility = View.VISIBLE
        }
        footerLayout?.visibility = View.VISIBLE

        // A null URL keeps the previous click target.
        if (url != null) {
            clickUrl = url
        }

        // Picasso's callback decides visibility: shown after a successful load, GONE on error.
        // Without an image URL the thumbnail is GONE, and the weighted text area widens into its
        // space.
        if (imageUrl != null) {
            Picasso.get().load(imageUrl).into(mainImageView, object : Callback {
                override fun onSuccess() {
                    mainImageView?.visibility = View.VISIBLE
                }

                override fun onError(e: Exception?) {
                    mainImageView?.visibility = View.GONE
                }
            })
        } else {
            mainImageView?.visibility = View.GONE
        }
    }

    /**
     * ALL_TAB empties the whole shared cache. Any other place, including null, removes only
     * entries whose type equals it, so cells later bound to that place request fresh ads.
     */
    private fun refreshData(type: ProgressEvent.Place?) {
        Timber.d("AdvertisementCellUI call refreshData type: %s", type)
        if (type == ProgressEvent.Place.ALL_TAB) {
            getAdList().clear()
        } else {
            getAdList().removeAll { it.type == type }
        }
    }

    /**
     * The third argument is forwarded to bindAdFields as the click URL and the fourth as the image
     * source.
     */
    private fun renderAd(titleStr: String?, sponsor: String?, imageUrl: String?, mainImage: String?) {
        bindAdFields(titleStr, sponsor, imageUrl, mainImage)
        Timber.d("AdvertisementCellUI titleStr: %s sponsor: %s mainImage: %s", titleStr, sponsor, mainImage)
        // For icon view to be displayed

        iconLayout?.removeAllViews()
        // A fresh icon view is built for every received ad and kept in informationIconView. bind
        // reuses this stored view when restoring a cached ad, so a cell can restore only after it
        // has received an ad itself.
        informationIconView = ADGInformationIconView(context, nativeAd)
        informationIconView?.tag = "iconView"
        iconLayout?.addView(informationIconView)

        Timber.d("AdvertisementCellUI nothing icon new icons: %s(%s)", informationIconView, imageUrl)
    }

    /**
     * Stores the context that initAd needs later and subscribes once before the view exists; the
     * root is a FrameLayout wrapping a fixed-height row.
     */
    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        this.context = ui.ctx
        subscribeEvents()

        /// wrapper.
        return ui.frameLayout {
            // Ties subscriptions to window attachment: attach clears and re-subscribes, detach
            // clears, so bus events reach only cells currently on screen.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = subscribeEvents()
                override fun onViewDetachedFromWindow(v: View) { disposables?.clear() }
            })

            /// contents.
            relativeLayout {
                backgroundResource = R.drawable.ripple_bg
                onClick {
                    // The parsed URL is opened with ACTION_VIEW. Exceptions, such as no activity
                    // able to handle it, are printed instead of crashing the list.
                    if (clickUrl != null) {
                        val uris = Uri.parse(clickUrl)
                        val intents = Intent(Intent.ACTION_VIEW, uris)
                        try {
                            ui.ctx.startActivity(intents)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                /// inner.
                linearLayout {
                    weightSum = 1f
                    gravity = Gravity.CENTER_VERTICAL

                    // Starts with the mask drawable as a placeholder; the width is then fixed at
                    // 122dp.
                    mainImageView = imageView {
                        imageResource = R.drawable.mask
                    }.lparams(width = wrapContent, height = wrapContent) {
                        leftMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.ad_thumbnail_right_margin))
                        width = DisplayHelper.converter.dpToPx(122)
                    }


                    // text.
                    relativeLayout {
                        verticalLayout {
                            // titleArea.
                            titleLayout = verticalLayout {
                                // INVISIBLE rather than GONE so the row keeps its layout while
                                // waiting; bindAdFields reveals it.
                                visibility = View.INVISIBLE

                                // title.
                                titleView = textView {
                                    setPreviewText(this, "headline")
                                    textSize = DisplayHelper.converter.scaledTextSize(15f)
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER_VERTICAL
                                    ellipsize = TextUtils.TruncateAt.END
                                    maxLines = AppResources.getInteger(R.integer.ad_title_max_line)
                                }
                            }.lparams(width = wrapContent, height = wrapContent) {
                                width = matchParent
                                weight = 1f
                                topMargin = DisplayHelper.converter.dpToPx(11)
                                rightMargin = DisplayHelper.converter.dpToPx(8)
                                bottomMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.ad_title_margin_bottom))
                            }


                            // infoLayout.
                            footerLayout = linearLayout {
                                // Hidden the same way as the title until an ad is bound.
                                visibility = View.INVISIBLE
                                gravity = Gravity.CENTER_VERTICAL

                                // sponsor.
                                sourceView = textView {
                                    visibility = View.INVISIBLE

                                    setPreviewText(this, "source")
                                    textColorResource = R.color.ldnArticleSource
                                    ellipsize = TextUtils.TruncateAt.END
                                    maxLines = 1
                                    textSize = DisplayHelper.converter.scaledTextSize(10f)
                                    gravity = Gravity.CENTER_VERTICAL
                                }.lparams {
                                    width = wrapContent
                                    height = wrapContent
                                    weight = 1f
                                }

                                // Holds only the information icon; renderAd and bind empty it
                                // before adding one, so it never shows two.
                                iconLayout = linearLayout {
                                }.lparams() {
                                    width = wrapContent
                                    height = wrapContent
                                    gravity = Gravity.CENTER_VERTICAL
                                    leftMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.ad_text_margin_left))
                                    rightMargin = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.ad_text_margin_right))
                                }

                            }.lparams(width = wrapContent, height = wrapContent) {
                                width = matchParent
                                // The footer has a fixed 32dp height and sits at the bottom of the
                                // text column.
                                height = DisplayHelper.converter.dpToPx(32)
                                gravity = Gravity.BOTTOM
                                bottomMargin = DisplayHelper.converter.dpToPx(2)
                            }
                        }.lparams(width = wrapContent, height = wrapContent) {
                            width = matchParent
                            height = matchParent
                            addRule(RelativeLayout.CENTER_VERTICAL)
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            leftMargin = DisplayHelper.converter.dpToPx(13)
                            rightMargin = DisplayHelper.converter.dpToPx(8)
                        }
                    }.lparams(width = matchParent, height = matchParent) {
                        weight = 1f
                    }
                }.lparams(width = wrapContent, height = wrapContent) {
                    width = matchParent
                    height = matchParent
                }

                // lineArea.
                view {
                    // A thin divider along the bottom of the row, its height taken from
                    // border_line_height.
                    backgroundResource = R.color.ldnBorderGray
                }.lparams(width = wrapContent, height = wrapContent) {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    width = matchParent
                    height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.border_line_height))
                }
            }.lparams(width = matchParent, height = DisplayHelper.converter.dpToPx(AppResources.getInteger(R.integer.article_row_height)))
        }
    }


    /**
     * Load ad into view
     */
    fun bind(item: ProgressEvent.Place, position: Int) {
        // Remembers the place and position for the AdItem that onReceiveAd will cache.
        this.adType = item
        this.position = position
        Timber.d("AdvertisementCellUI item: %s position: %s", item, position)

        var hasDataInList = false

        // A cached entry is reused only if place and position both match, the place is not
        // ARTICLE_UNDER and this cell already holds an icon view. For example, bind(place, 3)
        // after an ad was cached as (place, 3) restores it without a request, while ARTICLE_UNDER
        // always requests. If several entries match, each is applied in turn and the last wins.
        getAdList().forEach {
            // すでに表示されている広告があるかどうか
            if (it.type == item && it.position == position && item != ProgressEvent.Place.ARTICLE_UNDER) {
                if (informationIconView != null) {
                    bindAdFields(it.title, it.sponsor, it.url, it.imageUrl)
                    hasDataInList = true
                    Timber.d("AdvertisementCellUI start(Already has data)")
                    iconLayout?.removeAllViews()
                    iconLayout?.addView(informationIconView)
                }
            }
        }

        // Otherwise the views are hidden and a request is made. An existing loader is restarted;
        // without one, initAd runs, and only once createView has stored a context.
        if (!hasDataInList) {
            // Hide the views then new ad comes, we will show them again
            mainImageView?.visibility = View.INVISIBLE
            titleLayout?.visibility = View.INVISIBLE
            footerLayout?.visibility = View.INVISIBLE
            sourceView?.visibility = View.INVISIBLE

            if (adg != null) {
                clickUrl = null
                adg?.start()
                Timber.d("AdvertisementCellUI start(Normal)")
            } else {
                if (context != null) {
                    initAd(context!!)
                    Timber.d("AdvertisementCellUI start(init)")
                }
            }
        }
    }

    /**
     * An inner class, so callbacks write straight into this cell's fields and views.
     */
    inner class AdListener : ADGListener() {
        /**
         * Callback when an ad could not be received.
         *
         * @param code ErrorCode that was happened
         */
        override fun onFailedToReceiveAd(code: ADGConsts.ADGErrorCode?) {
            Timber.d("AdvertisementCellUI Failed to receive an ad.")

            // NO_AD, NEED_CONNECTION and EXCEED_LIMIT end without retrying. Any other code,
            // including null, restarts the same loader at once.
            when (code) {
                ADGConsts.ADGErrorCode.NO_AD -> return
                ADGConsts.ADGErrorCode.NEED_CONNECTION -> return
                ADGConsts.ADGErrorCode.EXCEED_LIMIT -> return
                else -> adg?.start()
            }


        }

        /**
         * ADGListener#onReceiveAd(Object)
         * Callback when the ad is received.
         */
        override fun onReceiveAd(ad: Any?) {
            Timber.d("AdvertisementCellUI Received an nativeAd(AdvertisementCellUI)")

            // Only ADGNativeAd results are rendered and cached; any other object is ignored.
            if (ad is ADGNativeAd) {
                nativeAd = ad

                if (nativeAd != null) {
                    val adData = nativeAd

                    // titleStr
                    val titleStr = adData?.title?.text

                    // sponsor
                    val sponsor = adData?.sponsored?.value

                    // link url
                    val imageUrl = adData?.link?.url

                    // mainImageUrl
                    val mainImageUrl = adData?.mainImage?.url

                    renderAd(titleStr, sponsor, imageUrl, mainImageUrl)

                    // Every received ad is appended, never replacing an earlier entry, so one
                    // place and position can collect several entries until refreshData removes
                    // them.
                    getAdList().add(AdItem(adType, position, titleStr, sponsor, imageUrl, mainImageUrl))
                }
            }
        }

        /**
         * ADGListener#onReceiveAd()
         */
        override fun onReceiveAd() {
            Timber.d("AdvertisementCellUI Received an ad.")
        }
    }

    /**
     * Shared across all cells in the process: the location-id rotation and the ad cache.
     */
    companion object {
        private var adLocationId: String? = null
        /**
         * Returns the live list itself, so callers such as refreshData mutate the shared cache
         * directly.
         */
        fun getAdList(): MutableList<AdItem> {
            return adDataList
        }

        private val adDataList = mutableListOf<AdItem>()
        /**
         * One cached ad: url is the click link and imageUrl the main image source, as stored by
         * onReceiveAd.
         */
        class AdItem(
                val type: ProgressEvent.Place?,
                val position: Int,
                val title: String?,
                val sponsor: String?,
                val url: String?,
                val imageUrl: String?
        )
    }
}
