// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: the builders of platform
// views (each creates the view, runs its init block and adds it to the parent) and the factory
// objects they use, which the project's Java files call directly.
@file:Suppress("ClassName", "ObjectPropertyName", "unused")

package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ToggleButton
import org.jetbrains.anko.custom.ankoView

object `$$Anko$Factories$Sdk27View` {
    val BUTTON = { ctx: Context -> Button(ctx) }
    val IMAGE_BUTTON = { ctx: Context -> ImageButton(ctx) }
    val IMAGE_VIEW = { ctx: Context -> ImageView(ctx) }
    val PROGRESS_BAR = { ctx: Context -> ProgressBar(ctx) }
    val RADIO_BUTTON = { ctx: Context -> RadioButton(ctx) }
    val TEXT_VIEW = { ctx: Context -> TextView(ctx) }
    val TOGGLE_BUTTON = { ctx: Context -> ToggleButton(ctx) }
    val VIEW = { ctx: Context -> View(ctx) }
    val WEB_VIEW = { ctx: Context -> WebView(ctx) }
}

object `$$Anko$Factories$Sdk27ViewGroup` {
    val FRAME_LAYOUT = { ctx: Context -> _FrameLayout(ctx) }
    val LINEAR_LAYOUT = { ctx: Context -> _LinearLayout(ctx) }
    val RADIO_GROUP = { ctx: Context -> _RadioGroup(ctx) }
    val RELATIVE_LAYOUT = { ctx: Context -> _RelativeLayout(ctx) }
    val SCROLL_VIEW = { ctx: Context -> _ScrollView(ctx) }
}

object `$$Anko$Factories$CustomViews` {
    val HORIZONTAL_PROGRESS_BAR = { ctx: Context -> ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal) }
    val VERTICAL_LAYOUT = { ctx: Context ->
        val view = _LinearLayout(ctx)
        view.orientation = LinearLayout.VERTICAL
        view
    }
}

inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView =
    ankoView(`$$Anko$Factories$Sdk27View`.TEXT_VIEW, theme = 0, init = init)

inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit = {}): TextView =
    ankoView(`$$Anko$Factories$Sdk27View`.TEXT_VIEW, theme = 0) {
        init()
        setText(text)
    }

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView =
    ankoView(`$$Anko$Factories$Sdk27View`.IMAGE_VIEW, theme = 0, init = init)

inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit = {}): ImageView =
    ankoView(`$$Anko$Factories$Sdk27View`.IMAGE_VIEW, theme = 0) {
        init()
        setImageResource(imageResource)
    }

inline fun ViewManager.button(init: Button.() -> Unit = {}): Button =
    ankoView(`$$Anko$Factories$Sdk27View`.BUTTON, theme = 0, init = init)

inline fun ViewManager.button(text: CharSequence?, init: Button.() -> Unit = {}): Button =
    ankoView(`$$Anko$Factories$Sdk27View`.BUTTON, theme = 0) {
        init()
        setText(text)
    }

inline fun ViewManager.imageButton(init: ImageButton.() -> Unit = {}): ImageButton =
    ankoView(`$$Anko$Factories$Sdk27View`.IMAGE_BUTTON, theme = 0, init = init)

inline fun ViewManager.toggleButton(init: ToggleButton.() -> Unit = {}): ToggleButton =
    ankoView(`$$Anko$Factories$Sdk27View`.TOGGLE_BUTTON, theme = 0, init = init)

inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar =
    ankoView(`$$Anko$Factories$Sdk27View`.PROGRESS_BAR, theme = 0, init = init)

inline fun ViewManager.horizontalProgressBar(init: ProgressBar.() -> Unit = {}): ProgressBar =
    ankoView(`$$Anko$Factories$CustomViews`.HORIZONTAL_PROGRESS_BAR, theme = 0, init = init)

inline fun ViewManager.view(init: View.() -> Unit = {}): View =
    ankoView(`$$Anko$Factories$Sdk27View`.VIEW, theme = 0, init = init)

inline fun ViewManager.webView(init: WebView.() -> Unit = {}): WebView =
    ankoView(`$$Anko$Factories$Sdk27View`.WEB_VIEW, theme = 0, init = init)

inline fun Context.webView(init: WebView.() -> Unit = {}): WebView =
    ankoView(`$$Anko$Factories$Sdk27View`.WEB_VIEW, theme = 0, init = init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView(`$$Anko$Factories$Sdk27ViewGroup`.LINEAR_LAYOUT, theme = 0, init = init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView(`$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT, theme = 0, init = init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): FrameLayout =
    ankoView(`$$Anko$Factories$Sdk27ViewGroup`.FRAME_LAYOUT, theme = 0, init = init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): RelativeLayout =
    ankoView(`$$Anko$Factories$Sdk27ViewGroup`.RELATIVE_LAYOUT, theme = 0, init = init)

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit = {}): ScrollView =
    ankoView(`$$Anko$Factories$Sdk27ViewGroup`.SCROLL_VIEW, theme = 0, init = init)
