/*
 * Builds one notification row as an Anko view tree and then fills it from a Notification. The tree
 * is a 100dp-high card holding a thumbnail slot, a bordered vendor-image box and a column with the
 * title and source texts. createView must run before setHighlighted or before bindNotification
 * gets a non-null value, because it assigns the lateinit view fields those methods read.
 * bindNotification stores the notification, and the card's click handler later passes it, with the
 * separately set position, to actionListener.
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
import app.list.listener.NotificationListener

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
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

/**
 * Keeps references to the views it creates, so binding and highlighting update those same views in
 * place instead of building new ones.
 */
class NotifyDigestOutlineCellUI : AnkoComponent<Context> {
    /**
     * Holds the last value given to bindNotification, even when that value is null. The click
     * handler reads it at tap time, so a tap reports whatever was bound most recently.
     */
    private var notification: Notification? = null
    private lateinit var digestLayout: RelativeLayout;
    private lateinit var title: TextView
    private lateinit var source: TextView
    private lateinit var titleContainer: LinearLayout
    private lateinit var thumbnail: ImageView
    private lateinit var venderContainer: LinearLayout
    private lateinit var venderImg: ImageView
    /**
     * Set to 4dp in pixels in createView. The download transformation and the placeholder bitmap
     * both use it, so loaded and fallback images get the same corner rounding.
     */
    private var cornerRadius : Int = 0
    private lateinit var menuButton: ImageButton
    private var menuHidden = false;
    /**
     * Set to the same 120x80dp as the thumbnail's layout params and passed only to
     * RoundedTransformation.
     */
    private var thumbnailWidth : Int = 0
    private var thumbnailHeight : Int = 0


    /**
     * 供給ベンダー背景
     */
    private fun createVendorBackground(context: Context): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // GradientDrawable takes the corner radius and stroke width in raw pixels, so these are
        // 6px and 1px, not dp values.
        drawable.cornerRadius = 6f
        drawable.setStroke(1, ContextCompat.getColor(context, R.color.listRowFrameVendor))
        return drawable
    }

    /**
     * Assigns the view fields and the size fields as side effects while it builds the tree. The
     * outer FrameLayout is returned, and digestLayout is the inner card that gets the click
     * handler and the highlight background.
     */
    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        return with(ui) {
            frameLayout {
                cornerRadius = DisplayHelper.dpToPx(4)
                // サムネイル拡大縮小
                thumbnailWidth = DisplayHelper.dpToPx(120)
                thumbnailHeight = DisplayHelper.dpToPx(80)

                digestLayout = relativeLayout {
                    // 連続タップ防止（1.5秒間は再度のクリックを無視）
                    var clickLocked = false
                    onClick {
                        if (!clickLocked) {
                            clickLocked = true
                            Handler().postDelayed({ clickLocked = false }, 1500L)
                            // notification and position are read when the tap happens, not when
                            // the view is built, so values from the latest bind are sent. The lock
                            // still engages when actionListener is null, even though nothing is
                            // sent.
                            actionListener?.onNotificationClicked(notification, position)
                        }
                    }
                    linearLayout {
                        weightSum = 1.0f

                        imageView {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            // Shows the mask drawable until bindNotification replaces it with a
                            // loaded image or with the rounded placeholder.
                            setImageResource(R.drawable.mask)
                        }.lparams {
                            leftMargin = DisplayHelper
                                .dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                            width = DisplayHelper.dpToPx(120)
                            height = DisplayHelper.dpToPx(80)
                        }.also {
                            thumbnail = it
                        }

                        verticalLayout {
                            // This box has the same size and margin as the thumbnail.
                            // bindNotification sets it to GONE in both branches and hands it, with
                            // venderImg, to DownloadCache.loadImage.
                            background = createVendorBackground(ui.ctx)
                            horizontalPadding = DisplayHelper
                                .dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))
                            verticalPadding = DisplayHelper
                                .dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))
                            imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                            }.lparams {
                                width = matchParent
                                height = matchParent
                                gravity = Gravity.CENTER
                            }.also {
                                venderImg = it
                            }
                        }.lparams {
                            leftMargin = DisplayHelper
                                .dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                            width = DisplayHelper.dpToPx(120)
                            height = DisplayHelper.dpToPx(80)
                        }.also {
                            venderContainer = it
                        }

                        relativeLayout {
                            verticalLayout {
                                verticalLayout {
                                    textView {
                                        setPreviewText("headline")
                                        textSize = DisplayHelper.scaleTextSize(15.0f)
                                        typeface = Typeface.DEFAULT_BOLD
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                                    }.also {
                                        title = it
                                    }
                                }.lparams {
                                    width = matchParent
                                    // In this vertical column, a fixed height with weight 1 gives
                                    // the title box its resource height plus any leftover vertical
                                    // space. That pushes the source row toward the bottom.
                                    height = DisplayHelper
                                        .dpToPx(AppResources.getInteger(R.integer.article_row_title_height))
                                    rightMargin = DisplayHelper
                                        .dpToPx(AppResources.getInteger(R.integer.article_row_title_right_margin))
                                    weight = 1.0f
                                }.also {
                                    titleContainer = it
                                }
                                linearLayout {
                                    textView {
                                        setPreviewText("source")
                                        textColorResource = R.color.ldnArticleSource
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = 1
                                        textSize = DisplayHelper.scaleTextSize(10.0f)
                                    }.lparams {
                                        weight = 1.0f
                                        // Weight 1 lets the source text take the row's remaining
                                        // width. Its height uses the menu-button size resource.
                                        height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_menu_btn_size))
                                    }.also {
                                        source = it
                                    }
                                }.lparams {
                                    width = matchParent
                                    gravity = Gravity.BOTTOM
                                    bottomMargin = DisplayHelper
                                        .dpToPx(AppResources.getInteger(R.integer.article_row_vender_area_bottom_margin))
                                }

                            }.lparams {
                                width = matchParent
                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                leftMargin = DisplayHelper
                                    .dpToPx(AppResources.getInteger(R.integer.article_row_left_margin))
                                rightMargin = DisplayHelper
                                    .dpToPx(AppResources.getInteger(R.integer.article_row_right_margin))
                            }
                        }.lparams(width = matchParent, height = matchParent)
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }.lparams(width = matchParent, height = DisplayHelper.dpToPx(100)) {
                    marginStart = DisplayHelper.dpToPx(16);
                    marginEnd = DisplayHelper.dpToPx(16);
                }
            }
        }
    }

    fun setHighlighted(isHighlighted: Boolean) {
        // Replaces the card's whole background each call, using a drawable when highlighted and a
        // plain color otherwise. Calling with false therefore removes any earlier highlight.
        val backgroundId = if (isHighlighted) R.drawable.rounded_notify_background else R.color.ldnNotifyRecommend
        digestLayout.backgroundResource = backgroundId
    }

    /**
     * リスト描画更新
     */
    fun bindNotification(n: Notification?) {
        // When n is null, only the field is cleared and no view is touched. The row keeps showing
        // the earlier content, but taps now report null.
        notification = n
        if (n != null) {
            title.setText(n.title)
            source.setText(n.message)
            ArticleUtils.applyReadAlpha(n.articleId, title)

            // The net effect of these visibility changes is that the thumbnail ends up visible and
            // the vendor box ends up GONE. The thumbnail's tag is set to the URL before any
            // loading starts.
            thumbnail.visibility = View.INVISIBLE
            venderContainer.visibility = View.INVISIBLE
            thumbnail.tag = n.imageUrl

            thumbnail.visibility = View.VISIBLE
            venderContainer.visibility = View.GONE

            val imageUrl = n.imageUrl

            //  画像表示
            if (imageUrl != null && !imageUrl.isBlank()) {
                venderContainer.visibility = View.GONE
                venderImg.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE

                // A new transformation is built on every bind from the pixel corner radius and the
                // 120x80dp target size held in the fields.
                val rt = RoundedTransformation(cornerRadius.toFloat() , 0f, thumbnailWidth, thumbnailHeight, 0)
                // The URL is passed twice, once with the thumbnail and its transformation and once
                // with venderImg and its container. The dummy360 resource and the "PhotoTag"
                // string go in as the last two arguments.
                DownloadCache.loadImage(
                    thumbnail,
                    n.imageUrl,
                    rt,
                    venderImg,
                    n.imageUrl,
                    venderContainer,
                    R.drawable.dummy360,
                    "PhotoTag"
                )
            } else {
                venderContainer.visibility = View.GONE
                venderImg.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE

                // The placeholder is rounded with the same cornerRadius as downloaded images, so
                // rows without images keep the same shape.
                thumbnail.setImageBitmap(AppResources.getRoundedBitmap(R.drawable.dummy360, cornerRadius))
            }

            // Sets the same resource value as createView on every bind, which undoes any maxLines
            // change made to this reused TextView elsewhere.
            title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)

            if (menuHidden) {
                menuButton.visibility = View.GONE
            }
        }
    }

    /**
     * Assigned from outside this class. While it is null, taps are ignored, but the 1.5-second
     * lock still engages.
     */
    var actionListener: NotificationListener? = null

    /**
     * bindNotification does not set this, so the caller must update it on every rebind or clicks
     * will report a stale index.
     */
    var position: Int = 0
}
