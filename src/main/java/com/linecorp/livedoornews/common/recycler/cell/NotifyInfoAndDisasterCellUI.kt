/*
 * Builds one list row for a notice or disaster-information item with Anko, and fills it from a
 * Notification. The row is a rounded background holding, from left to right, a 120×80 dp
 * thumbnail, a framed vendor-logo box of the same size, and a bold title. createView must run
 * before bind, because it assigns the lateinit view fields that bind writes to. bind stores the
 * notification, sets the title and the thumbnail, and falls back to a rounded placeholder bitmap
 * when there is no image URL. A tap sends the stored notification and position to the listener,
 * and further taps are ignored for 1.5 s.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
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
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.setPreviewText

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * お知らせ・災害情報の行を表すUI用クラス
 */
class NotifyInfoAndDisasterCellUI : AnkoComponent<Context> {

    /**
     * Last value passed to bind, possibly null; it is what a click hands to the listener.
     */
    private var notification: Notification? = null

    /**
     * Index reported with each click; it stays 0 until setPosition is called, so callers reusing
     * this row must update it on every rebind.
     */
    private var position = 0

    private lateinit var titleView: TextView

    private lateinit var thumbnail: ImageView
    /**
     * Pixel values filled by createView and read by bind for rounding; they stay 0 if bind ever
     * runs before createView.
     */
    private var thumbnailRadius: Int = 0
    private var thumbnailWidth: Int = 0
    private var thumbnailHeight: Int = 0

    /**
     * Passed together with vendorContainer to DownloadCache.loadImage in bind.
     */
    private lateinit var vendorImage: ImageView
    private lateinit var vendorContainer: LinearLayout

    private lateinit var menuButton: ImageButton

    /**
     * When true, bind hides menuButton.
     */
    private var showMenu = false

    private lateinit var titleContainer: LinearLayout

    private var listener: NotificationListener? = null

    fun getPosition(): Int {
        return position
    }

    fun getListener(): NotificationListener? {
        return listener
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setListener(listener: NotificationListener?) {
        this.listener = listener
    }

    /**
     * Assigns thumbnail, vendorImage, vendorContainer, titleView and titleContainer while building
     * FrameLayout > RelativeLayout > horizontal LinearLayout > children, and returns the outer
     * FrameLayout.
     */
    override fun createView(ui: AnkoContext<Context>): FrameLayout =
        with(ui) {
            val frameLayout_1 = _FrameLayout(ctx)
            with(frameLayout_1) {
                // Converted once here so bind can reuse them; 120 and 80 dp match the thumbnail's
                // layout size, e.g. on a 2x screen the values are 8, 240 and 160 px.
                thumbnailRadius = DisplayHelper.dpToPx(4)
                thumbnailWidth = DisplayHelper.dpToPx(120)
                thumbnailHeight = DisplayHelper.dpToPx(80)

                val rowContainer =
                        _RelativeLayout(frameLayout_1.context)
                with(rowContainer) {
                    backgroundResource = R.drawable.rounded_notify_background

                    //cleared　を使って、1行クリックに一回だけの処理をする事ができる
                    var cleared = false
                    onClick {
                        // A tap at 0 ms is delivered and sets the flag, a tap at 800 ms is
                        // dropped, and a tap at 1600 ms is delivered again because the posted
                        // reset ran at 1500 ms.
                        if (!cleared) {
                            cleared = true
                            // Handler() binds to the calling thread's Looper, so the reset runs on
                            // the thread that handled the click.
                            Handler().postDelayed({ cleared = false }, 1500)
                            // With no listener the tap does nothing, but the flag is still set for
                            // 1.5 s.
                            listener?.onNotificationClicked(notification, position)
                        }
                    }

                    val rowContainer__LinearLayout = _LinearLayout(rowContainer.context)
                    with(rowContainer__LinearLayout) {
                        // Pairs with weight 1 on the title container.
                        weightSum = 1F
                        val thumbnail__ImageView =
                            ImageView(context)
                        with(thumbnail__ImageView) {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            // Shown until bind replaces the image.
                            setImageResource(R.drawable.mask)
                            // The WRAP_CONTENT sizes are overwritten right away, so the thumbnail
                            // is fixed at 120×80 dp with the configured left margin.
                            layoutParams = LinearLayout.LayoutParams(
                                    WRAP_CONTENT, WRAP_CONTENT).apply {
                                leftMargin = DisplayHelper
                                    .dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                                width = DisplayHelper.dpToPx(120)
                                height = DisplayHelper.dpToPx(80)
                            }
                            thumbnail = this
                        }

                        addView(thumbnail__ImageView)

                        val vendorImage__LinearLayout = _LinearLayout(context)
                        with(vendorImage__LinearLayout) {
                            orientation = LinearLayout.VERTICAL
                            // Thin rounded frame built by createVendorBackground.
                            background = createVendorBackground(ctx)

                            leftPadding = DisplayHelper
                                    .dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))
                            rightPadding = DisplayHelper
                                    .dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))

                            val vendorImage__ImageView =
                                ImageView(context)
                            with(vendorImage__ImageView) {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                layoutParams = LinearLayout.LayoutParams(
                                        WRAP_CONTENT, WRAP_CONTENT).apply {
                                    // The logo fills its box and is scaled to fit without
                                    // cropping, centred.
                                    width = matchParent
                                    height = matchParent
                                    gravity = Gravity.CENTER
                                }
                                vendorImage = this
                            }

                            addView(vendorImage__ImageView)
                        }

                        // The layout params are set after addView, and they give the vendor box
                        // the same size and margin as the thumbnail.
                        addView(vendorImage__LinearLayout)
                        with(vendorImage__LinearLayout) {
                            layoutParams = LinearLayout.LayoutParams(
                                    WRAP_CONTENT, WRAP_CONTENT).apply {
                                leftMargin = DisplayHelper
                                    .dpToPx(AppResources.getInteger (R.integer.article_row_thumbnail_margin))
                                width = DisplayHelper.dpToPx(120)
                                height = DisplayHelper.dpToPx(80)
                            }

                            vendorContainer = this
                        }

                        val menubutton_folderLayout = _RelativeLayout(rowContainer.context)
                        with(menubutton_folderLayout) {
                            val menubutton_container__LinearLayout =
                                _LinearLayout(menubutton_folderLayout.context)
                            with(menubutton_container__LinearLayout) {
                                orientation = LinearLayout.VERTICAL

                                val container_2nd__LinearLayout =
                                    _LinearLayout(menubutton_container__LinearLayout.context)
                                with(container_2nd__LinearLayout) {
                                    orientation = LinearLayout.VERTICAL
                                    val txt_headline = TextView(container_2nd__LinearLayout.context)
                                    with(txt_headline) {
                                        setPreviewText(this, "headline")
                                        textSize = DisplayHelper.scaleTextSize(15F)
                                        typeface = Typeface.DEFAULT_BOLD
                                        gravity = Gravity.CENTER_VERTICAL
                                        ellipsize = TextUtils.TruncateAt.END
                                        // The same resource value is applied again in bind.
                                        maxLines = AppResources.getInteger(R.integer.row_title_max_line)

                                        titleView = this
                                    }

                                    addView(txt_headline)
                                }

                                addView(container_2nd__LinearLayout)
                                with(container_2nd__LinearLayout) {
                                    layoutParams = LinearLayout.LayoutParams(
                                            WRAP_CONTENT, WRAP_CONTENT).apply {
                                        width = matchParent
                                        // Fixed height from resources, so titles longer than
                                        // maxLines are cut with an ellipsis at the end instead of
                                        // growing the row.
                                        height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_title_height))
                                        rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_title_right_margin))
                                        weight = 1F
                                    }

                                    titleContainer = this
                                }
                            }

                            addView(menubutton_container__LinearLayout)
                            with(menubutton_container__LinearLayout) {
                                layoutParams = RelativeLayout.LayoutParams(
                                        WRAP_CONTENT, WRAP_CONTENT).apply {
                                    width = matchParent
                                    // Anchored to the left edge with configured margins on both
                                    // sides, and stretched to the full width of its parent.
                                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                    leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_left_margin))
                                    rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_right_margin))
                                }
                            }

                        }

                        addView(menubutton_folderLayout)
                        with(menubutton_folderLayout) {
                            layoutParams = LinearLayout.LayoutParams(
                                    WRAP_CONTENT, WRAP_CONTENT).apply {
                                width = matchParent
                                height = matchParent
                            }
                        }
                    }

                    addView(rowContainer__LinearLayout)
                    with(rowContainer__LinearLayout) {
                        layoutParams = RelativeLayout.LayoutParams(
                            WRAP_CONTENT, WRAP_CONTENT).apply {
                            width = matchParent
                            height = matchParent
                        }
                    }
                }

                addView(rowContainer)
                with(rowContainer) {
                    layoutParams = FrameLayout.LayoutParams(
                            WRAP_CONTENT, WRAP_CONTENT).apply {
                        width = matchParent
                        // The row is 100 dp tall, which leaves 20 dp around the 80 dp thumbnail.
                        height = DisplayHelper
                            .dpToPx(100)
                        setMarginStart(DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin)))
                        setMarginEnd(DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin)))
                    }
                }
            }

            // Added to the Anko context with no layout params; the same frame is returned as the
            // root view.
            addView(frameLayout_1, null)
            frameLayout_1
        }

    /**
     * cornerRadius and the stroke width are raw pixels, not dp, so the frame is 1 px wide with a 6
     * px radius on every screen density.
     */
    private fun createVendorBackground(context: Context): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 6F
            setStroke(1, ContextCompat.getColor(context, R.color.listRowFrameVendor))
        }
    }

    //初期化処理
    fun bind(notification: Notification?) {
        // Stored even when null, so a later click passes null to the listener.
        this.notification = notification
        // On null only the stored reference changes; every view keeps what the previous bind
        // wrote.
        if (notification != null) {
            //タイトル設定
            titleView.text = notification.title
            // Passes the article id and the title view to ArticleUtils.applyReadAlpha.
            ArticleUtils.applyReadAlpha(notification.articleId, titleView)
            //サムネイル設定
            thumbnail.visibility = View.INVISIBLE
            vendorContainer.visibility = View.INVISIBLE
            // Tags the thumbnail with the image URL, the same string that is also given to
            // loadImage twice below.
            thumbnail.tag = notification.imageUrl
            thumbnail.visibility = View.VISIBLE
            vendorContainer.visibility = View.GONE
            // Null, empty and whitespace-only URLs all take the else branch and show the
            // placeholder.
            if (!notification.imageUrl.isNullOrBlank()) {
                vendorContainer.visibility = View.GONE
                vendorImage.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE
                // Rounds with the radius and target size computed in createView; the other two
                // arguments are 0.
                val trans: RoundedTransformation = RoundedTransformation(thumbnailRadius.toFloat(), 0F, thumbnailWidth, thumbnailHeight, 0)
                // Hands loadImage the thumbnail, the URL, the transformation, the vendor image and
                // its container, the dummy360 drawable and the string "PhotoTag".
                DownloadCache.loadImage(
                        thumbnail,
                        notification.imageUrl,
                        trans,
                        vendorImage,
                        notification.imageUrl,
                        vendorContainer,
                        R.drawable.dummy360,
                        "PhotoTag")
            } else {
                vendorContainer.visibility = View.GONE
                vendorImage.visibility = View.GONE
                thumbnail.visibility = View.VISIBLE
                // The placeholder is rounded with the same radius as downloaded images, so both
                // kinds of row look alike.
                val bmp_dummy360 = AppResources
                    .getRoundedBitmap(R.drawable.dummy360, thumbnailRadius)
                thumbnail.setImageBitmap(bmp_dummy360)
            }
            // Reset on every bind, so the line limit is the resource value whenever a row is
            // reused.
            titleView.maxLines = AppResources.getInteger(R.integer.row_title_max_line)
            // Runs only for a non-null notification.
            if (showMenu) {
                menuButton.visibility = View.GONE
            }
        }
    }


}
