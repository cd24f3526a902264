/*
 * Builds the view for one large article cell in a channel list and fills it from an Article. The
 * cell shows a channel header row (round icon and name), a thumbnail, a bold title of up to two
 * lines, a source line, a "more" button in the bottom-right corner and a bottom divider.
 * createView must run first, because it stores the context and the child views in lateinit fields
 * that bindArticle writes to. bindArticle must run before any click, because every click handler
 * reads articleOutline. Header clicks go to channelListener; thumbnail and title clicks and the
 * more button go to actionHandler.
 */
package com.linecorp.livedoornews.app.library.channel

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.library.channel.manage.ChannelCell.ChannelManageListener
import com.linecorp.livedoornews.data.Article
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.setPreviewImage
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Picasso

import java.text.Normalizer

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.wrapContent

class ChannelLargeArticleOutlineCellUI : AnkoComponent<Context> {
    /**
     * Only bindArticle assigns this field, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var articleOutline: Article
        private set
    private lateinit var thumbnail: ImageView
    private lateinit var channelName: TextView
    private lateinit var title: TextView
    private lateinit var source: TextView
    /**
     * createView captures this from ui.ctx; bindArticle needs it for dip conversion, the window
     * size and colours.
     */
    private lateinit var context: Context
    private lateinit var icon: ImageButton
    /**
     * This is nullable, so while it is null the article click and the more button do nothing.
     */
    var actionHandler: FeatureArticleActions? = null
    /**
     * This must be assigned before a header click on an article that has a channel, or the handler
     * throws.
     */
    lateinit var channelListener: ChannelManageListener
    /**
     * It starts as an empty string, and nothing in this class changes it; the article click passes
     * it to openArticle as it is.
     */
    var referrer: String? = ""
        private set
    private var position: Int = 0
    /**
     * The more button passes this value to sendArticleEvent.
     */
    var tag: String = ""

    override fun createView(ui: AnkoContext<Context>): View {

        context = ui.ctx

        return with(ui) {
            relativeLayout {

                backgroundResource = R.drawable.ripple_bg

                verticalLayout {
                    padding = DisplayHelper.dp(16)

                    verticalLayout {
                        linearLayout {
                            // The header row reacts only when the bound article has a channel;
                            // otherwise a tap does nothing.
                            onClick {
                                articleOutline.channel?.let { channel ->
                                    channelListener.onChannelSelected(channel, position, 6)
                                }
                            }
                            imageButton {
                                setPreviewImage(R.color.ldnBlue)
                                backgroundColor = 0
                                backgroundResource = R.drawable.imagebutton_border
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                icon = this
                            }.lparams(wrapContent, wrapContent) {
                                // The negative margin pulls the icon 10dp to the left, into the
                                // 16dp padding of the outer layout.
                                leftMargin = DisplayHelper.dp(-10)
                            }

                            textView {
                                setPreviewText("チャンネル名")
                                textSize = DisplayHelper.sp(13F)
                                gravity = Gravity.CENTER_VERTICAL
                                channelName = this
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                        }

                        verticalLayout {

                            // The click is not registered while the view is rendered in the layout
                            // editor preview, where isInEditMode is true.
                            if (!isInEditMode){
                                onClick {
                                    actionHandler?.openArticle(articleOutline, position, false, null, referrer, 0)
                                }
                            }

                            imageView {
                                setPreviewImage(R.color.ldnBlue)
                                thumbnail = this
                            }.lparams(wrapContent, wrapContent) {
                                width = wrapContent
                                // This fixed 138dp height matches the 138dip height that
                                // bindArticle uses to resize the image and to rebuild the layout
                                // params.
                                height = DisplayHelper.dp(138)
                            }
                            textView {
                                textColorResource = R.color.ldnTextDefault
                                setPreviewText("チャンネル内の記事のタイトルを二行まで表示")
                                setTypeface(Typeface.DEFAULT_BOLD)
                                ellipsize = TextUtils.TruncateAt.END
                                textSize = DisplayHelper.sp(15F)
                                // This adds 5dip of extra spacing between lines and keeps the
                                // multiplier at 1, so the two title lines sit further apart.
                                setLineSpacing(dip(5).toFloat(), 1f)
                                maxLines = 2
                                title = this
                            }.lparams(wrapContent, wrapContent) {
                                width = matchParent
                                height = wrapContent

                            }
                        }
                    }.lparams(wrapContent, wrapContent) {
                        bottomMargin = DisplayHelper.dp(4)
                    }
                    textView {
                        setPreviewText("メディア名")
                        textSize = DisplayHelper.sp(9F)
                        textColorResource = R.color.ldnArticleSource
                        setLineSpacing(ui.ctx.dip(4).toFloat(), 1f)
                        source = this
                    }.lparams(wrapContent, DisplayHelper.dp(24)) {
                        topMargin = DisplayHelper.dp(4)
                    }
                }

                // This frame is a later child of the RelativeLayout, so it is drawn over the
                // bottom-right part of the content, where the source row sits.
                frameLayout {
                    imageButton {
                        backgroundColor = 0
                        onClick {
                            actionHandler?.sendArticleEvent(
                                articleOutline,
                                null,
                                this@ChannelLargeArticleOutlineCellUI.tag,
                                position
                            )
                        }
                        setImageResource(R.drawable.ic_more)
                        setColorFilter(ContextCompat.getColor(context, R.color.ldnGray))
                    }.lparams(wrapContent, wrapContent) {
                        rightMargin = DisplayHelper.dp(16)
                        bottomMargin = DisplayHelper.dp(4)
                        // The 64dp square gives the small icon a larger touch area.
                        width = DisplayHelper.dp(64)
                        height = DisplayHelper.dp(64)
                    }
                }.lparams(wrapContent, wrapContent) {
                    alignParentBottom()
                    alignParentRight()
                }

                // This is drawn last and aligned to the bottom, so it forms a full-width divider
                // 1dp tall.
                view {
                    backgroundResource = R.color.ldnBorderGray
                }.lparams(wrapContent, wrapContent) {
                    alignParentBottom()
                    width = matchParent
                    height = DisplayHelper.dp(1)
                }
            }
        }

    }

    /**
     * データバインド
     */
    fun bindArticle(value: Article) {

        articleOutline = value
        // NFC composes decomposed sequences. For example, か followed by the combining voiced mark
        // U+3099 becomes the single character が, so rendering and end ellipsizing work on composed
        // characters.
        title.text = Normalizer.normalize(value.title, Normalizer.Form.NFC)
        // The source line shows the channel's name. With no channel the text is null, and the
        // TextView shows nothing.
        source.text = value.channel?.name

        // 角丸サイズ
        val mRoundedTransformation = RoundedCornersTransformation(context.dip(4), 0)
        // disp
        val screen = Point()
        // getSize fills screen with the display size in pixels, and only its width is used. On a
        // display 1080px wide with density 3, the thumbnail is resized to 1080 by 414.
        context.windowManager.defaultDisplay.getSize(screen)
        // サムネイル
        if (value.thumbURL != null) {
            // Picasso resizes to screen width by 138dip, center-crops, applies the 4dip rounded
            // corners and loads asynchronously into the thumbnail.
            Picasso.get().load(value.thumbURL).run {
                resize(screen.x, context.dip(138))
                centerCrop()
                transform(mRoundedTransformation)
                into(thumbnail)
            }
        } else {
            // If an earlier bind of this cell started a thumbnail load, cancelling it stops that
            // image from arriving after the gray placeholder is set.
            Picasso.get().cancelRequest(thumbnail)
            run {
                // The layout params are replaced with LinearLayout params sized to the screen
                // width by 138dip, with 8dip margins on every side. The type matches because the
                // parent is a vertical LinearLayout.
                LinearLayout.LayoutParams(screen.x, context.dip(138))
                    .apply { margin = context.dip(8) }
                    .let { thumbnail.layoutParams = it }
                thumbnail.setImageDrawable(null)
                // With the drawable cleared, the gray background is what remains visible as the
                // placeholder.
                thumbnail.backgroundColorResource = R.color.ldnGray
            }
        }

        // アイコン
        Picasso.get().load(value.channel?.imageUrl).run {
            // The radius of 17dip is half of the 34dip square, so the rounded corners make the
            // icon look circular.
            resize(context.dip(34), context.dip(34))
            centerCrop()
            transform(RoundedCornersTransformation(context.dip(17), 0))
            into(icon)
        }

        // The header shows the same channel name as the source line, and is empty when there is no
        // channel.
        channelName.text = value.channel?.name
    }

}
