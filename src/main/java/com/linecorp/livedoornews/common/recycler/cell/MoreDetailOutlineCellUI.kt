/*
 * Builds one list row in Anko: a rounded thumbnail beside a one-line title, inside a ripple-backed
 * frame whose taps go to a FeatureArticleActions listener. createView must run first, because it
 * fills the lateinit title and thumbnail, the pixel sizes and the impression and topics views.
 * Assigning article or feature then hands the item to both inner views and starts a Picasso load
 * keyed by the thumbnail's tag. While attached, the nested ViscumTopicsView listens on the app
 * EventBus and greys out and disables the row when a delete notice for its bound item arrives.
 */
package com.linecorp.livedoornews.common.recycler.cell

import timber.log.Timber
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.Gravity.CENTER_VERTICAL
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.event.ArticleUpdateEvent
import app.event.EventBus
import app.image.transform.RoundedTransformation
import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.common.view.impression.ArticleImpression
import com.linecorp.livedoornews.common.view.impression.ImpressionTracker
import com.linecorp.livedoornews.common.view.impression.ImpressionView
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.data.Vender
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Picasso

import io.reactivex.disposables.CompositeDisposable

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.Normalizer

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * 詳細な概要表示に特化したCellUI
 */
class MoreDetailOutlineCellUI() : AnkoComponent<Context> {

    /**
     * Assigned inside createView; binding a non-null article or feature before that throws because
     * the setters touch thumbnail.
     */
    private lateinit var title: TextView
    private lateinit var thumbnail: ImageView
    /**
     * Read inside the article and feature setters and by the click handler, so it must be set
     * before the item is bound to reach the impression view.
     */
    var debugType: String? = ""
    /**
     * Receives taps; while null, tapping the row does nothing.
     */
    var cellListener: FeatureArticleActions? = null
    /**
     * Its name decides which argument set the click handler passes to openArticle or openFeature.
     */
    var vender: Vender? = null
    var listPosition: Int = 0
    /**
     * Forwarded as the item index on tap, except for the matching vendor, where 0 is sent instead.
     */
    var itemIndex: Int = 0
    var article: Article? = null
        set(newValue) {
            Timber.d("TopicOutlineCellUI set Article topic time: %s", newValue?.topicTime)
            impressionView?.article = newValue
            // The screen is captured at bind time, not when the impression is later reported.
            impressionView?.screen = ImpressionTracker.currentScreen()
            impressionView?.debugType = debugType
            field = newValue
            // The topics view keeps its own copy of the item so it can compare ids with later
            // update events.
            topicsView?.article = newValue
            topicsView?.targetClickableFrame?.isClickable = true
            topicsView?.targetTextView?.textColorResource = R.color.article_more_item

            if (newValue != null) {
                // Hidden while the image is prepared and shown again below; a null article leaves
                // visibility and image untouched.
                thumbnail.visibility = View.INVISIBLE
                // The tag records which URL this view expects; the load is only issued while the
                // tag still equals the article's URL.
                thumbnail.tag = newValue.thumbURL
                if (thumbnail.tag == newValue.thumbURL) {
                    if (!TextUtils.isEmpty(newValue.thumbURL)) {
                        // Rounds corners using the 4 dp radius and the 48 by 33 dp size converted
                        // in createView; a null categoryId becomes 0.
                        val roundCornersTransformation = RoundedTransformation(
                                cornerRadius.toFloat(), 0f, thumbWidth, thumbHeight, newValue.categoryId ?: 0)
                        val requestCreator = Picasso.get()
                                .load(newValue.thumbURL)
                        requestCreator.resize(thumbWidth, thumbHeight)
                        // Picasso crops to the resized bounds, and the gravity from the
                        // transformation picks which part of the image is kept.
                        requestCreator.centerCrop(roundCornersTransformation.computeGravity())
                        // A failed download shows the dummy360 drawable instead.
                        requestCreator.error(R.drawable.dummy360)
                        requestCreator.transform(roundCornersTransformation)
                        // Lets Picasso pause, resume or cancel every request carrying this tag
                        // together.
                        requestCreator.tag("PhotoTag")
                        if (thumbnail.tag == newValue.thumbURL) {
                            requestCreator.into(thumbnail)
                        }
                    } else {
                        // Cancelling stops an earlier pending load from later replacing the
                        // placeholder set on the next line.
                        Picasso.get().cancelRequest(thumbnail)
                        thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, 100f))
                    }
                    thumbnail.visibility = View.VISIBLE
                }
            }
        }

    var feature: Feature? = null
        set(newValue) {
            // Mirrors the article setter, but the thumbnail is not hidden first, the tag is only
            // updated for a non-empty URL, and categoryId is passed without a default.
            impressionView?.feature = newValue
            impressionView?.screen = ImpressionTracker.currentScreen()
            impressionView?.debugType = debugType
            topicsView?.feature = newValue
            topicsView?.targetClickableFrame?.isClickable = true
            topicsView?.targetTextView?.textColorResource = R.color.article_more_item
            field = newValue
            if (newValue != null) {
                if (!TextUtils.isEmpty(newValue.thumbURL)) {
                    thumbnail.tag = newValue.thumbURL
                    val roundCornersTransformation = RoundedTransformation(
                            cornerRadius.toFloat(), 0f, thumbWidth, thumbHeight, newValue.categoryId)
                    val requestCreator = Picasso.get()
                            .load(newValue.thumbURL)
                    requestCreator.resize(thumbWidth, thumbHeight)
                    requestCreator.centerCrop(roundCornersTransformation.computeGravity())
                    requestCreator.error(R.drawable.dummy360)
                    requestCreator.transform(roundCornersTransformation)
                    requestCreator.tag("PhotoTag")
                    if (thumbnail.tag == newValue.thumbURL) {
                        requestCreator.into(thumbnail)
                    }
                } else {
                    Picasso.get().cancelRequest(thumbnail)
                    // The placeholder here is rounded with 40f, while the article path uses 100f.
                    thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, 40f))
                }
                thumbnail.visibility = View.VISIBLE
            }
        }

    /**
     * A null or empty value clears the title text. NFC normalisation runs
     * before HTML parsing, so decomposed characters reach the view composed.
     */
    var shortTitle: String? = null
        set(newValue) {
            Timber.d("TopicOutlineCellUI shortTitleOutline: %s", newValue)
            field = newValue
            if (!TextUtils.isEmpty(newValue)) {
                title.text = Html.fromHtml(Normalizer.normalize(newValue, Normalizer.Form.NFC), Html.FROM_HTML_MODE_LEGACY)
            } else {
                title.text = ""
            }
        }

    /**
     * Pixel values filled at the start of createView; they stay 0 until then.
     */
    private var cornerRadius = 0
    private var thumbWidth = 0
    private var thumbHeight = 0
    private var titleRow: LinearLayout? = null

    /**
     * Both are null until createView runs, which is why every access goes through ?. calls.
     */
    private var impressionView: ImpressionView? = null
    private var topicsView: ViscumTopicsView? = null

    /**
     * Anko builder extension so ImpressionView can be declared inline in the layout DSL; theme 0
     * applies no theme override.
     */
    private fun ViewManager.impressionView(init: ImpressionView.() -> Unit): ImpressionView {
        return ankoView({ ImpressionView(it) }, theme = 0, init = init)
    }

    private fun ViewManager.viscumTopicsView(init: ViscumTopicsView.() -> Unit): ViscumTopicsView {
        return ankoView({ ViscumTopicsView(it) }, theme = 0, init = init)
    }

    /**
     * The outer row height comes from the topic_row_height integer resource, read as dp and
     * converted to pixels.
     */
    override fun createView(ui: AnkoContext<Context>) = with(ui) {
        frameLayout {
            cornerRadius = DisplayHelper.dpToPx(4)
            // Same 48 by 33 dp as the thumbnail's layout params, so the resized bitmap fills the
            // view exactly.
            thumbWidth = DisplayHelper.dpToPx(48)
            thumbHeight = DisplayHelper.dpToPx(33)

            relativeLayout {
                topicsView = viscumTopicsView {
                }
                // This relative layout is the frame whose clickability the topics view switches
                // off on a delete event.
                topicsView?.targetClickableFrame = this
                backgroundResource = R.drawable.ripple_bg
                onClick {
                    // The vender_blogos string serves both as a regex pattern and as the literal
                    // compared below: vendorName is the matched substring when the pattern is
                    // found in the vender name, the whole name otherwise, and null without a name.
                    val regex = Regex(AppResources.getString(R.string.vender_blogos))
                    val vendorName = if (vender?.name != null) {
                        val match = vender?.name ?: ""
                        if (regex.find(match) != null) {
                            regex.find(vender?.name ?: "")?.value
                        } else {
                            vender?.name
                        }
                    } else {
                        null
                    }
                    // The article and feature blocks run independently, so if both are bound, both
                    // listener methods are called on one tap.
                    article?.let { a ->
                        if (vendorName == AppResources.getString(R.string.vender_blogos)) {
                            cellListener?.openArticle(a, listPosition, true, vender, null, 0)
                        } else {
                            cellListener?.openArticle(a, listPosition, true, vender, debugType, itemIndex)
                        }
                    }

                    feature?.let { a ->
                        if (vendorName == AppResources.getString(R.string.vender_blogos)) {
                            cellListener?.openFeature(a, listPosition, vender, 0, null)
                        } else {
                            cellListener?.openFeature(a, listPosition, vender, itemIndex, debugType)
                        }
                    }
                }
                linearLayout {
                    weightSum = 1.0f
                    imageView {
                        thumbnail = this
                        scaleType = ImageView.ScaleType.FIT_XY
                        // The mask drawable stays visible until an article or feature is bound.
                        setImageResource(R.drawable.mask)
                        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            gravity = CENTER_VERTICAL
                            leftMargin = DisplayHelper.dpToPx(16)
                            width = DisplayHelper.dpToPx(48)
                            height = DisplayHelper.dpToPx(33)
                        }
                    }
                    relativeLayout {
                        verticalLayout {
                            impressionView = impressionView {

                            }
                            titleRow = linearLayout {
                                // Limited to one line with an ellipsis at the end, so a long
                                // headline is cut instead of growing the fixed-height row.
                                title = textView {
                                    setPreviewText("headline")
                                    textSize = DisplayHelper.toTextSize(15f)
                                    gravity = CENTER_VERTICAL
                                    ellipsize = TextUtils.TruncateAt.END
                                    maxLines = 1
                                    textColorResource = R.color.article_more_item
                                }.lparams(wrapContent, wrapContent) {
                                    width = wrapContent
                                    rightMargin = DisplayHelper.dpToPx(6)
                                }
                            }.lparams(wrapContent, wrapContent) {
                                width = matchParent
                            }
                            // Handed to the topics view, which recolours this title on a delete
                            // event.
                            topicsView?.targetTextView = title
                        }.lparams(wrapContent, wrapContent) {
                            width = matchParent
                            addRule(RelativeLayout.CENTER_VERTICAL)
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                            leftMargin = DisplayHelper.dpToPx(6)
                            rightMargin = DisplayHelper.dpToPx(16)
                        }
                    }.lparams(matchParent, matchParent) {
                        // With weightSum 1 and weight 1, the text area takes all width left after
                        // the thumbnail and its margin.
                        weight = 1.0f
                    }
                }.lparams(wrapContent, wrapContent) {
                    width = matchParent
                    height = matchParent
                }
            }.lparams(matchParent, DisplayHelper.dpToPx(AppResources.getInteger(R.integer.topic_row_height)))
        }
    }

    /**
     * Builds the impression record with its last argument false, logged as noExclusion; if
     * createView has not run yet, impressionView is null and the data is dropped.
     */
    fun setImpressionData(screen: String?, tab: String?, articleId: Int?, position: Int, article_type: String, specificType: String?, topicId: Int) {
        val data = ArticleImpression(screen, tab, articleId, position, article_type, specificType, topicId, false)
        Timber.d("ArticleOutlineCellUI setImpressionData [screen]: %s [tab]: %s [articleId]: %s [position]: %s [articletype]: %s [specificType]: %s [topicid]: %s [noExclusion]: %s", screen, tab, articleId, position, article_type, specificType, topicId, false)
        impressionView?.visibleList = data
    }

    /**
     * A LinearLayout with one empty child whose role is to watch update events while attached and
     * change the frame and text view it was given.
     */
    class ViscumTopicsView(context: Context?) : LinearLayout(context) {

        /**
         * Created on first attach and kept; clear() disposes the held subscriptions but leaves the
         * container usable for the next attach.
         */
        private var disposables: CompositeDisposable? = null

        var targetClickableFrame: RelativeLayout? = null
        var targetTextView: TextView? = null
        var article: Article? = null
        var feature: Feature? = null

        init {
            with(AnkoContext.createDelegate(this)) {
                verticalLayout {
                }
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()

            // Clearing first keeps a repeated attach from stacking a second subscription on top of
            // the first.
            disposables?.clear()
            if (disposables == null) {
                disposables = CompositeDisposable()
            }

            // Events are serialized and moved to the main thread because the handler changes
            // views; stream errors are logged through doOnError.
            disposables?.add(EventBus.ofType(ArticleUpdateEvent::class.java)
                    .serialize()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { logEventBusError(it) }
                    .subscribe { handleEventBusEvent(it) }
            )
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            // Stops event handling while detached; the next attach subscribes again.
            disposables?.clear()
        }

        private fun logEventBusError(throwable: Throwable) {
            Timber.d("rx event bus error : %s", throwable.message)
        }

        /**
         * Only ADD_TEXT events whose text equals the information_delete_article_title string act,
         * and only when the event item's id matches the bound one; a bound id of 0 never matches.
         * For example, bound article id 42 and an event for id 42 disable the row, while an event
         * for id 43 changes nothing.
         */
        private fun handleEventBusEvent(event: ArticleUpdateEvent) {
            try {
                when (event.event) {
                    ArticleUpdateEvent.Kind.ADD_TEXT -> {
                        if (event.text == AppResources.getString(R.string.information_delete_article_title)) {
                            if (event.article != null && article?.id != 0 && article?.id == event.article?.id) {
                                // Nothing in this view sets clickability or the text colour back;
                                // the cell restores them when it is bound to a new item.
                                targetClickableFrame?.isClickable = false
                                targetTextView?.textColorResource = R.color.colorLightBlack
                                // The bound article is replaced by the event's copy, so later
                                // events are compared against it.
                                article = event.article
                            }
                            if (event.feature != null && feature?.id != 0 && feature?.id == event.feature?.id) {
                                targetClickableFrame?.isClickable = false
                                targetTextView?.textColorResource = R.color.colorLightBlack
                                feature = event.feature
                            }
                        }
                    }
                    else -> Unit
                }
            } catch (e: Exception) {
                // Exceptions from the view changes are caught and logged here, so they never reach
                // the subscriber.
                Timber.d("fail ViscumView ui change %s", e.message)
            }
        }
    }
}
