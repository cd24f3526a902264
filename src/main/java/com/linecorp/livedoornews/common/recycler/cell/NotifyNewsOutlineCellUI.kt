/*
 * Builds one notification row with the Anko DSL and fills it from a Notification. createView
 * assembles the layout and stores the thumbnail, vendor image and container, title and source
 * views in lateinit fields, so it must run before bind, which reads them. bind writes the text,
 * picks a rounded placeholder or starts an image download, and remembers the item. setIndex and
 * setListener supply the position and callback. A debounced tap reports the last bound item and
 * the current index to that listener.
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

import app.list.listener.NotificationListener

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.Notification
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.ArticleUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.DownloadCache
import com.linecorp.livedoornews.utils.setPreviewText

import app.image.transform.RoundedTransformation

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * Holds per-row state, so each cell needs its own instance; the view fields are set only inside
 * createView, and touching them earlier throws UninitializedPropertyAccessException.
 */
class NotifyNewsOutlineCellUI : AnkoComponent<Context> {

    private lateinit var title: TextView
    private lateinit var source: TextView
    private lateinit var thumbnail: ImageView
    private lateinit var venderImg: ImageView
    private lateinit var venderContainer: LinearLayout
    private lateinit var menuButton: ImageButton
    private lateinit var titleContainer: LinearLayout

    /**
     * Set on every bind, including to null, and read only by the click handler, so a tap always
     * reports whatever was bound last.
     */
    private var notification: Notification? = null
    /**
     * Defaults to 0 until setIndex is called, so an unpositioned cell reports index 0 on click.
     */
    private var index: Int = 0

    private var menuHidden: Boolean = false

    /**
     * Pixel sizes computed once in createView and reused by bind for the placeholder bitmap and
     * the download transformation; before createView they are all 0.
     */
    private var cornerRadius: Int = 0
    private var thumbnailWidth: Int = 0
    private var thumbnailHeight: Int = 0
    /**
     * 通知筐体タップリスナー
     */
    private var listener: NotificationListener? = null

    /**
     * Returns a new drawable on each call, so no two cells share one, with a 6 px corner radius
     * and a 1 px stroke in the vendor frame color.
     */
    private fun createBackground(context: Context): GradientDrawable {
        val result = GradientDrawable()
        result.shape = GradientDrawable.RECTANGLE
        result.cornerRadius = 6f
        result.setStroke(1, ContextCompat.getColor(
                context, R.color.listRowFrameVendor))
        return result
    }

    /**
     * Builds the view tree top-down and captures each child it later needs in a field through an
     * also block; the layout params are set after each child is created.
     */
    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        with(ui) {

            val result = frameLayout {

                // Assigned inside the builder so the values exist before any bind runs;
                // thumbnailWidth and thumbnailHeight must stay equal to the 120x80 dp used for the
                // thumbnail's layout params below.
                cornerRadius = DisplayHelper.dpToPx(4)

                thumbnailWidth = DisplayHelper.dpToPx(120)
                thumbnailHeight = DisplayHelper.dpToPx(80)

                relativeLayout {
                    backgroundResource = R.drawable.rounded_notify_background
                    // A local captured by the click closure, so each built row has its own guard.
                    var doubleTapFlag = false  // 2重リクエスト防止
                    onClick {
                        if (!doubleTapFlag) {
                            doubleTapFlag = true
                            // Re-arms the click after 1500 ms: a second tap at 800 ms is dropped,
                            // a tap at 1600 ms goes through. The reset is posted on a Handler for
                            // the thread that runs the click.
                            Handler().postDelayed({ doubleTapFlag = false }, 1500L)
                            // Reads the listener and index at tap time rather than at build time,
                            // so setListener and setIndex can be called after createView; with a
                            // null listener the tap does nothing beyond setting the guard.
                            getListener()?.onNotificationClicked(notification, getIndex())
                        }
                    }

                    linearLayout {
                        weightSum = 1f
                        imageView {
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            setImageResource(R.drawable.mask)
                        }.also {
                            // Fixed at 120x80 dp with the row's thumbnail margin on the left,
                            // matching the size given to the rounded transformation in bind.
                            val layoutParams = android.widget.LinearLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                            layoutParams.leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                            layoutParams.width = DisplayHelper.dpToPx(120)
                            layoutParams.height = DisplayHelper.dpToPx(80)
                            it.layoutParams = layoutParams
                            thumbnail = it
                        }
                        verticalLayout {
                            // ui.ctx is used because createBackground needs a Context to resolve
                            // the stroke color.
                            background = createBackground(ui.ctx)
                            leftPadding = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))
                            rightPadding = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_vender_padding))
                            imageView {
                                scaleType = ImageView.ScaleType.FIT_CENTER
                            }.also {
                                val layoutParams = android.widget.LinearLayout.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.width = matchParent
                                layoutParams.height = matchParent
                                layoutParams.gravity = Gravity.CENTER
                                it.layoutParams = layoutParams
                                venderImg = it
                            }
                        }.also {
                            // The vendor container gets the same 120x80 dp size and margin as the
                            // thumbnail and sits next to it in the horizontal layout; bind hides
                            // it, so it only occupies space if something later makes it visible.
                            val layoutParams = android.widget.LinearLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                            layoutParams.leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                            layoutParams.width = DisplayHelper.dpToPx(120)
                            layoutParams.height = DisplayHelper.dpToPx(80)
                            it.layoutParams = layoutParams
                            venderContainer = it
                        }
                        relativeLayout {

                            verticalLayout {
                                verticalLayout {

                                    textView {
                                        setPreviewText(this, "headline")
                                        textSize = (DisplayHelper.scaledTextSize(15f))
                                        typeface = Typeface.DEFAULT_BOLD
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = AppResources.getInteger(R.integer.row_title_max_line)
                                    }.also {
                                        title = it
                                    }
                                }.also {
                                    val layoutParams = android.widget.LinearLayout.LayoutParams(
                                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                                    layoutParams.width = matchParent
                                    // The title block has a fixed height from resources and weight
                                    // 1, which keeps the source line pinned below it even when the
                                    // headline is short.
                                    layoutParams.height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_title_height))
                                    layoutParams.rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_title_right_margin))
                                    layoutParams.weight = 1f
                                    it.layoutParams = layoutParams
                                    titleContainer = it
                                }
                                linearLayout {
                                    textView {
                                        setPreviewText(this, "source")
                                        textColorResource = R.color.ldnArticleSource
                                        ellipsize = TextUtils.TruncateAt.END
                                        maxLines = 1
                                        textSize = DisplayHelper.scaledTextSize(10f)

                                    }.also {
                                        val layoutParams = android.widget.LinearLayout.LayoutParams(
                                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                                        // Weight 1 lets the source text take the full row width;
                                        // its height matches the menu button size resource.
                                        layoutParams.weight = 1f
                                        layoutParams.height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_menu_btn_size))
                                        it.layoutParams = layoutParams
                                        source = it
                                    }
                                }.also {
                                    val layoutParams = android.widget.LinearLayout.LayoutParams(
                                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                                    layoutParams.width = matchParent
                                    layoutParams.gravity = Gravity.BOTTOM
                                    layoutParams.bottomMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_vender_area_bottom_margin))
                                    it.layoutParams = layoutParams
                                }
                            }.also {
                                // Pins the text column to the left edge of the relative layout,
                                // with left and right margins from the article row resources.
                                val layoutParams = android.widget.RelativeLayout.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.width = matchParent
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                layoutParams.leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_left_margin))
                                layoutParams.rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_right_margin))
                                it.layoutParams = layoutParams
                            }
                        }.also {
                            val layoutParams = android.widget.LinearLayout.LayoutParams(
                                    matchParent,
                                    matchParent)
                            it.layoutParams = layoutParams
                        }
                    }.also {
                        val layoutParams = android.widget.RelativeLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.width = matchParent
                        layoutParams.height = matchParent
                        it.layoutParams = layoutParams
                    }
                }.also {
                    // The whole row is a fixed 100 dp tall with equal start and end margins, so
                    // the 80 dp thumbnail leaves 20 dp of vertical slack.
                    val layoutParams = android.widget.FrameLayout.LayoutParams(
                            matchParent,
                            DisplayHelper.dpToPx(100))
                    layoutParams.marginStart = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                    layoutParams.marginEnd = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.article_row_thumbnail_margin))
                    it.layoutParams = layoutParams
                }
            }

            return result

        }
    }
    /**
     * 通知の位置取得
     *
     * @return 通知の位置
     */
    fun getIndex(): Int {
        // Read by the click handler on every tap, so it reports the value from the most recent
        // setIndex.
        return this.index
    }


    fun getListener(): NotificationListener? {
        return this.listener
    }

    /**
     * 通知の位置設定
     *
     * @param idx 通知の位置
     */
    fun setIndex(idx: Int) {
        this.index = idx
    }

    /**
     * Passing null turns taps into no-ops because the handler calls the listener through a safe
     * call.
     */
    fun setListener(listener: NotificationListener?) {
        this.listener = listener
    }


    /**
     * Requires createView to have run. Views are reused across items, so every visible state is
     * rewritten here rather than relying on defaults.
     */
    fun bind(item: Notification?) {

        // Stored before the null check, so a null item clears what a tap reports while the views
        // keep showing the previous item.
        this.notification = item

        if (item == null) {
            return
        }

        title.text = item.title

        // detailType "follow" shows blogTitle, and any other value, including null, shows message.
        // The placeholder choice below keys off type, not detailType.
        source.text = if (item.detailType == "follow") item.blogTitle else item.message

        val id = item.articleId

        ArticleUtils.applyReadAlpha(id, title)

        //画像非表示
        thumbnail.visibility = View.INVISIBLE
        // Both image areas are hidden first and then set again below. After bind, the thumbnail is
        // always VISIBLE and the vendor container and image are GONE in both branches.
        venderContainer.visibility = View.INVISIBLE

        //タグは常に更新
        thumbnail.tag = item.imageUrl

        thumbnail.visibility = View.VISIBLE

        venderContainer.visibility = View.GONE

        // isNullOrBlank sends null, "" and "   " alike to the placeholder path, so no download
        // starts for them.
        if (item.imageUrl.isNullOrBlank()) {

            venderContainer.visibility = View.GONE
            venderImg.visibility = View.GONE

            thumbnail.visibility = View.VISIBLE
            // type "follow" gives blog_dummy_120, and anything else, including null, gives
            // dummy360. The bitmap is rounded with the same cornerRadius as downloaded images.
            var dummy = R.drawable.blog_dummy_120
            if (item.type == "follow") {
                dummy = R.drawable.blog_dummy_120
            } else {
                dummy = R.drawable.dummy360
            }
            thumbnail.setImageBitmap(
                    AppResources.getRoundedBitmap(dummy, cornerRadius)
            )
        } else {
            venderContainer.visibility = View.GONE
            venderImg.visibility = View.GONE

            thumbnail.visibility = View.VISIBLE


            // Given the corner radius and the thumbnail's pixel width and height from createView;
            // the other two arguments are fixed at 0.
            var transformation =
                    RoundedTransformation(
                            cornerRadius.toFloat(),
                            0f,
                            thumbnailWidth,
                            thumbnailHeight,
                            0
                    )

            // Passes the URL twice, once for the thumbnail and once for the vendor image, along
            // with the container, a placeholder chosen by the same follow rule as above, and the
            // tag "PhotoTag".
            DownloadCache.loadImage(
                    thumbnail,
                    item.imageUrl,
                    transformation,
                    venderImg,
                    item.imageUrl,
                    venderContainer,
                    if (item.type == "follow") {
                        R.drawable.blog_dummy_120
                    } else {
                        R.drawable.dummy360
                    },
                    "PhotoTag"
            )
        }

        // Resets the line limit from the resource on every bind, so the row does not inherit a
        // limit set while it showed a previous item.
        title.maxLines = AppResources.getInteger(R.integer.row_title_max_line)

        if (menuHidden) {
            menuButton.visibility = View.GONE
        }
    }
}
