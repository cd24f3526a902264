/*
 * Builds the document screen's views in code with Anko: a coordinator layout holding a white app
 * bar, a web view that scrolls under it, and a hidden bottom banner with the offline message. The
 * app bar wraps a one-line title and a hidden share button between two thin border lines.
 * createView must run first, because it assigns the lateinit view fields that setTitle, loadUrl
 * and showShareButtonFor later use. A click on the share button is passed back to the owning
 * activity through its showOptionMenu method.
 */
package com.linecorp.livedoornews.app.config.document

import android.graphics.Point
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.webview.LollipopFixedWebView
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.WebViewUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.leftPadding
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
 * Keeps references to the built views so the activity can change them after inflation; reading any
 * lateinit field before createView assigns it throws.
 */
class ConfigDocumentUI : AnkoComponent<ConfigDocumentActivity> {
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var toolbar: Toolbar
    lateinit var webview: WebView
    lateinit var titleView: TextView
    lateinit var network: TextView
    lateinit var shareButton: ImageButton
    private val screenSize = Point(0, 0)

    @JavascriptInterface
    override fun createView(ui: AnkoContext<ConfigDocumentActivity>): CoordinatorLayout = with(ui) {
        ctx.windowManager.defaultDisplay.getSize(screenSize)
        coordinatorLayout {
            this@ConfigDocumentUI.coordinatorLayout = this
            // isInEditMode is true only in the layout preview, where the app bar is skipped, so
            // toolbar, titleView and shareButton stay unassigned and setTitle or
            // showShareButtonFor would throw there.
            if (!isInEditMode) {
                appBarLayout {
                    backgroundColorResource = R.color.ldnWhite
                    collapsingToolbarLayout {
                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            width = matchParent
                            height = DisplayHelper.dpToPx(1)
                            // A 1dp border line pinned to the top of the collapsing layout and
                            // pushed 1dp down by its top margin.
                            gravity = Gravity.TOP
                            topMargin = DisplayHelper.dpToPx(1)
                        }

                        toolbar = createToolbar(this, ui)
                                .lparams {
                                    // With collapse mode off, the toolbar moves with the app bar
                                    // instead of being pinned or parallaxed.
                                    collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF
                                    width = matchParent
                                    height = wrapContent
                                }

                        view {
                            backgroundResource = R.color.ldnBorderGray
                        }.lparams {
                            width = matchParent
                            height = DisplayHelper.dpToPx(1)
                            gravity = Gravity.BOTTOM
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        // Exit-until-collapsed lets the bar scroll away as the page scrolls,
                        // stopping at the collapsing layout's minimum height.
                        scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    }
                }.lparams(width = matchParent, height = wrapContent)
            }

            // API 21〜22 では LollipopFixedWebView を使う
            val sdkVersion = Build.VERSION.SDK_INT
            // Both branches set up the view the same way and differ only in the class, so any
            // settings change must be made in both; for example, API 22 gets the Lollipop subclass
            // and API 23 gets a plain WebView.
            if (sdkVersion in 21..22) {
                webview = createLollipopWebView {
                    // Passing true also clears disk files, so each time the screen is built, no
                    // earlier visit's cached pages are left.
                    clearCache(true)
                    setWebViewClient(WebViewUtils.getWebClient())
                    settings.javaScriptEnabled = true
                    setWebChromeClient(WebChromeClient())
                }.lparams {
                    height = matchParent
                    width = matchParent
                    // This behavior lays the web view out below the app bar and sends its nested
                    // scrolls to the app bar, which is what makes the bar collapse.
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }
            } else {
                webview = webView {
                    clearCache(true)
                    setWebViewClient(WebViewUtils.getWebClient())
                    settings.javaScriptEnabled = true
                    setWebChromeClient(WebChromeClient())
                }.lparams {
                    height = matchParent
                    width = matchParent
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }
            }

            // The banner lives in its own relative layout so that it can be aligned to that
            // layout's bottom, and it starts hidden.
            relativeLayout {
                network = textView {
                    text = AppResources.getString(R.string.information_disconnect_internet)
                    textColorResource = R.color.ldnWhite
                    backgroundResource = R.color.ldnToastBgStatus
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    leftPadding = DisplayHelper.dpToPx(28)
                }.lparams {
                    width = matchParent
                    height = DisplayHelper.dpToPx(48)
                    alignParentBottom()
                }
            }
        }
    }

    /**
     * Uses with(manager) so the Anko builders add the toolbar to the given parent, and assigns
     * titleView and shareButton as side effects; the caller then sets the toolbar's collapsing
     * layout params.
     */
    private fun createToolbar(manager: ViewManager, ui: AnkoContext<ConfigDocumentActivity>): Toolbar {
        return with(manager) {
            toolbar {
                backgroundColorResource = R.color.ldnWhite
                relativeLayout {
                    leftPadding = DisplayHelper.dpToPx(16)
                    titleView = textView {
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        textSize = DisplayHelper.scaledTextSize(20f)
                        textColorResource = R.color.ldnTextDefault
                    }.lparams {
                        // A fixed 240dp width, together with one line and end ellipsis, cuts a
                        // long title with an ellipsis instead of letting it run into the share
                        // button.
                        width = DisplayHelper.dpToPx(240)
                        height = wrapContent
                        alignParentStart()
                        this@relativeLayout.gravity = Gravity.START
                    }

                    shareButton = imageButton {
                        // Colour 0 is fully transparent, which removes the default button
                        // background behind the icon.
                        backgroundColor = 0
                        onClick {
                            ui.owner.showOptionMenu()
                        }
                        // Stays hidden until showShareButtonFor matches one of its screen names.
                        visibility = View.GONE
                        imageResource = R.drawable.ic_action_share
                    }.lparams {
                        width = DisplayHelper.dpToPx(24)
                        height = DisplayHelper.dpToPx(24)
                        alignParentEnd()
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    this.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    // Zero removes the start inset a toolbar reserves beside a navigation icon, so
                    // the 16dp padding is the only left gap.
                    this@toolbar.contentInsetStartWithNavigation = 0
                }
            }
        }
    }

    private fun ViewManager.createLollipopWebView(init: LollipopFixedWebView.() -> Unit): LollipopFixedWebView {
        // A theme of 0 means no theme override; ankoView builds the view, runs init on it and adds
        // it to this parent.
        return ankoView({ LollipopFixedWebView(it) }, 0, init)
    }

    /**
     * Only ever shows the button and never hides it. For example, "help" makes it visible, while
     * "terms" leaves it as it was. Matching is exact and case-sensitive.
     */
    fun showShareButtonFor(screenName: String) {
        if (screenName in setOf("company", "top", "help", "app_web_site")) {
            shareButton.visibility = View.VISIBLE
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Hands loading to WebViewUtils using the web view built in createView.
     */
    fun loadUrl(value: String) {
        WebViewUtils.loadUrl(webview, value)
    }
}
