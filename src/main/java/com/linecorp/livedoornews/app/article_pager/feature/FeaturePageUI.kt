/*
 * Builds the feature article page with Anko: a coordinator layout whose nested scroll view holds a
 * web view and an outline thumbnail, a hidden empty-state layout, and a floating home button.
 * createView must run first, since it assigns the lateinit views that loadContent, loadThumbnail
 * and hideLoadingView use. Two flags gate the reveal: imageLoaded is set by onThumbnailLoaded, and
 * dataLoaded is a public var set from outside. Only when both are true does hideLoadingView show
 * the web view and fade out the loading view, and a delayed coroutine shows the loading view only
 * if data has not arrived within 600 ms.
 */
package com.linecorp.livedoornews.app.article_pager.feature

import timber.log.Timber
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.webview.LollipopFixedWebView
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.ObservableWebView
import com.linecorp.livedoornews.utils.ScrollWebView
import com.linecorp.livedoornews.utils.WebViewUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import app.event.ArticlePositionEvent
import app.event.EventBus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.floatingActionButton
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalMargin

/**
 * Feature UI
 */
class FeaturePageUI(val articles: ArticlesNew) : AnkoComponent<FeaturePageFragment> {
    /**
     * Nullable, so every access goes through a safe call; while it is null, showing and fading it
     * are skipped.
     */
    private var loadingView: RelativeLayout? = null
    /**
     * Set in createView; setFloatingButtonVisible uses safe calls, so calling it before then does
     * nothing.
     */
    private var floatingButton: FloatingActionButton? = null

    /**
     * Captured from the Anko context in createView and used later when configuring the web view
     * settings.
     */
    private lateinit var context: Context
    lateinit var webview: ObservableWebView
    lateinit var nestedScrollView: NestedScrollView
    lateinit var emptyContent: LinearLayout
    lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var outlineThumbnailImageView: ImageView
    /**
     * Set by onThumbnailLoaded on success, on error and on a missing URL, so a failed image never
     * blocks hideLoadingView.
     */
    private var imageLoaded = false
    /**
     * Public so the owner can mark the article data as loaded; read by the delayed coroutine and
     * by hideLoadingView.
     */
    var dataLoaded = false

    override fun createView(ui: AnkoContext<FeaturePageFragment>): CoordinatorLayout {
        // Runs on the main thread after a 600 ms pause, so fast loads never flash the loading
        // view; if dataLoaded is already true by then, the view is left as it is.
        GlobalScope.launch(Dispatchers.Main) {
            delay(600)
            if (!dataLoaded)
                loadingView?.visibility = View.VISIBLE

            Timber.d("FeatureUI loadingView.visibility: %s", !dataLoaded)
        }

        context = ui.ctx
        // getRealSize fills the point with the full physical display size including system bars,
        // e.g. a 1080x2340 screen gives x=1080, y=2340.
        val imageSize = Point(0, 0).apply { ui.ctx.windowManager.defaultDisplay.getRealSize(this) }
        // Copied so featureMainView gets its own Point; only x is used there, as the thumbnail
        // width.
        val thumbnailSize = Point(imageSize.x, imageSize.y)
        AnimationUtils.loadAnimation(context, R.anim.button_scale)

        val mainView = ui.coordinatorLayout {
            coordinatorLayout = this
            backgroundResource = R.color.ldnWhite

            // Holds the divider, web view and thumbnail built by featureMainView.
            nestedScrollView = nestedScrollView {
                featureMainView(imageSize = thumbnailSize)
            }.lparams(width = matchParent, height = wrapContent) {
                // Lets the coordinator layout place this content beneath an app bar and scroll it
                // with that bar.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }

            // Starts GONE and is not shown anywhere in this class; it is public so its visibility
            // can be switched from outside.
            emptyContent = verticalLayout {
                visibility = View.GONE

                // Empty content for errors
                relativeLayout {
                    frameLayout {
                        linearLayout {
                            orientation = LinearLayout.VERTICAL

                            textView {
                                text = AppResources.getString(R.string.error_nothing_article)
                                textSize = DisplayHelper.sp(14f)
                                // Adds a fixed 10 dp of line spacing converted to pixels, with
                                // multiplier 1.0 so nothing else changes.
                                setLineSpacing(context.dip(10).toFloat(), 1.0f)
                                gravity = Gravity.CENTER
                            }.lparams(width = matchParent, height = wrapContent) {
                                gravity = Gravity.CENTER_HORIZONTAL
                            }
                            imageView {
                                imageResource = R.drawable.dog_sleep
                                scaleX = .9f
                                scaleY = .9f
                                // The 80 here is raw pixels, not dp, and the 0.9 scale shrinks the
                                // drawn image without changing its layout size.
                                setPadding(0, 80, 0, 0)
                            }.lparams(width = matchParent, height = wrapContent) {
                                gravity = Gravity.CENTER_HORIZONTAL
                            }
                        }.lparams(width = wrapContent, height = wrapContent) {
                            gravity = Gravity.CENTER
                        }
                    }.lparams(width = matchParent, height = matchParent) {
                        // RelativeLayout.LayoutParams has no gravity, so this centers the enclosing relative layout
                        gravity = Gravity.CENTER
                    }
                }.lparams(width = matchParent, height = matchParent)
            }.lparams(width = matchParent, height = matchParent)

            floatingButton = floatingActionButton {
                imageResource = R.drawable.ic_home_active
                backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                // Sends an event asking for the ARTICLE position, then logs the tap with the
                // feature id, or 0 when the feature or its id is null.
                onClick {
                    EventBus.send(ArticlePositionEvent(ArticlePositionEvent.Position.ARTICLE))
                    AnalyticsLogger.EventTracker.tapHomeButton(articles.feature?.id ?: 0)
                }
            }.lparams {
                // Margins come from integer resources in dp and are converted to pixels; the
                // gravity pins the button to the bottom end corner.
                horizontalMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_floating_btn_margin_horizontal))
                verticalMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_floating_btn_margin_vertical))
                gravity = Gravity.BOTTOM or Gravity.END
            }
        }

        return mainView
    }

    fun hideLoadingView() {
        // Does nothing until both flags are true; onThumbnailLoaded calls this after setting
        // imageLoaded, so with dataLoaded already true the thumbnail result triggers the reveal.
        if (imageLoaded && dataLoaded) {
            webview.visibility = View.VISIBLE

            // Fades to transparent over 300 ms, speeding up toward the end, and only sets GONE
            // once the animation ends so the view stops taking layout space and touches.
            loadingView?.animate()
                ?.alpha(0f)
                ?.setDuration(300L)
                ?.setInterpolator(AccelerateInterpolator())
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        loadingView?.visibility = View.GONE
                    }
                })
        }
    }

    fun onThumbnailLoaded() {
        imageLoaded = true

        hideLoadingView()
    }

    /**
     * Builds a scroll view with a 1 dp gray divider, an inner scroll view holding the web view,
     * and the hidden thumbnail; webview and outlineThumbnailImageView are assigned here, so this
     * must run before loadContent or loadThumbnail.
     */
    @JavascriptInterface
    fun ViewManager.featureMainView(imageSize: Point): ScrollView = scrollView {
        verticalLayout {
            view {
                backgroundResource = R.color.ldnBorderGray
            }.lparams {
                width = matchParent
                height = DisplayHelper.dp(1)
            }

            scrollView {
                topPadding = DisplayHelper.dp(16)
                run {
                    // API 21 and 22 get a LollipopFixedWebView configured with the application
                    // context; other versions get a ScrollWebView with the Anko context and
                    // AppTheme. Both start GONE until hideLoadingView shows them.
                    if (Build.VERSION.SDK_INT in 21..22) {
                        webview = createLollipopWebView {
                            webViewClient = WebViewUtils.getWebClient()
                            WebViewUtils.configureSettings(settings, context.applicationContext)
                            visibility = View.GONE
                        }.lparams {
                            height = wrapContent
                            width = matchParent
                        }
                    } else {
                        webview = ankoView({ ScrollWebView(it) }, theme = R.style.AppTheme) {
                            webViewClient = WebViewUtils.getWebClient()
                            WebViewUtils.configureSettings(settings, context)
                            visibility = View.GONE
                        }.lparams {
                            height = wrapContent
                            width = matchParent
                        }
                    }
                }
            }.lparams {
                height = wrapContent
                width = matchParent
            }

            outlineThumbnailImageView = imageView {
                visibility = View.GONE
            }.lparams {
                width = imageSize.x
                // Width is the full display width measured in createView; height is a fixed 300
                // pixels.
                height = 300
            }
        }
    }

    /**
     * Builds a [LollipopFixedWebView] inside this view manager.
     */
    private fun ViewManager.createLollipopWebView(configure: LollipopFixedWebView.() -> Unit): LollipopFixedWebView {
        // Passes theme 0, so unlike the ScrollWebView branch no AppTheme is applied; the configure
        // lambda runs as the view's init block.
        return ankoView({ LollipopFixedWebView(it) }, theme = 0, init = configure)
    }

    fun loadContent(feature: Feature) {
        // Needs webview assigned by featureMainView; the page stays hidden until hideLoadingView
        // runs with both flags set.
        WebViewUtils.loadUrl(webview, feature.contentURL)
    }

    fun loadThumbnail(url: String?) {
        // Null or empty URLs skip Picasso entirely but still count as loaded, so the loading view
        // can still be hidden.
        if (!url.isNullOrEmpty()) {
            // Both callbacks mark the thumbnail as loaded so an image failure never holds the page
            // back; only success makes the image visible.
            Picasso.get().load(url).into(outlineThumbnailImageView, object : Callback {
                override fun onSuccess() {
                    outlineThumbnailImageView.visibility = View.VISIBLE
                    onThumbnailLoaded()
                }

                override fun onError(e: Exception?) {
                    outlineThumbnailImageView.visibility = View.GONE
                    onThumbnailLoaded()
                }
            })
        } else {
            outlineThumbnailImageView.visibility = View.GONE
            onThumbnailLoaded()
        }
    }

    fun bindVender(vender: Vender) {
    }

    fun setFloatingButtonVisible(isVisible: Boolean) {
        // FloatingActionButton show and hide animate the change; the safe calls make this a no-op
        // before createView has run.
        when (isVisible) {
            true -> floatingButton?.show()
            else -> floatingButton?.hide()
        }
    }
}
