/*
 * Builds the Anko layout for a single feature screen: a coordinator layout with a collapsing app
 * bar holding favorite and share buttons, a spinner overlay, a nested scroll area with a web view
 * and a thumbnail, an offline banner and a floating home button. The owning activity must call
 * createView first, because it assigns the lateinit views that loadContent, loadThumbnail and the
 * setters use. Two flags gate the end of loading: contentLoaded is set once the thumbnail step
 * finishes, and ready is set from outside through setReady. Only when both are true does
 * hideLoadingView reveal the web view and fade out the spinner. Taps go back to the activity
 * through ui.owner, and the home button posts an event on the EventBus.
 */
package com.linecorp.livedoornews.app.feature

import timber.log.Timber
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

import app.event.ArticlePositionEvent
import app.event.EventBus
import app.list.listener.FeatureArticleActions

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.webview.LollipopFixedWebView
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ObservableWebView
import com.linecorp.livedoornews.utils.ScrollWebView
import com.linecorp.livedoornews.utils.WebViewUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.floatingActionButton
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.wrapContent

/**
 * The constructor's Feature is used for the favorite request and the analytics id, while
 * loadContent takes its own Feature argument.
 */
class FeatureUi(feature: Feature) : AnkoComponent<FeatureActivity> {
    init {
        AdManagerAdRequest.Builder().build()
    }

    val feature: Feature = feature

    /**
     * These public views are assigned while createView runs, so reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var webview: ObservableWebView
    lateinit var socialButton: ImageView
    lateinit var nestedScrollView: NestedScrollView
    lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * The offline banner starts GONE and is public so the activity can show it.
     */
    lateinit var network: TextView

    /**
     * Stays null until setVender is called and is passed as is to favoriteFeature, so a favorite
     * tap before that sends null.
     */
    private var vender: Vender? = null
    /**
     * Nullable because the overlay is only built outside edit mode, which is why every use goes
     * through a safe call.
     */
    private var loadingView: RelativeLayout? = null
    private lateinit var outlineThumbnailImageView: ImageView
    /**
     * contentLoaded and ready must both be true before hideLoadingView does anything.
     */
    private var contentLoaded = false
    private var ready = false
    /**
     * Null until createView builds the button, which makes setFloatingButtonVisible a no-op before
     * then.
     */
    private var floatingButton: FloatingActionButton? = null

    private lateinit var buttonFavorited: ImageView
    private lateinit var context: Context

    /**
     * Returns the toolbar itself so the caller can attach collapsing-toolbar layout params, and
     * shares one scale animation between taps.
     */
    private fun featureMenuBar(manager: ViewManager, ui: AnkoContext<FeatureActivity>, animation: Animation) = manager.toolbar {
        backgroundColorResource = R.color.ldnWhite

        linearLayout {
            leftPadding = DisplayHelper.dp(16)
            imageView {
                // Kept so setButtonState can swap the icon later.
                buttonFavorited = this
                imageResource = R.drawable.ic_action_favorite_off
                backgroundColor = Color.TRANSPARENT
                // A tap only plays the animation and forwards the request, and the icon changes
                // only when the activity calls setFavorited.
                onClick {
                    startAnimation(animation)
                    ui.owner.favoriteFeature(feature, vender, -1, 0)
                }
            }.lparams(width = DisplayHelper.dp(AppResources.getInteger(R.integer.article_favor_btn_size)), height = DisplayHelper.dp(AppResources.getInteger(R.integer.article_favor_btn_size))) {
                leftMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_favor_btn_margin_left))
            }

            imageView {
                socialButton = this
                backgroundColor = Color.TRANSPARENT
                // ignores further taps for 1.5 seconds after a share
                var shared = false
                onClick {
                    if (!shared) {
                        shared = true
                        // The reset is posted to this thread's looper, so taps within 1500 ms of a
                        // share are dropped, and each button keeps its own flag.
                        Handler().postDelayed({ shared = false }, 1500)
                        ui.owner.shareArticle()
                    }
                }
                imageResource = R.drawable.ic_action_share
            }.lparams(width = DisplayHelper.dp(AppResources.getInteger(R.integer.article_favor_btn_size)), height = DisplayHelper.dp(AppResources.getInteger(R.integer.article_favor_btn_size))) {
                leftMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_favor_btn_margin_left))
            }
        }.lparams(width = wrapContent, height = wrapContent) {
            // END together with CENTER_VERTICAL pins the button pair to the end edge of the
            // toolbar, centred vertically.
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
    }

    @JavascriptInterface
    fun featureMainView(manager: ViewManager, ui: AnkoContext<FeatureActivity>, imageSize: Point): ScrollView =
        manager.scrollView {
            verticalLayout {
                view {
                    backgroundResource = R.color.ldnBorderGray
                }.lparams(width = matchParent, height = DisplayHelper.dp(1))

                scrollView {
                    // API 21 and 22 use the Lollipop-specific web view
                    if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22) {
                        // Both branches assign webview and start it GONE, and it becomes visible
                        // only in hideLoadingView.
                        lollipopFixedWebView(this) {
                            webViewClient = WebViewUtils.getWebClient()
                            settings.apply {
                                // This branch passes the application context to configureSettings,
                                // while the other branch passes the context in scope.
                                WebViewUtils.configureSettings(this, context.applicationContext)
                            }
                            visibility = View.GONE
                        }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = FrameLayout.LayoutParams.WRAP_CONTENT) {
                            // The block overrides the constructor's WRAP_CONTENT width with
                            // match_parent and keeps the height as wrap_content.
                            height = wrapContent
                            width = matchParent
                        }.let {
                            webview = it
                        }
                    } else {
                        ankoView({ ScrollWebView(it) }, R.style.AppTheme) {
                            webViewClient = WebViewUtils.getWebClient()
                            settings.apply {
                                WebViewUtils.configureSettings(this, context)
                            }
                            visibility = View.GONE
                        }.lparams(width = FrameLayout.LayoutParams.WRAP_CONTENT, height = FrameLayout.LayoutParams.WRAP_CONTENT) {
                            height = wrapContent
                            width = matchParent
                        }.let {
                            webview = it
                        }
                    }
                }.lparams(width = matchParent, height = wrapContent)

                imageView {
                    visibility = View.GONE
                    // Starts hidden, and loadThumbnail shows it only after Picasso succeeds.
                    outlineThumbnailImageView = this
                }.lparams(width = imageSize.x, height = 300)
            }
        }

    /**
     * Builds the view the way ankoView does: the context is wrapped with theme 0, so no theme is
     * added, init runs, and then the view is added to the parent.
     */
    private fun lollipopFixedWebView(manager: ViewManager, init: LollipopFixedWebView.() -> Unit): LollipopFixedWebView {
        val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)

        val view = LollipopFixedWebView(context).apply {
            init()
        }

        return view.also { AnkoInternals.addView(manager, view) }
    }

    /**
     * Only FAVORITE changes anything here, by swapping the on and off drawables.
     */
    private fun setButtonState(type: ButtonType, on: Boolean) {
        when (type) {
            ButtonType.FAVORITE -> buttonFavorited.imageResource = if (on) R.drawable.ic_action_favorite_on else R.drawable.ic_action_favorite_off
            ButtonType.BOOKMARK -> {}
        }
    }

    fun setVender(vender: Vender) {
        this.vender = vender
    }

    /**
     * Uses the floating button's own show and hide calls.
     */
    fun setFloatingButtonVisible(visible: Boolean) {
        if (floatingButton != null) {
            if (visible) {
                floatingButton?.show()
            } else {
                floatingButton?.hide()
            }
        }
    }

    fun setBookmarked(on: Boolean) {
        setButtonState(ButtonType.BOOKMARK, on)
    }

    override fun createView(ui: AnkoContext<FeatureActivity>): CoordinatorLayout {
        // After 600 ms the spinner is shown only if ready is still false, so a screen that becomes
        // ready sooner never shows it.
        GlobalScope.launch(Dispatchers.Main) {
            delay(600)
            if (!isReady()) {
                loadingView?.visibility = View.VISIBLE
            }
            Timber.d("FeatureUI loadingView.visibility: %s", !isReady())
        }

        context = ui.ctx

        val size = Point(0, 0)
        // getRealSize includes the system bars. For example, a 1080×2340 display gives a 1080 px
        // wide thumbnail at the fixed 300 px height, since only x is used.
        ui.ctx.windowManager.defaultDisplay.getRealSize(size)
        val imageSize = Point(size.x, size.y)
        // Loaded once here and reused for every favorite tap.
        val animation = AnimationUtils.loadAnimation(context, R.anim.button_scale)
        return ui.coordinatorLayout {
            this@FeatureUi.coordinatorLayout = this
            // In layout preview the app bar and overlay are skipped, which leaves toolbar unset
            // and loadingView null.
            if (!isInEditMode) {
                appBarLayout {
                    backgroundColorResource = R.color.ldnWhite
                    collapsingToolbarLayout {
                        val toolbar = featureMenuBar(this, ui, animation)
                        toolbar.lparams {
                            // COLLAPSE_MODE_OFF keeps the toolbar moving with the layout instead
                            // of pinning or parallaxing it.
                            collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF
                            topMargin = DisplayHelper.dp(1)
                            width = matchParent
                            height = wrapContent
                        }
                        this@FeatureUi.toolbar = toolbar

                        // This 1 dp view draws the top border, and the next one draws the bottom
                        // border.
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(width = wrapContent, height = wrapContent) {
                            topMargin = DisplayHelper.dp(1)
                            gravity = Gravity.TOP
                            width = matchParent
                            height = DisplayHelper.dp(1)
                        }

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.BOTTOM
                            width = matchParent
                            height = DisplayHelper.dp(1)
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        width = matchParent
                        height = DisplayHelper.dp(AppResources.getInteger(R.integer.tool_bar_height))
                        // With EXIT_UNTIL_COLLAPSED and a fixed tool_bar_height, the bar scrolls
                        // away as the content scrolls.
                        scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    }
                }.layoutParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                )

                // Covers the whole screen with a centred spinner and starts GONE, so only the
                // delayed coroutine can reveal it.
                relativeLayout {
                    visibility = View.GONE
                    loadingView = this
                    progressBar {}.lparams(width = wrapContent, height = wrapContent) {
                        centerInParent()
                    }
                }.layoutParams =
                    CoordinatorLayout.LayoutParams(matchParent, matchParent)
            }

            nestedScrollView {
                nestedScrollView = this
                featureMainView(this, ui, imageSize)
            }.apply {
                layoutParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // ScrollingViewBehavior places the scroll view below the app bar and sends its
                    // scrolls to the bar.
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }
            }

            relativeLayout {
                // A 48 dp strip aligned to the bottom of its parent.
                network = textView {
                    text = AppResources.getString(R.string.information_disconnect_internet)
                    textColorResource = R.color.ldnWhite
                    setBackgroundResource(R.color.ldnToastBgStatus)
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    leftPadding = DisplayHelper.dp(28)
                }.lparams(width = matchParent, height = DisplayHelper.dp(48)) {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            }

            floatingActionButton {
                floatingButton = this
                imageResource = R.drawable.ic_menu_home_active
                backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                onClick {
                    // The home button posts an ARTICLE position event and logs the feature id from
                    // the constructor.
                    EventBus.post(ArticlePositionEvent(ArticlePositionEvent.Position.ARTICLE))
                    AnalyticsLogger.EventTracker.tapHomeButton(feature.id)
                }
            }.lparams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT) {
                horizontalMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_floating_btn_margin_horizontal))
                verticalMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_floating_btn_margin_vertical))
                gravity = Gravity.BOTTOM or Gravity.END
            }
        }
    }

    fun loadContent(feature: Feature) {
        // Uses the argument's contentURL and needs webview, so it can only run after createView.
        WebViewUtils.loadUrl(webview, feature.contentURL)
    }

    fun loadThumbnail(imageUrl: String?) {
        // Every path ends in onContentLoaded, whether the URL is null or empty, Picasso succeeds
        // or Picasso fails, so a broken image never blocks the reveal.
        if (!imageUrl.isNullOrEmpty()) {
            Picasso.get()
                .load(imageUrl)
                .into(
                    outlineThumbnailImageView,
                    object : Callback {
                        override fun onSuccess() {
                            // The image becomes visible before the loading check runs.
                            outlineThumbnailImageView.visibility = View.VISIBLE

                            onContentLoaded()
                        }

                        override fun onError(e: Exception?) {
                            outlineThumbnailImageView.visibility = View.GONE

                            onContentLoaded()
                        }
                    }
                )
        } else {
            outlineThumbnailImageView.visibility = View.GONE

            onContentLoaded()
        }
    }

    fun setFavorited(on: Boolean) {
        setButtonState(ButtonType.FAVORITE, on)
    }

    fun isReady() = ready

    /**
     * Only stores the flag, so after setReady(true) the caller must call hideLoadingView again if
     * the content has already loaded.
     */
    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun hideLoadingView() {
        // If the thumbnail finishes first, contentLoaded is true but nothing happens until ready
        // is true and this is called again.
        if (contentLoaded && ready) {
            webview.visibility = View.VISIBLE
            // Fades the overlay to alpha 0 over 300 ms with acceleration and sets it to GONE when
            // the animation ends, and the alpha is not restored afterwards.
            loadingView?.animate()
                ?.alpha(0.0f)
                ?.setDuration(300)
                ?.setInterpolator(AccelerateInterpolator())
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        loadingView?.visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Public, so callers besides loadThumbnail can also mark the content as loaded and trigger the
     * same check.
     */
    fun onContentLoaded() {
        contentLoaded = true
        hideLoadingView()
    }

    private enum class ButtonType {
        FAVORITE, BOOKMARK
    }
}
