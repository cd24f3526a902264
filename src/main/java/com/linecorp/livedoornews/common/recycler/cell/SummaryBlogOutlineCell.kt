/*
 * Builds one list row for a blog summary item with Anko's layout DSL: a rounded thumbnail, a bold
 * headline, a one-line blog name, and a framed credit container laid out beside the thumbnail.
 * createView must run first, because it creates the views and stores them in the lateinit fields
 * that bind reads. bind can then be called many times to refill the same views with a new
 * SummaryContent. A tap on the row passes a 1.5-second throttle and then hands the last bound
 * content and the position field to the callback's openInAppBrowser.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.image.transform.RoundedTransformation

import app.list.listener.FeatureArticleActions

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.SummaryContent
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleStore
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.setPreviewText

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class SummaryBlogOutlineCell : AnkoComponent<Context> {
    lateinit private var title:TextView
    lateinit private var source:TextView
    lateinit private var thumbnail:ImageView
    lateinit private var venderImg: ImageView
    lateinit private var venderContainer: LinearLayout
    lateinit private var menuButton:ImageButton
    /**
     * Holds the item from the latest bind call. It stays null until bind runs, or after bind
     * receives null, and while it is null a tap does nothing.
     */
    private var content: SummaryContent? = null
    lateinit private var titleContainer:LinearLayout
    /**
     * Both are set from outside this class. position defaults to 0 and is passed unchanged to
     * openInAppBrowser.
     */
    var callback: FeatureArticleActions?  = null
    var position: Int = 0
    private var menuHidden: Boolean = false

    /**
     * These are pixel values, filled from dp in createView; bind reads them to size and round the
     * thumbnail.
     */
    private var cornerRadius = 0
    private var thumbnailWidth = 0
    private var thumbnailHeight = 0

    /**
     * Alpha is reset to full first because the same views are rebound to different items. The
     * whole history is then scanned, and a match on either an article id or a feature id dims the
     * title. For example, articleId 42 with a history entry whose feature id is 42 gives 0.35; an
     * empty history leaves 1.
     */
    private fun markReadTitle(articleId: Int) {
        title.alpha = 1f
        for (item in ArticleStore.history) {
            // 既読の記事はタイトルを薄く表示する
            if (item.article?.id == articleId || item.feature?.id == articleId) {
                title.alpha = 0.35f
            }
        }
    }

    /**
     * 動画投稿者、配信元クレジット表示コンテナ用の書く丸枠作成ヘルパー
     */
    private fun createBackground(context: Context): GradientDrawable {
        // Each call makes a new drawable, so every container gets its own instance.
        // GradientDrawable takes the 6 corner radius and the 1 stroke width in pixels, not dp.
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE //矩形
        background.cornerRadius = 6f //角丸
        background.setStroke(1, ContextCompat.getColor(context, R.color.listRowFrameVendor)) //枠線
        return background
    }


    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        return with(ui) {
            frameLayout {

                // These are computed here so they match the display density when the row is built;
                // at density 2 they are 8, 240 and 160.
                cornerRadius = DisplayHelper.dp(4)
                thumbnailWidth = DisplayHelper.dp(120)
                thumbnailHeight = DisplayHelper.dp(80)

                relativeLayout {
                    backgroundResource = R.drawable.ripple_bg
                    // This is a local flag captured by the click closure, so each built row has
                    // its own throttle.
                    var throttled = false
                    onClick {
                        //連打防止枠追加
                        if (throttled) {
                            return@onClick
                        }
                        // The flag is set before the reset is posted. Handler() posts to the
                        // looper of the thread running this handler, so a second tap within 1500
                        // ms returns early.
                        throttled = true
                        // 1.5秒後に再びタップを受け付ける
                        Handler().postDelayed({ throttled = false }, 1500L)


                        // content is read at tap time, so it reflects the latest bind. If either
                        // content or callback is null, the tap is ignored.
                        content?.let {
                            callback?.openInAppBrowser(it, position, true, null)
                        }
                    }

                    linearLayout {
                        // With weightSum 1, the text area's weight of 1 lets it take the width
                        // left over after the fixed-size thumbnail and credit container.
                        weightSum = 1f
                        gravity = Gravity.CENTER_VERTICAL

                        // The mask drawable shows until bind sets an image.
                        thumbnail = imageView {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            setImageResource(R.drawable.mask)
                        }.lparams {
                            leftMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                            width = DisplayHelper.dp(120)
                            height = DisplayHelper.dp(80)
                        }

                        //動画用投稿者、配信元クレジット表示部
                        venderContainer = verticalLayout {
                            background = createBackground(ctx)
                            horizontalPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_vender_padding))
                            verticalPadding = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_vender_padding))

                            imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                            }.lparams {
                                width = matchParent
                                height = matchParent
                                gravity = Gravity.CENTER
                            }.let {
                                //作ったリソースを後で利用するため、swiftでいうところの@IBOutletとして保持する
                                venderImg = it
                            }

                        }.lparams() {
                            leftMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                            width = DisplayHelper.dp(120)
                            height = DisplayHelper.dp(80)
                        }

                        relativeLayout {

                            verticalLayout {
                                verticalLayout {
                                    textView {
                                        setPreviewText(this, "headline")
                                        textSize = DisplayHelper.sp(15f)
                                        typeface = Typeface.DEFAULT_BOLD
                                        gravity = Gravity.CENTER_VERTICAL
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                                    }.let {
                                        title = it
                                    }

                                }.lparams(width = matchParent, height = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_title_height))) {
                                    width = matchParent
                                    weight = 1f
                                    topMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_title_top_margin))
                                    rightMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_title_right_margin))
                                }.let {
                                    titleContainer = it
                                }

                                linearLayout {
                                    textView {
                                        setPreviewText(this, "source")
                                        textColorResource = R.color.ldnArticleSource
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = 1
                                        textSize = DisplayHelper.sp(10f)
                                        gravity = Gravity.CENTER_VERTICAL
                                    }.lparams(width = wrapContent, height = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_menu_btn_size))) {
                                        weight = 1f
                                    }.let {
                                        source = it
                                    }
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    width = matchParent
                                    gravity = Gravity.BOTTOM
                                    bottomMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_vender_area_bottom_margin))
                                }
                            }.lparams {
                                width = matchParent
                                addRule(RelativeLayout.CENTER_VERTICAL)
                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                leftMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_left_margin))
                                rightMargin = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_right_margin))
                            }

                        }.lparams(width = matchParent, height = matchParent) {
                            weight = 1f
                        }

                    }.lparams(width = matchParent, height = matchParent)


                    /**ボーダー**/
                    view{
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams(
                            width = wrapContent,
                            height = wrapContent) {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        width = matchParent
                        height = DisplayHelper.dp(1)
                    }

                }.lparams(width = matchParent, height = DisplayHelper.dp(AppResources.getInteger(R.integer.article_row_height)))

            }
        }
    }

    /**
     * Passing null clears the stored content, so later taps are ignored, but the views keep
     * showing the previous item.
     */
    fun bind(content: SummaryContent?) {
        this.content = content


        content?.let { con ->
            title.text = con.article.title
            // A null id is passed as 0, so only history entries with id 0 would dim the title.
            markReadTitle(con.article.id ?: 0)
            source.text = con.blog.title

            //サムネの非表示化
            thumbnail.visibility = View.INVISIBLE
            //配信元クレジットを非表示
            venderContainer.visibility = View.INVISIBLE

            // Before the branch runs, the net state is: thumbnail VISIBLE, credit container GONE,
            // and the thumbnail tagged with the URL of the item being bound.
            thumbnail.tag = con.article.imageUrl
            thumbnail.visibility = View.VISIBLE
            venderContainer.visibility = View.GONE

            val imageUrl = con.article.imageUrl
            // Null, empty and whitespace-only URLs all take the else branch.
            if (!imageUrl.isNullOrBlank()) {
                //動画表示を隠す
                venderContainer.visibility = View.GONE
                venderImg.visibility = View.GONE

                thumbnail.visibility = View.VISIBLE
                // The transformation gets the pixel corner radius and the thumbnail's pixel size,
                // for example 8f and 240x160 at density 2.
                val transform = RoundedTransformation(cornerRadius.toFloat(), 0f, thumbnailWidth, thumbnailHeight, 0)

                // loadImage receives the thumbnail, the URL, the rounding transformation, the
                // credit image and container, the summary_blog_dummy drawable and the tag
                // "PhotoTag"; how it uses them is decided inside DownloadCache.
                DownloadCache.loadImage(
                        thumbnail,
                        con.article.imageUrl,
                        transform,
                        venderImg,
                        con.article.imageUrl,
                        venderContainer,
                        R.drawable.summary_blog_dummy,
                        "PhotoTag")
            } else {
                venderContainer.visibility = View.GONE
                venderImg.visibility = View.GONE

                thumbnail.visibility = View.VISIBLE
                // When there is no URL, the dummy drawable is rounded with the same radius and set
                // directly, without going through DownloadCache.
                val roundedImage = AppResources.getRoundedBitmap(R.drawable.summary_blog_dummy, cornerRadius)
                thumbnail.setImageBitmap(roundedImage)
            }
            // maxLines is reapplied from the resource on every bind, so a recycled row starts from
            // the standard line limit.
            title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)

            if (menuHidden) {
                menuButton.visibility = View.GONE
            }
        }
    }
}
