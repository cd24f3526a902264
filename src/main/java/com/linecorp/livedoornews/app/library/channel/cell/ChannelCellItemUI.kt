/*
 * Builds a channel-list cell with Anko and fills it from either an Article or a Feature. It has a
 * full-width thumbnail, a bold title of up to three lines, and a small source label. createView
 * creates the views and stores them in lateinit fields, which the bind methods then write to, so
 * it must run first. A click on the row sends the last bound article to clickHandler.
 */
package com.linecorp.livedoornews.app.library.channel.cell

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.listener.FeatureArticleActions
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.data.Feature
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Picasso
import java.text.Normalizer
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView

class ChannelCellItemUI : AnkoComponent<Context> {
    lateinit var articleOutline: Article
        private set
    private lateinit var thumbnail: ImageView
    private lateinit var title: TextView
    private lateinit var source: TextView
    private lateinit var context: Context

    var clickHandler: FeatureArticleActions? = null

    private var index = 0

    var referrer: String? = ""
        private set

    /**
     * Sets context and the three view fields that both bind methods use, so calling a bind method
     * before this throws UninitializedPropertyAccessException.
     */
    override fun createView(ui: AnkoContext<Context>): View {
        context = ui.owner

        return ui.linearLayout {
            // articleOutline is read when the click happens, not when the listener is set, so the
            // click opens whatever article was bound most recently.
            onClick { clickHandler?.openArticle(articleOutline, index, false, null, referrer, 0) }

            thumbnail = imageView {
                backgroundColor = R.color.ldnGray
            }.lparams(matchParent, 313) {
                bottomMargin = DisplayHelper.converter.dpToPx(8)
            }

            title = textView {
                maxLines = 3
                textSize = DisplayHelper.converter.scaleTextSize(15f)
                ellipsize = TextUtils.TruncateAt.END
                // dip(5) converts 5 dp to pixels for the device density, and that is added as
                // extra line spacing with a 1.0 multiplier.
                setLineSpacing(context.dip(5).toFloat(), 1.0f)
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(DisplayHelper.converter.dpToPx(213), wrapContent) {
                bottomMargin = DisplayHelper.converter.dpToPx(8)
            }

            source = textView {
                textColorResource = R.color.ldnArticleSource
                textSize = DisplayHelper.converter.scaleTextSize(9f)
                setLineSpacing(context.dip(4).toFloat(), 1.0f)
            }.lparams(matchParent, wrapContent)
        }
    }

    fun bindArticle(value: Article) {
        this.articleOutline = value
        // NFC composes decomposed sequences, such as a base character followed by a combining
        // mark, into single code points, so the same title always renders the same way.
        title.text = Normalizer.normalize(value.title, Normalizer.Form.NFC)
        // channel is nullable, and a null name leaves the label empty.
        source.text = value.channel?.name

        // Corner radius of 4 dp with a margin of 0.
        val transformation = RoundedCornersTransformation(
                context.dip(4), 0)
        val thumbURL = value.thumbURL
        // With no URL no request starts, and a reused cell's earlier image and pending load are
        // cleared.
        if (thumbURL != null) {
            val creator =
                    Picasso.get()
                            .load(thumbURL)
            // The height is 213/2f = 106.5, truncated to 106 dp, the same as in bindFeature.
            // centerCrop fills the 213×106 dp box and trims the overflow before the corners are
            // rounded.
            creator.resize(
                    context.dip(213),
                    context.dip((213/2f).toInt())
            ).centerCrop().transform(transformation).placeholder(R.color.ldnGray)
                    .error(R.color.ldnGray)
                    .into(thumbnail)
        } else {
            Picasso.get().cancelRequest(thumbnail)
            thumbnail.setImageDrawable(null)
        }
    }

    /**
     * Leaves articleOutline unchanged and uses a fixed source label from a string resource instead
     * of a channel name.
     */
    fun bindFeature(value: Feature) {
        this.title.text = Normalizer.normalize(value.title, Normalizer.Form.NFC)
        this.source.text = AppResources.getString(R.string.common_source_text)

        val transformation = RoundedCornersTransformation(
                context.dip(4), 0)
        val thumbURL = value.thumbURL
        if (thumbURL != null) {
            val creator =
                    Picasso.get()
                            .load(thumbURL)
            creator.resize(
                    context.dip(213),
                    context.dip(106)
            ).centerCrop().transform(transformation).placeholder(R.color.ldnGray)
                    .error(R.color.ldnGray)
                    .into(thumbnail)
        } else {
            // Same reset as in bindArticle, so a reused cell does not keep a previous thumbnail or
            // a pending load.
            Picasso.get().cancelRequest(thumbnail)
            thumbnail.setImageDrawable(null)
        }
    }
}
