/*
 * Builds an in-app browser screen with Anko: a coordinator layout holding a collapsing app bar
 * with a title and share button, a full-size WebView, and a bottom bar with back, forward and
 * reload buttons plus an offline notice. createView must run first, because it assigns the
 * lateinit view fields that the activity and the helper methods later use. Button clicks call back
 * into the owning activity. setNotifyTitle maps some notification keys to string resources and
 * decides whether the share button shows. loadAgeGatedUrl pulls a numeric id from a url, reports
 * it to ageListener, then loads a different url.
 */
package com.linecorp.livedoornews.common.view.webview

import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat

import app.list.listener.BlogItemListener

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.WebViewUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.webView
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.wrapContent

/**
 * Keeps references to the views it creates so the owning activity can update them after createView
 * returns; every lateinit field below is assigned only inside createView.
 */
class CommonWebViewUI : AnkoComponent<CommonWebViewActivity> {
    /**
     * When true, setNotifyTitle leaves the share button hidden; set it before calling
     * setNotifyTitle, since nothing here hides the button again once shown.
     */
    var shareHidden = false
    lateinit var toolbar: Toolbar
    lateinit var webview: WebView
    /**
     * Read-only aliases for webview and network; reading either before createView throws
     * UninitializedPropertyAccessException.
     */
    val webView: WebView get() = webview
    lateinit var network: TextView
    val networkView: TextView get() = network
    lateinit var shareButton: ImageButton
    lateinit var backButton: ImageButton
    lateinit var forwardButton: ImageButton
    lateinit var reloadButton: ImageButton
    lateinit var rootLayout: CoordinatorLayout
    lateinit var bottomNavigationLayout: CoordinatorLayout
    lateinit var titleView: TextView
    private lateinit var constraintLayout: ConstraintLayout
    private var screenSize = Point(0, 0)

    /**
     * Receives the id parsed by loadAgeGatedUrl; when null the id is dropped but the page still
     * loads.
     */
    var ageListener: BlogItemListener? = null

    @JavascriptInterface
    override fun createView(ui: AnkoContext<CommonWebViewActivity>): CoordinatorLayout =
        with(ui) {
            // Fills screenSize with the display's size in pixels.
            ctx.windowManager.defaultDisplay.getSize(screenSize)
            coordinatorLayout {
                rootLayout = this
                // isInEditMode is true only in a layout preview; there the app bar is skipped, so
                // toolbar, titleView and shareButton stay unassigned.
                if (!isInEditMode) {
                    appBarLayout {
                        backgroundColorResource = R.color.ldnWhite
                        collapsingToolbarLayout {
                            // A 1dp border line at the top of the collapsing layout, moved 1dp
                            // down by its top margin; its twin further down sits at the bottom, so
                            // the two frame the toolbar.
                            view { backgroundResource = R.color.ldnBorderGray }
                                .lparams {
                                    gravity = Gravity.TOP
                                    topMargin = DisplayHelper.converter.dpToPx(1)
                                    width = matchParent
                                    height = DisplayHelper.converter.dpToPx(1)
                                }

                            // commonToolBar also assigns titleView and shareButton as a side
                            // effect of building the toolbar.
                            toolbar = commonToolBar(ui)
                                .lparams {
                                    // COLLAPSE_MODE_OFF makes the toolbar move with the collapsing
                                    // layout, not stay pinned or shift at a parallax rate.
                                    collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF
                                    width = matchParent
                                    height = wrapContent
                                }

                            view { backgroundResource = R.color.ldnBorderGray }
                                .lparams {
                                    gravity = Gravity.BOTTOM
                                    width = matchParent
                                    height = DisplayHelper.converter.dpToPx(1)
                                }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                        }
                    }.lparams(matchParent, wrapContent)
                }

                // API 21 and 22 get the LollipopFixedWebView instead of the platform WebView
                if (Build.VERSION.SDK_INT in 21..22) {
                    // Same setup as the else branch, except settings are configured with the
                    // application context and the zoom settings are left unchanged.
                    webview = lollipopFixedWebView {
                        // clearCache(true) also deletes the WebView's disk cache files, so each
                        // newly built view starts without cached pages.
                        clearCache(true)
                        webViewClient = WebViewUtils.getWebClient()
                        WebViewUtils.configureSettings(settings, context.applicationContext)
                        // Appends a fixed suffix to the platform's default user agent rather than
                        // replacing it.
                        settings.userAgentString = settings.userAgentString + " LivedoorNewsApp 4.1.0"
                        settings.useWideViewPort = true
                        settings.loadWithOverviewMode = true
                        settings.javaScriptEnabled = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        webChromeClient = WebChromeClient()
                    }.lparams {
                        height = matchParent
                        width = matchParent
                        // ScrollingViewBehavior lays the WebView out below the app bar and links
                        // its scrolling to the app bar; the 50dp bottom margin equals the button
                        // bar's height, so that bar does not cover page content.
                        behavior = AppBarLayout.ScrollingViewBehavior()
                        bottomMargin = DisplayHelper.converter.dpToPx(50)
                    }
                } else {
                    webview = webView {
                        clearCache(true)
                        webViewClient = WebViewUtils.getWebClient()
                        WebViewUtils.configureSettings(settings, context)
                        settings.userAgentString = settings.userAgentString + " LivedoorNewsApp 4.1.0"
                        settings.useWideViewPort = true
                        settings.loadWithOverviewMode = true
                        settings.javaScriptEnabled = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        // Pinch zoom is enabled, while displayZoomControls = false hides the
                        // on-screen zoom buttons.
                        settings.setSupportZoom(true)
                        settings.builtInZoomControls = true
                        settings.displayZoomControls = false
                        webChromeClient = WebChromeClient()
                    }.lparams {
                        width = matchParent
                        height = matchParent
                        behavior = AppBarLayout.ScrollingViewBehavior()
                        bottomMargin = DisplayHelper.converter.dpToPx(50)
                    }
                }

                // Outer container docked to the bottom of the coordinator by the BOTTOM gravity
                // set below; it stacks the offline notice and bottomNavigationLayout above the
                // button bar.
                constraintLayout {
                    constraintLayout = constraintLayout {
                        // A generated id is needed because the views added after the bar constrain
                        // themselves to it by id, which is also why the bar must be created first.
                        id = View.generateViewId()

                        backButton = imageButton {
                            backgroundColor = Color.WHITE
                            setImageResource(R.drawable.ic_action_back_button_noactivity)
                            // Anko's coroutine onClick runs the handler in a coroutine on the main
                            // thread; each button only delegates to the owning activity.
                            onClick {
                                ui.owner.goBack()
                            }
                        }.lparams(matchParent / 4, wrapContent) {
                            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        }

                        forwardButton = imageButton {
                            backgroundColor = Color.WHITE
                            setImageResource(R.drawable.ic_action_forward_button_noactivity)
                            onClick {
                                ui.owner.goForward()
                            }
                        }.lparams(matchParent / 4, wrapContent) {
                            // Shares the back button's start anchor and is pushed right by a 100dp
                            // start margin, while reload is anchored to the end.
                            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            marginStart = DisplayHelper.converter.dpToPx(100)
                        }

                        reloadButton = imageButton {
                            backgroundColor = Color.WHITE
                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                            onClick {
                                ui.owner.reloadPage()
                            }
                            setImageResource(R.drawable.ic_action_webview_reload)
                        }.lparams(matchParent / 4, wrapContent) {
                            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        }
                    }.lparams(matchParent, DisplayHelper.converter.dpToPx(50)) {
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        marginStart = DisplayHelper.converter.dpToPx(16)
                        marginEnd = DisplayHelper.converter.dpToPx(16)
                    }

                    // Offline notice, 48dp tall and placed directly above the button bar; it
                    // starts GONE and is exposed through networkView.
                    network = textView {
                        text = AppResources.getString(R.string.information_disconnect_internet)
                        textColorResource = R.color.ldnWhite
                        backgroundResource = R.color.ldnToastBgStatus
                        gravity = Gravity.CENTER_VERTICAL
                        visibility = View.GONE
                        horizontalPadding = DisplayHelper.converter.dpToPx(28)
                    }.lparams(matchParent, DisplayHelper.converter.dpToPx(48)) {
                        // constraintLayout here is the property assigned above, not a builder
                        // call, so it yields the bar's id.
                        bottomToTop = constraintLayout.id
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }

                    // Empty container exposed as bottomNavigationLayout and anchored above the
                    // button bar in the same spot as the offline notice, so anything added to it
                    // overlaps the notice.
                    bottomNavigationLayout = coordinatorLayout {
                        id = View.generateViewId()
                    }.lparams(matchParent) {
                        bottomToTop = constraintLayout.id
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.BOTTOM
                }
            }
        }

    /**
     * Lets LollipopFixedWebView be built inside the Anko DSL the same way as webView {}; theme = 0
     * applies no theme override, and init configures the new view before it is added.
     */
    private fun ViewManager.lollipopFixedWebView(init: LollipopFixedWebView.() -> Unit): LollipopFixedWebView =
        ankoView({ LollipopFixedWebView(it) }, theme = 0, init = init)

    private fun ViewManager.commonToolBar(ui: AnkoContext<CommonWebViewActivity>): Toolbar = toolbar {
        // Sets the back arrow in the toolbar's navigation slot; resources resolves against the
        // toolbar's context.
        navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_action_webview_back_button, null)
        backgroundColorResource = R.color.ldnWhite
        relativeLayout {
            horizontalPadding = DisplayHelper.converter.dpToPx(16)
            // The title has a fixed width of 240dp and is cut to one line with an ending ellipsis,
            // so a long title stays clear of the share button at the opposite edge.
            titleView = textView {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textSize = DisplayHelper.converter.toTextSize(20f)
                textColorResource = R.color.ldnTextDefault
            }.lparams(DisplayHelper.converter.dpToPx(240), wrapContent) {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                // Sets gravity on the enclosing RelativeLayout itself, not on the title's layout
                // params.
                this@relativeLayout.gravity = Gravity.START
            }
            shareButton = imageButton {
                backgroundColor = Color.TRANSPARENT
                onClick {
                    ui.owner.showPopupMenu()
                }
                // Starts hidden; only setNotifyTitle makes it visible.
                visibility = View.GONE
                setImageResource(R.drawable.ic_action_share)
            }.lparams(DisplayHelper.converter.dpToPx(24), DisplayHelper.converter.dpToPx(24)) {
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        }.lparams(matchParent, wrapContent) {
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
            // Resolves to the enclosing Toolbar and removes the inset between the navigation icon
            // and this layout.
            contentInsetStartWithNavigation = 0
        }
    }

    /**
     * Requires createView to have run, since webview is lateinit.
     */
    fun loadUrl(url: String) {
        WebViewUtils.loadUrl(webview, url)
    }

    /**
     * Example: "tsunami" shows the tsunami string resource and leaves the share button as it was;
     * "Local news" is shown verbatim and, with shareHidden false, makes the share button visible.
     */
    fun setNotifyTitle(title: String) {
        when (title) {
            "earthquake" -> titleView.text = AppResources.getString(R.string.notify_type_earthquake)
            "tsunami" -> titleView.text = AppResources.getString(R.string.notify_type_tsunami)
            "CivilProtection" -> titleView.text = AppResources.getString(R.string.notify_type_civil_protection)
            else -> {
                titleView.text = title
                when (shareHidden) {
                    false -> shareButton.visibility = View.VISIBLE
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Precondition: the text after the chosen '?' must be a plain integer. A url with no '?', or
     * with a non-numeric tail, throws before ageUrl is loaded.
     */
    fun loadAgeGatedUrl(url: String, ageUrl: String) {
        // The value follows the last '?' of a deep link's query, or the first '?' of a plain url
        val value = when (url.contains("deep_link=")) {
            true -> {
                val parse = Uri.parse(url)
                // Uri.query is null when the url has no query; toString then yields "null", which
                // fails toInt.
                val array = parse.query.toString().split("?")
                array[array.size - 1]
            }
            else -> url.split("?")[1]
        }

        ageListener?.onItemRemoved(
            value.toInt()
        )

        // ageUrl, not url, is the page loaded, and only after the id has been reported.
        loadUrl(ageUrl)
    }
}
