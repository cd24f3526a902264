/*
 * Builds a native-ad page with Anko and fills it with a Google native ad over a blurred background
 * image, passing touches and swipes to the owning StoryAdFragment. createView must run first,
 * because the other methods use mContext and the lateinit views it assigns. Loaded ads are kept in
 * six static slots on StoryAdFragment, chosen by adType. showAdForType reuses a filled slot and
 * only requests a new ad through AdLoader when the slot is empty; each loaded ad is written back
 * to its slot and bound to the NativeAdView. The companion reads the ad unit ids from string
 * resources and can prefill all six slots with loadAllAds, while a RenderScript blur runs on an
 * AsyncTask to make the background.
 */
package com.linecorp.livedoornews.app.story.digest

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper

import app.event.ProgressEvent

import timber.log.Timber

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.bottomPadding

/**
 * Anko component whose view tree is owned by a StoryAdFragment, which is reached through ui.owner
 * in the touch listeners.
 */
class AdPageUI : AnkoComponent<StoryAdFragment> {
    /**
     * Becomes true only at the end of createView. The AdLoader listener in loadGoogleAd checks it
     * through isReady before touching any views.
     */
    private var ready : Boolean = false

    val isReady: Boolean
        get() = ready

    /**
     * Set from the Anko context in createView and used later for animations, drawables and
     * AdLoader builders.
     */
    private lateinit var mContext : Context

    lateinit var rootLayout: CoordinatorLayout
    private lateinit var blurBg : ImageView
    private lateinit var titleText : TextView
    /**
     * Holds the message frame and starts invisible. It is also registered as the call-to-action
     * view of the NativeAdView, so taps on it count as ad clicks.
     */
    lateinit var baseLayout : RelativeLayout
    lateinit var levelProgress : ProgressBar
    /**
     * The ad currently shown. It is replaced by showAdForType and bindNativeAd, and bindNativeAd
     * destroys the previous one.
     */
    private var nativeAd: NativeAd? = null

    private lateinit var contentLayout: ConstraintLayout
    lateinit var progressBase: FrameLayout
    private lateinit var textFrame: LinearLayout
    private lateinit var messageText: TextView

    /**
     * Slot key last passed to showAdForType. Values 2, 6, 10, 14 and 18 select the first to fifth
     * slot, and any other value selects the sixth.
     */
    private var adType = 0
    private var nativeAdView: NativeAdView? = null
    private var mediaView: MediaView? = null

    /**
     * Binds the current ad to the NativeAdView again without changing the text or the animations.
     * It does nothing when no ad is held.
     */
    fun refreshNativeAd() {
        (nativeAd)?.let { native ->
            nativeAdView?.setNativeAd(native)
        }
    }

    /**
     * Clears the blurred image, including one that BlurBackgroundTask set earlier.
     */
    fun clearBlurBackground() {
        blurBg.setImageDrawable(null)
    }

    /**
     * Anko builder for a MediaView, so one can be declared inline inside the DSL tree with no
     * theme override.
     */
    private fun ViewManager.mediaView(init: MediaView.() -> Unit): MediaView {
        return ankoView({ MediaView(it) }, theme = 0, init = init)
    }

    /**
     * Anko builder for the NativeAdView that wraps the whole ad layout; setMediaView and
     * callToActionView are set on it.
     */
    private fun ViewManager.unifiedNativeAdView(init: NativeAdView.() -> Unit): NativeAdView {
        return ankoView({ NativeAdView(it) }, theme = 0, init = init)
    }

    /**
     * Called from the AdLoader callback in loadGoogleAd. It destroys the ad held so far, stores
     * the new one, caches it in the slot for adType, binds it and then shows its text.
     */
    private fun bindNativeAd(ad: NativeAd, nativeAdView: NativeAdView?) {
        // （必要なら）以前の広告を明示的に破棄
        nativeAd?.destroy()

        // 広告を保持して UI を更新
        this.nativeAd = ad

        // Uses the adType field that showAdForType set before the request, so the ad goes back
        // into the slot it was requested for.
        reportAdForType(ad, adType)

        // baseLayout becomes the call-to-action view before setNativeAd, so the SDK registers it
        // together with the ad.
        if (nativeAdView != null){
            nativeAdView.callToActionView = this.baseLayout
            nativeAdView.setNativeAd(ad)
        }
        updateAdContent()
    }

    /**
     * Hides the ad and clears the title while a new request is pending, so content from an earlier
     * ad does not show.
     */
    private fun resetAdViews() {
        this.nativeAdView?.visibility = View.INVISIBLE
        this.titleText.visibility = View.INVISIBLE
        this.titleText.text = ""
    }

    /**
     * Copies the headline and body into the text views, starts the reveal animation and gives the
     * media view the ad's media content. Media is only set when the ad has any.
     */
    private fun updateAdContent() {
        titleText?.text = nativeAd?.headline.toString()
        titleText.visibility = View.VISIBLE
        messageText?.text = nativeAd?.body
        showAdWithAnimation()
        val mediaContent: MediaContent? = nativeAd?.mediaContent
        mediaContent?.let {
            mediaView?.mediaContent = it
        }
        nativeAdView?.visibility = View.VISIBLE
    }

    /**
     * Writes the ad into the static StoryAdFragment slot for the given key. For example, adType 10
     * stores it in thirdAd, and an unknown value such as 3 falls through to sixthAd.
     */
    private fun reportAdForType(ad: NativeAd, adType: Int) {
        when (adType){
            2 -> StoryAdFragment.firstAd = ad
            6 -> StoryAdFragment.secondAd = ad
            10 -> StoryAdFragment.thirdAd = ad
            14 -> StoryAdFragment.fourthAd = ad
            18 -> StoryAdFragment.fifthAd = ad
            else ->  StoryAdFragment.sixthAd = ad
        }
    }

    /**
     * Fades baseLayout to full alpha over 300 ms and zooms the text frame in. Both views stay
     * hidden until the fade ends, and then baseLayout and the progress bar become visible.
     */
    private fun showAdWithAnimation() {
        val scaleIn: Animation = AnimationUtils.loadAnimation(this.mContext, R.anim.zoom_in)
        val fadein = this.baseLayout.animate().alpha(1f)
        fadein.setDuration(300).interpolator = AccelerateInterpolator()
        fadein.setListener(object: AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                baseLayout.visibility = View.VISIBLE
                progressBase.visibility = View.VISIBLE
            }
        })
        (textFrame)?.startAnimation(scaleIn)
    }

    /**
     * Reads a slot using the same key mapping as reportAdForType, so a store and a later read with
     * the same adType hit the same slot. It returns null when that slot was never filled.
     */
    private fun selectNativeAd(adType: Int): NativeAd? {
        return when (adType) {
            2 -> StoryAdFragment.firstAd
            6 -> StoryAdFragment.secondAd
            10 -> StoryAdFragment.thirdAd
            14 -> StoryAdFragment.fourthAd
            18 -> StoryAdFragment.fifthAd
            else -> StoryAdFragment.sixthAd
        }
    }


    /**
     * Builds the tree in this order: blurred image, dark mask frame, NativeAdView, label, title,
     * 16:9 media with a touch layer on top, message and progress bar. Each view the other methods
     * need is stored in a field.
     */
    override fun createView(ui: AnkoContext<StoryAdFragment>): CoordinatorLayout = with(ui) {
        // Must be set before anything that uses mContext, such as showAdWithAnimation or
        // loadGoogleAd.
        this@AdPageUI.mContext = ui.ctx

        AnimationUtils.loadAnimation(ui.ctx, R.anim.button_scale)

        // Inside the coordinator, the image comes first so it is drawn below the mask frame.
        rootLayout = coordinatorLayout {

            blurBg = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(R.drawable.no_image_summary)
            }.lparams(width = matchParent, height = matchParent)

            // Full-size mask that sits over the blurred image. Touches on its empty area go to
            // navigateStory through the listener below.
            frameLayout {
                backgroundColor = AppResources.getColor(R.color.story_background_dark_mask)
                // An empty click handler makes the view clickable. A clickable view consumes
                // ACTION_DOWN once the touch listener returns false for it, so it still receives
                // the ACTION_UP the listener acts on.
                onClick { }
                setOnTouchListener(createTouchListener(ui, this))

                relativeLayout {
                    frameLayout {
                        // Kept in a field so showAdForType, bindNativeAd and resetAdViews can
                        // attach ads or hide the whole ad.
                        this@AdPageUI.nativeAdView = unifiedNativeAdView {
                            verticalLayout {
                                onClick { }
                                setOnTouchListener(createTouchListener(ui, this))

                                linearLayout {
                                    textView {
                                        onClick { }
                                        // With isContent set to true, a short tap anywhere on the
                                        // label moves to the next page instead of choosing a side
                                        // of the screen.
                                        setOnTouchListener(createTouchListener(ui, this, true))
                                        padding = AppResources.getInteger(R.integer.story_text_padding).dp
                                        minimumWidth = 96.dp
                                        text = "広告"
                                        backgroundResource = R.drawable.bg_rounded_blue_button
                                        textColor = AppResources.getColor(R.color.ldnWhite)
                                        textSize = AppResources.getInteger(R.integer.story_text_size).toFloat().dp
                                        gravity = Gravity.CENTER
                                    }.lparams(width = wrapContent, height = wrapContent)
                                }.lparams(width = matchParent, height = wrapContent)

                                // Starts invisible with empty text until updateAdContent fills in
                                // the headline.
                                titleText =
                                    textView {
                                        onClick { }
                                        setOnTouchListener(createTouchListener(ui, this, true))
                                        visibility = View.INVISIBLE
                                        padding = AppResources.getInteger(R.integer.story_text_padding).dp
                                        text = ""
                                        backgroundResource = R.drawable.bg_rounded
                                        textColor = AppResources.getColor(R.color.ldnTextDefault)
                                        textSize = AppResources.getInteger(R.integer.story_text_size).toFloat().dp
                                        gravity = Gravity.CENTER
                                    }.lparams(width = wrapContent, height = wrapContent) {
                                        topMargin = 8.dp
                                    }
                                // ConstraintLayout holds the media view and the overlay. Both need
                                // generated ids so the overlay's constraints can refer to the
                                // media view.
                                contentLayout = constraintLayout {
                                    id = View.generateViewId()
                                    val adMediaView =
                                        mediaView {
                                            id = View.generateViewId()
                                            setPadding(0, 0, 0, 0)
                                        }
                                    // Width is matchParent and height is 0 with a 16:9 ratio, so
                                    // the height comes from the width. A 1080 px wide layout gives
                                    // 607 px.
                                    adMediaView.layoutParams = ConstraintLayout.LayoutParams(matchParent, 0).apply {
                                        dimensionRatio = "16:9"
                                        matchConstraintMaxWidth = matchParent
                                        matchConstraintMaxHeight = matchParent
                                        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                                        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                        validate()
                                    }

                                    // Tells the NativeAdView which MediaView shows the ad's media,
                                    // so updateAdContent can reach it through the mediaView field.
                                    this@unifiedNativeAdView.setMediaView(adMediaView)

                                    // Touch layer over the media view
                                    view {
                                        onClick { }
                                        setOnTouchListener(createTouchListener(ui, this, true))
                                    }.lparams(width = matchParent, height = 0) {
                                        // After setMediaView this resolves to adMediaView's id, so
                                        // the overlay covers exactly the media area. 0 is used if
                                        // no media view is set.
                                        topToTop = this@unifiedNativeAdView.mediaView?.id ?: 0
                                        leftToLeft = this@unifiedNativeAdView.mediaView?.id ?: 0
                                        rightToRight = this@unifiedNativeAdView.mediaView?.id ?: 0
                                        bottomToBottom = this@unifiedNativeAdView.mediaView?.id ?: 0
                                        validate()
                                    }
                                }.lparams(width = matchParent, height = wrapContent) {
                                    topMargin = 10.dp
                                }
                                verticalLayout {
                                    frameLayout {
                                        // Stored so the call-to-action link and
                                        // showAdWithAnimation can use it. It starts invisible and
                                        // only becomes visible when the fade-in ends.
                                        this@AdPageUI.baseLayout =
                                            relativeLayout{
                                                minimumHeight = 50.dp
                                                visibility = View.INVISIBLE
                                                this@AdPageUI.textFrame =
                                                    linearLayout{
                                                        backgroundResource = R.drawable.rounded_corners
                                                        this@AdPageUI.messageText =
                                                            textView {
                                                                onClick { }
                                                                setOnTouchListener(createTouchListener(ui, this, true))
                                                                padding = AppResources.getInteger(R.integer.story_text_padding).dp
                                                                bottomPadding = 14.dp
                                                                textSize = 15f.dp
                                                                text = ""
                                                            }.lparams(width = wrapContent, height = wrapContent) {
                                                                gravity = Gravity.CENTER_VERTICAL
                                                            }
                                                    }.lparams(width = matchParent, height = wrapContent) {
                                                        topMargin = 5.dp
                                                    }
                                            }.lparams(width = matchParent, height = wrapContent)
                                        // Frame with the progress bar, placed at the bottom of the
                                        // base frame and made visible by showAdWithAnimation.
                                        this@AdPageUI.progressBase =
                                            frameLayout {
                                                this@AdPageUI.levelProgress =
                                                    horizontalProgressBar {
                                                        // The owner reads and advances levelProgress; here
                                                        // it starts empty with a range of 0 to 50.
                                                        max = 50
                                                        progress = 0
                                                        progressDrawable = AppResources.getDrawable(ui.ctx, R.drawable.alpha_bg_progress)
                                                    }.lparams(width = matchParent, height = wrapContent)
                                            }.lparams(width = matchParent, height = AppResources.getInteger(R.integer.progress_bar_height).dp) {
                                                gravity = Gravity.BOTTOM
                                            }
                                    }.lparams(width = matchParent, height = wrapContent)
                                }.lparams(width = matchParent, height = wrapContent){
                                    topMargin = 20.dp
                                }
                            }.lparams(width = matchParent, height = wrapContent) {
                                gravity = Gravity.TOP
                            }
                        }.lparams(width = matchParent, height = wrapContent)
                    }.lparams(width = matchParent, height = wrapContent) {
                        z = 20.0f
                    }
                }.lparams(width = matchParent, height = matchParent)
                // The top padding keeps the content below the header height from resources, with
                // 16 dp on the left and right.
                setPadding(16.dp, AppResources.getInteger(R.integer.story_header_height).dp, 16.dp, 0)
            }.lparams(width = matchParent, height = matchParent) {
                // This behavior lets the coordinator place the frame below an app bar, if one is
                // present.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
        // Set only after every lateinit view is assigned. From here on, the onAdLoaded path in
        // loadGoogleAd may update the page.
        ready = true
        rootLayout
    }

    /**
     * Blurs the bitmap in place off the main thread and then shows it in target. The bitmap must
     * be mutable, because copyTo writes into it.
     */
    private class BlurBackgroundTask(private val context: Context, private val target: ImageView, private val bitmap: Bitmap?): AsyncTask<Void, Void, Void>(){
        //背景処理
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // Any exception in this block is caught and ignored. The bitmap then stays as it
                // was, and onPostExecute still sets it, even when it is null.
                val renderScript: RenderScript = RenderScript.create(context)
                // The blur writes into a second allocation, and copyTo writes the blurred pixels
                // back into the same bitmap.
                val allocation: Allocation = Allocation.createFromBitmap(renderScript, this.bitmap)
                val output: Allocation = Allocation.createTyped(renderScript, allocation.type)
                val blur: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, allocation.element)
                // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so 15 gives a strong
                // blur that is still within range.
                blur.setRadius(15f)
                blur.setInput(allocation)
                blur.forEach(output)
                output.copyTo(this.bitmap)
                blur.destroy()
                output.destroy()
                allocation.destroy()
                renderScript.destroy()
            } catch (e: java.lang.Exception) {
            }
            return null
        }

        //バックグランド処理の終了後に呼び出されるメソッド
        override fun onPostExecute(result: Void?){
            // Runs on the main thread after doInBackground, so setting the image on the view here
            // is allowed.
            this.target.setImageBitmap(this.bitmap)
        }
    }

    // Forwards touch down, taps and vertical swipes to the owner
    private fun createTouchListener(ui: AnkoContext<StoryAdFragment>, view: View, isContent: Boolean = false): View.OnTouchListener {
        // The state lives in this object, so each view gets its own record of where the touch went
        // down and where it was lifted.
        return object : View.OnTouchListener {
            /**
             * Vertical movement in pixels up to which a touch still counts as a tap rather than a
             * swipe.
             */
            private val MAX_TAP_DISTANCE = 100
            private var downX = 0F
            private var downY = 0F
            private var upX = 0F
            private var upY = 0F

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) {
                    return false
                }
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        this.downX = event.x
                        this.downY = event.y
                        // Every touch-down pauses the owner's progress, whether it later turns
                        // into a tap or a swipe.
                        ui.owner.pauseProgress()
                    }
                    MotionEvent.ACTION_UP -> {
                        this.upX = event.x
                        this.upY = event.y
                        // A swipe counts only by its vertical distance. For example, down at y=500
                        // and up at y=350 gives 150, which is above 100, so it is a swipe.
                        if (Math.abs(this.downY - this.upY) > MAX_TAP_DISTANCE){
                            // A negative value means the finger moved down the screen, which goes
                            // to handleBackPress. A positive value means it moved up, which goes
                            // to triggerNextButton.
                            if (this.downY - this.upY < 0){
                                ui.owner.handleBackPress()
                            }else if (this.downY - this.upY > 0) {
                                ui.owner.triggerNextButton()
                            }
                        }else{
                            // Content views always move forward on a tap. Other views split their
                            // width, so a tap in the left third goes back.
                            if (isContent) {
                                ui.owner.triggerNextButton()
                            } else {
                                // With a 900 px wide view, thirdWidth is 300, so lifting at x=120
                                // passes true to navigateStory and lifting at x=600 passes false.
                                val thirdWidth = view.width / 3
                                ui.owner.navigateStory(thirdWidth > this.upX)
                            }
                        }
                        // Consuming ACTION_UP keeps the view's own click handling from running, so
                        // only the owner's navigation happens.
                        return true
                    }
                }
                // ACTION_DOWN and any other action are not consumed here, and the clickable view's
                // own onTouchEvent takes them.
                return false
            }
        }
    }

    /**
     * Must be called after createView, since it uses mContext and blurBg. The blur runs in the
     * background while the ad is chosen right away.
     */
    fun applyBlurBackground(adType: Int){
        val drawable = AppResources.getDrawable(this.mContext, R.drawable.dummy_382)
        val bitmap = (drawable as BitmapDrawable).bitmap
        // The drawable's bitmap is copied to a mutable ARGB_8888 bitmap because the blur task
        // writes its result back into it.
        val mutableBitmap = bitmap?.copy(Bitmap.Config.ARGB_8888, true)  // Bitmapオブジェクトを生成
        BlurBackgroundTask(mContext, blurBg, mutableBitmap).execute()
        this.showAdForType(adType)
    }

    /**
     * When the slot for adType holds an ad, that ad is shown at once. Otherwise the ad views are
     * hidden and a new request goes to the unit id for that slot, and the result arrives through
     * bindNativeAd.
     */
    fun showAdForType(adType: Int){
        val unifiedNativeAd = selectNativeAd(adType)
        // nativeAd becomes null here when the slot is empty, so the destroy call in bindNativeAd
        // has nothing to destroy on that path.
        this.nativeAd = unifiedNativeAd
        this.adType = adType
        if (unifiedNativeAd != null) {
            Timber.d(
                "AdPageUI forUnifiedNativeAd startGoogleAd: %s",
                unifiedNativeAd.headline.toString()
            )
            // Sets the call-to-action view before binding, as bindNativeAd also does.
            this.nativeAdView?.callToActionView = this.baseLayout
            this.nativeAd?.let {
                this.nativeAdView?.setNativeAd(it)
            }
            this.updateAdContent()

        }else{
            this.resetAdViews()
            // The same key mapping as the slots, so a requested ad and its stored slot use the
            // same key. Outside production all six ids are equal.
            val adId: String = when (adType) {
                2 -> adIdStoryFirst
                6 -> adIdStorySecond
                10 -> adIdStoryThird
                14 -> adIdStoryFourth
                18 -> adIdStoryFifth
                else -> adIdStorySixth
            }
            loadGoogleAd(adId)
            Timber.d("AdPageUI home call google ad")
        }
    }


    /**
     * Each call builds a new AdLoader for a single request. The native-ad callback binds the
     * result to this page, and the listener only logs and redraws.
     */
    private fun loadGoogleAd(AD_UNIT_ID: String){
        Timber.d("AdPageUI home setId: %s", AD_UNIT_ID)
        val builder = AdLoader.Builder(mContext, AD_UNIT_ID)
        // Passes the loaded ad to bindNativeAd, which caches it, binds it and shows it.
        builder.forNativeAd { unifiedNativeAd ->
            bindNativeAd(unifiedNativeAd, this.nativeAdView)
        }

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                Timber.d("AdPageUI home onAdClicked")
            }

            // A failed load is only logged, so the views that resetAdViews hid stay hidden.
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                Timber.d("AdPageUI home onAdFailedToLoad code:%s", errorCode)
            }

            // Once the page is built, it reads the slot again and, if the slot is filled, calls
            // showAdForType to rebind and animate the ad.
            override fun onAdLoaded() {
                super.onAdLoaded()
                if (isReady){
                    nativeAd = selectNativeAd(adType)
                    var unifiedNativeAd = nativeAd
                    if (unifiedNativeAd != null) {
                        showAdForType(adType)
                    }
                }

                Timber.d("AdPageUI home onAdLoaded")
            }
        })
            .build()

        // Sends a default Ad Manager request with no extra targeting.
        adLoader.loadAd(AdManagerAdRequest.Builder().build())

    }

    /**
     * The ids are read once when the companion is first used and are shared by every AdPageUI
     * instance.
     */
    companion object {
        /**
         * When the flavor string equals "production", six separate unit ids are read. Otherwise
         * the list holds one development native unit id.
         */
        private val adUnitIds: List<String> =
            if ("production" == AppResources.getString(R.string.flavor_production)) listOf(
                R.string.google_mobile_ads_stories_1st,
                R.string.google_mobile_ads_stories_2nd,
                R.string.google_mobile_ads_stories_3rd,
                R.string.google_mobile_ads_stories_4th,
                R.string.google_mobile_ads_stories_5th,
                R.string.google_mobile_ads_stories_6th
            ).map{AppResources.getString(it)} else List(1) {
                AppResources.getString(R.string.google_mobile_ads_dev_native)
            }

        private val adIdStoryFirst: String = adUnitIds[0]
        /**
         * getOrElse falls back to index 0, so with the one-entry list all six ids are that same
         * development id.
         */
        private val adIdStorySecond: String = adUnitIds.getOrElse(1) { adUnitIds[0] }
        private val adIdStoryThird: String = adUnitIds.getOrElse(2) { adUnitIds[0] }
        private val adIdStoryFourth: String = adUnitIds.getOrElse(3) { adUnitIds[0] }
        private val adIdStoryFifth: String = adUnitIds.getOrElse(4) { adUnitIds[0] }
        private val adIdStorySixth: String = adUnitIds.getOrElse(5) { adUnitIds[0] }

        /**
         * Public getters give the prefetch code the same ids that showAdForType uses.
         */
        fun getFirstAdId(): String = adIdStoryFirst
        fun getSecondAdId(): String = adIdStorySecond
        fun getThirdAdId(): String = adIdStoryThird
        fun getFourthAdId():String = adIdStoryFourth
        fun getFifthAdId():String = adIdStoryFifth
        fun getSixthAdId():String = adIdStorySixth


       /**
        * Starts six separate requests, one per slot, so each slot can be filled before its page is
        * shown.
        */
       fun loadAllAds(context: Context?, event: ProgressEvent.Place){
            loadAdUnit(context, event, getFirstAdId())
            loadAdUnit(context, event, getSecondAdId())
            loadAdUnit(context, event, getThirdAdId())
            loadAdUnit(context, event, getFourthAdId())
            loadAdUnit(context, event, getFifthAdId())
            loadAdUnit(context, event, getSixthAdId())
        }

        /**
         * Requests one native ad and stores it in the slot whose id matches adId. A null context
         * skips the request because no builder is made.
         */
        private fun loadAdUnit(context: Context?, event: ProgressEvent.Place, adId: String){
            val builder = if(context != null) AdLoader.Builder(context, adId) else null
            builder?.forNativeAd { unifiedNativeAd ->
                when(adId){
                    // The when takes the first branch that matches, so when all six ids are equal,
                    // every loaded ad is stored in firstAd.
                    getFirstAdId() -> { StoryAdFragment.firstAd = unifiedNativeAd }
                    getSecondAdId() -> { StoryAdFragment.secondAd = unifiedNativeAd }
                    getThirdAdId() -> { StoryAdFragment.thirdAd = unifiedNativeAd }
                    getFourthAdId() -> { StoryAdFragment.fourthAd = unifiedNativeAd }
                    getFifthAdId() -> { StoryAdFragment.fifthAd = unifiedNativeAd }
                    getSixthAdId() -> { StoryAdFragment.sixthAd = unifiedNativeAd }
                }
                Timber.d("AdPageUI forUnifiedNativeAd unifiedNativeAd: %s", unifiedNativeAd.headline)
            }

            val adLoader = builder?.withAdListener(object : AdListener() {

                override fun onAdClicked() {
                    super.onAdClicked()
                    Timber.d("AdPageUI onAdClicked")
                }

                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    Timber.d("AdPageUI onAdFailedToLoad code:%s", errorCode)
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Timber.d("AdPageUI onAdLoaded")
                }
            })?.build()

            // adLoader is null only when the context was null, and the safe call then skips
            // loading.
            adLoader?.loadAd(AdManagerAdRequest.Builder().build())
        }
    }

}

/**
 * Converts Int values with DisplayHelper.dp; used for paddings, margins and sizes.
 */
private val Int.dp: Int get() = DisplayHelper.dp(this)

/**
 * The Float version goes through DisplayHelper.sp and is used for the text sizes in this layout.
 */
private val Float.dp: Float get() = DisplayHelper.sp(this)
