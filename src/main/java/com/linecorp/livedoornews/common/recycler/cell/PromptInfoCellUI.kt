/*
 * Builds one list cell that shows a notification: a banner row with an icon and a fixed label, a
 * bold title of up to two lines, a right-aligned time, an impression view, a ViscumView tied to
 * the title, and a 1 dp divider. Callers fill it through articleValue and notificationValue after
 * createView has run, because both setters write into views that createView makes. A tap goes to
 * openDetail, which reads the stored article and notification at that moment. If an article is
 * set, it is handed to the listener; otherwise NotifyDetailActivity opens with the notification.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.TextView
import app.list.listener.FeatureArticleActions
import app.event.ClickEvent
import app.event.EventBus
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.notify.NotifyDetailActivity
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.common.view.viscum.ViscumView
import com.linecorp.livedoornews.data.ArticlesNew
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class PromptInfoCellUI(context: Context) : AnkoComponent<Context> {

    var listener: FeatureArticleActions? = null
    private var article: ArticlesNew? = null
    private var notification: Notification? = null
    /**
     * Assigned only in openDetail, from the article's vender, so it holds the vender of the last
     * tapped article and stays null until the first tap.
     */
    var vender: Vender? = null
        private set
    private var position: Int = 0
    private var maxCount: Int = 0
    private var viscumView: ViscumView? = null
    private var impressionView: ImpressionView? = null
    /**
     * Starts as an empty string. It is copied into the impression view when an article is set and
     * is passed to openArticleWithExtra.
     */
    private var debugType: String? = ""
    private lateinit var headerText: TextView
    private lateinit var titleText: TextView
    private lateinit var agoTimeText: TextView

    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        verticalLayout {
            // The click covers the whole cell, so a tap on the banner, the title or the time all
            // reach openDetail.
            onClick { openDetail(context) }
            linearLayout {
                backgroundColorResource = R.color.high_temp_text
                gravity = Gravity.CENTER
                imageView {
                    setImageResource(R.drawable.alert)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(width = wrapContent, height = DisplayHelper.dpToPx(12)) {
                    rightMargin = DisplayHelper.dpToPx(6)
                }
                headerText = textView {
                    text = AppResources.getString(R.string.prompt_info_header_label)
                    textSize = DisplayHelper.scaledTextSize(12f)
                    textColorResource = R.color.ldnWhite
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams(
                    width = wrapContent,
                    height = matchParent
                )
            }.lparams(
                matchParent,
                DisplayHelper.dpToPx(24)
            )
            verticalLayout {
                impressionView = impressionView { }
                // In this scope the receiver is the inner vertical layout, so the 16 dp padding
                // wraps the impression view, the title and the time, but not the banner.
                padding = DisplayHelper.dpToPx(16)
                titleText = textView {
                    textSize = DisplayHelper.scaledTextSize(16f)
                    textColorResource = R.color.ldnTextDefault
                    typeface = Typeface.DEFAULT_BOLD
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams(
                    width = matchParent,
                    height = wrapContent
                )

                agoTimeText = textView {
                    textSize = DisplayHelper.scaledTextSize(10f)
                    textColorResource = R.color.ldnDeepDarkGray
                    maxLines = 1
                    gravity = Gravity.RIGHT
                }.lparams(
                    width = matchParent,
                    height = wrapContent
                )
            }
            // This view is created after the inner layout because it needs titleText to be
            // assigned already.
            viscumView = viscumView { }.apply {
                targetTextView = titleText
            }

            view {
                backgroundResource = R.color.ldnBorderGray
            }.lparams {
                width = matchParent
                height = DisplayHelper.dpToPx(1)
            }
        }
    }

    /**
     * Wraps the constructor for use in the Anko DSL; theme 0 means the parent context is used
     * unchanged.
     */
    private fun ViewManager.impressionView(init: ImpressionView.() -> Unit): ImpressionView =
        ankoView({ ImpressionView(it) }, theme = 0, init = init)

    private fun ViewManager.viscumView(init: ViscumView.() -> Unit): ViscumView =
        ankoView({ ViscumView(it) }, theme = 0, init = init)

    private fun openDetail(context: Context) {
        if (article != null) {
            // The pattern comes from a string resource and is compiled again on each tap.
            val blogosRegex = Regex(AppResources.getString(R.string.vender_blogos))
            vender = article?.vender
            var venderName: String? = null

            // Use only the matched part of the vender name when it contains the BLOGOS pattern
            if (vender?.name != null && blogosRegex.find(vender?.name ?: "") != null) {
                venderName = blogosRegex.find(vender?.name ?: "")?.value
            } else {
                venderName = vender?.name
            }
            article?.article?.let { articles ->
                AnalyticsLogger.EventTracker.trackNoticeTap(articles, notification?.type, notification?.title, vender)
                // The match must equal the whole resource string. For example, if the vender name
                // has extra words around the matched text, the step above trims them away so this
                // test can still pass.
                val isBlogos = venderName == AppResources.getString(R.string.vender_blogos)
                listener?.run {
                    if (isBlogos) {
                        // The BLOGOS path passes null and 0 in place of debugType, maxCount and
                        // the notification.
                        openArticle(articles, position, true, vender, null, 0)
                    } else {
                        openArticleWithExtra(articles, position, true, vender, debugType, maxCount, notification)
                    }
                }
            }
        } else {
            // When no article is set, the notification goes to the activity under the key "data",
            // and it may be null.
            context.startActivity<NotifyDetailActivity>("data" to notification)
        }
        // Posted on every tap, after the listener call or the activity start. When an article
        // holds no inner article, the tap only posts this event.
        EventBus.post(ClickEvent(ClickEvent.Action.OPEN))
    }

    var articleValue: ArticlesNew?
        get() = article
        set(value) {
            // If createView has not run, impressionView is null and only the article field is
            // updated.
            impressionView?.apply {
                article = value?.article
                feature = value?.feature
                screen = ImpressionTracker.helper.currentScreen()
                // The qualifier is needed because ImpressionView has its own debugType, and the
                // bare name would refer to it.
                debugType = this@PromptInfoCellUI.debugType
            }
            article = value
        }

    var notificationValue: Notification?
        get() = notification
        set(value) {
            notification = value
            // A null value clears the stored notification and the one in ViscumView, but leaves
            // the old title and time on screen.
            viscumView?.notification = value
            value?.run {
                setAgoTime(publicDatetime)
                titleText.text = value.title
            }
        }

    fun setAgoTime(s: String?) {
        // Hidden first so that a null time does not leave a stale value visible. Only a non-null
        // string is formatted and shown.
        agoTimeText.visibility = View.GONE
        s?.let {
            agoTimeText.text = DateUtils.formatDigestDatetime(it)
            agoTimeText.visibility = View.VISIBLE
        }
    }
}
