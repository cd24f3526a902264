/*
 * Builds the notification detail screen with Anko: a vertical layout with an app bar (a toolbar
 * holding a one-line title, plus top and bottom border lines) above a relative layout that stacks
 * a web view, a hidden reload button and a hidden no-network banner. createView must run before
 * loadDetail or any read of the lateinit fields, or Kotlin throws
 * UninitializedPropertyAccessException. The owning activity gets the web view, the button and the
 * banner through the public fields. The reload button calls back into the activity's
 * reloadWebView.
 */
package com.linecorp.livedoornews.app.notify

import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.webview.LollipopFixedWebView
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.WebViewUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class NotifyDetailUi : AnkoComponent<NotifyDetailActivity> {

    /**
     * Only set when not in edit mode, so loadDetail depends on the app bar branch having run.
     */
    private lateinit var _title: TextView
    lateinit var webview: WebView
    lateinit var toolbar: Toolbar
    lateinit var reloadButton: Button
    lateinit var networkView: TextView

    override fun createView(ui: AnkoContext<NotifyDetailActivity>): LinearLayout {

        return ui.verticalLayout {
            // In the layout editor the whole app bar is skipped, which leaves toolbar and _title
            // unset.
            if (!isInEditMode) {
                // Toolbar
                appBarLayout {
                    toolbar = toolbar {
                        // Background color
                        backgroundColorResource = R.color.ldnWhite
                        // Title
                        _title = textView {
                            // With one line and END ellipsize, a long title is cut with an
                            // ellipsis instead of wrapping.
                            maxLines = 1
                            textSize = DisplayHelper.scaledTextSize(20f)
                            textColorResource = R.color.ldnTextDefault
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparams(wrapContent, wrapContent) {
                            // The title stops 48dp short of the toolbar's right side; past that
                            // point the ellipsis applies.
                            rightMargin = DisplayHelper.dpToPx(48)
                        }
                    }.lparams(matchParent, wrapContent)

                    // Top border
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        gravity = Gravity.TOP
                        topMargin = DisplayHelper.dpToPx(1)
                        width = matchParent
                        height = DisplayHelper.dpToPx(1)
                    }

                    // Bottom border
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams {
                        gravity = Gravity.BOTTOM
                        width = matchParent
                        height = DisplayHelper.dpToPx(1)
                    }

                }.lparams(matchParent, wrapContent)
            }

            relativeLayout {

                // Web view (LollipopFixedWebView on API 21 and 22)
                if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP until Build.VERSION_CODES.M) {
                    // createWebView configures the view before attaching it, the same order as the
                    // else branch.
                    val webView = createWebView(this) {
                        with(it) {
                            this.setWebViewClient(WebViewUtils.getWebClient())
                            this.setWebChromeClient(WebChromeClient())
                            // This branch passes the application context to configureSettings,
                            // while the else branch passes the view's own context.
                            WebViewUtils.configureSettings(this.settings, this.context.applicationContext)
                            this.settings.javaScriptCanOpenWindowsAutomatically = true
                        }
                    }

                    // The constructor arguments are overwritten at once, so the web view ends up
                    // full width with wrapped height.
                    webView.layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        this.height = wrapContent
                        this.width = matchParent
                    }
                    // The qualified receiver makes the class field, not the local webView, the
                    // target of this assignment.
                    this@NotifyDetailUi.webview = webView

                } else {
                    webview = webView {
                        setWebViewClient(WebViewUtils.getWebClient())
                        setWebChromeClient(WebChromeClient())
                        WebViewUtils.configureSettings(settings, this.context)
                        this.settings.javaScriptCanOpenWindowsAutomatically = true
                    }.lparams {
                        this.height = wrapContent
                        this.width = matchParent
                    }
                }


                // Reload button
                val contentString = AppResources.getString(R.string.search_button_text_new_information)
                // Declared after the web view, so the RelativeLayout draws it over the page. It
                // stays GONE until the activity shows it.
                reloadButton = button {
                    textColorResource = R.color.ldnBlue
                    backgroundColor = Color.WHITE
                    visibility = View.GONE
                    // The reload drawable goes at the end side (right in left-to-right layouts) of
                    // the text, at its own size.
                    this.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.reload,
                        0
                    )
                    // Anko's coroutine onClick reloads through the activity first and then hides
                    // the button. The button therefore stays hidden until the activity shows it
                    // again.
                    onClick {
                        ui.owner.reloadWebView()
                        visibility = View.GONE
                    }

                    text = contentString

                }.lparams(
                        DisplayHelper.dpToPx(223),
                        DisplayHelper.dpToPx(40)
                ) {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    this.bottomMargin = DisplayHelper.dpToPx(22)
                }

                // No Network
                networkView = textView {
                    text = AppResources.getString(R.string.information_disconnect_internet)
                    textColorResource = R.color.ldnWhite
                    backgroundResource = R.color.ldnToastBgStatus
                    // Vertical centering plus 28dp side padding places the message inside the 48dp
                    // strip.
                    gravity = Gravity.CENTER_VERTICAL

                    visibility = View.GONE

                    horizontalPadding = DisplayHelper.dpToPx(28)

                }.lparams(
                        matchParent,
                        DisplayHelper.dpToPx(48)
                ) {
                    this.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }

            }.lparams(matchParent, matchParent)
        }
    }

    /**
     * Loads the URL through WebViewUtils and shows type as the toolbar title. Needs createView to
     * have run outside edit mode first.
     */
    fun loadDetail(url: String, type: String) {
        WebViewUtils.loadUrl(webview, url)
        _title.text = type
    }

    /**
     * Does what Anko's webView builder does, but for LollipopFixedWebView. It takes the context
     * from the parent manager (theme 0, so no theme wrapping), applies configure, then adds the
     * view to the manager.
     */
    private fun createWebView(manager: ViewManager, configure: (LollipopFixedWebView) -> Unit): LollipopFixedWebView =
            LollipopFixedWebView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0))
                    .apply(configure)
                    .apply { AnkoInternals.addView(manager, this) }

}
