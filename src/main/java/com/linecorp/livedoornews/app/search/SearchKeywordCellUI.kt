/*
 * Builds a tappable search-result row: a bold label of up to three lines beside a fixed 100 by 67
 * dp thumbnail, with a 1 dp divider along the bottom. createView must run first, since it assigns
 * the label and image that setLabelText and loadImage write into. A caller fills a row by setting
 * listener and index, then calling setLabelText and loadImage. A tap reports the label's current
 * text and the index to the listener. Thumbnails are fetched with Picasso and stay invisible until
 * a load succeeds, so the row keeps its size while empty or loading.
 */
package com.linecorp.livedoornews.app.search

import timber.log.Timber
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.image.transform.RoundedTransformation
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class SearchKeywordCellUI : AnkoComponent<Context> {

    private lateinit var label: TextView
    private lateinit var image: ImageView
    private lateinit var transformer: RoundedTransformation

    /**
     * Receives each tap; while null, taps do nothing.
     */
    var listener: SearchItemListener? = null
    /**
     * Position sent with each tap. When the row is reused for another item this must be updated,
     * or taps report the old position.
     */
    var index: Int = 0

    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        return with(ui) {
            frameLayout {
                backgroundResource = R.drawable.ripple_bg
                onClick {
                    // The label is read at tap time, so this sends whatever setLabelText last set
                    // rather than the placeholder below; the third argument is always false from
                    // this cell.
                    listener?.onSearchItemTapped(label.text.toString(), index, false)
                }
                relativeLayout {
                    linearLayout {
                        verticalPadding = DisplayHelper.dpToPx(8)
                        rightPadding = DisplayHelper.dpToPx(16)

                        label = textView {
                            // Placeholder text shown until setLabelText replaces it.
                            text = AppResources.getString(R.string.search_label_category)
                            textSize = DisplayHelper.fontSize(15F)
                            maxLines = 3
                            typeface = Typeface.DEFAULT_BOLD
                            ellipsize = TextUtils.TruncateAt.END
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams(width = wrapContent, height = wrapContent) {
                            // Weight 1 gives the label the row width left after the fixed-width
                            // image and this 4 dp margin; the height set here overrides the
                            // wrapContent passed above.
                            weight = 1F
                            height = matchParent
                            rightMargin = DisplayHelper.dpToPx(4)
                        }

                        image = imageView {
                            backgroundColorResource = R.color.ldnBorderGray
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }.lparams(width = DisplayHelper.dpToPx(100), height = DisplayHelper.dpToPx(67)) {
                            gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        }
                    }.lparams(width = matchParent, height = DisplayHelper.dpToPx(82)) {
                        // sets the gravity of the enclosing RelativeLayout
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    }

                    // Divider 1 dp high spanning the full width, pinned to the bottom of the
                    // relative layout.
                    view {
                        backgroundResource = R.color.ldnBorderGray
                    }.lparams(width = wrapContent, height = wrapContent) {
                        width = matchParent
                        height = DisplayHelper.dpToPx(1)
                        alignParentBottom()
                    }
                }
            }
        }
    }

    fun setLabelText(text: String?) {
        label.text = text
    }

    fun loadImage(url: String?) {
        // Null and empty URLs both take this branch. Cancelling drops any load still running for
        // this view, so an image requested for an earlier item cannot land here afterward.
        if (TextUtils.isEmpty(url)) {
            Picasso.get().cancelRequest(image)
            image.visibility = View.INVISIBLE
        } else {
            // Hidden first so nothing shows until onSuccess. INVISIBLE rather than GONE keeps the
            // 100 by 67 dp slot, so the label's width does not change while loading.
            image.visibility = View.INVISIBLE
            transformer = RoundedTransformation(DisplayHelper.dpToPx(4), 0, DisplayHelper.dpToPx(100), DisplayHelper.dpToPx(67))
            Picasso.get()
                    .load(url)
                    .transform(transformer)
                    .tag("PhotoTag")
                    .into(image, object : Callback {
                        override fun onSuccess() {
                            image.visibility = View.VISIBLE
                        }

                        override fun onError(e: Exception?) {
                            // On failure the slot stays blank but keeps its space; the error is
                            // only logged at debug level and is not passed on.
                            image.visibility = View.INVISIBLE
                            Timber.d("picasso onError")
                        }
                    })
        }
    }
}
