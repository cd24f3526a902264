/*
 * Builds the screen for one notice with Anko: a toolbar holding a one-line type label, then a
 * scrollable column with a title, an image, body text and a relative time. createView must run
 * first because it assigns the lateinit views, and bindInformation and setTimeText then write into
 * those same views; calling them earlier throws UninitializedPropertyAccessException.
 * bindInformation turns the type string into a toolbar label and loads the image through Picasso
 * twice: the first load reveals the bitmap's size, and the second redraws it resized to
 * imageWidth, with the height scaled to keep the original aspect ratio.
 */
package com.linecorp.livedoornews.app.notify

import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.text.TextUtils.isEmpty
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateTextUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.linecorp.livedoornews.utils.setPreviewText
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.Date

import timber.log.Timber

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Lays out one notice and fills it later; imageWidth is the pixel width handed to Picasso's resize
 * for the second image load, whatever width the view itself ends up with.
 */
@Suppress("TooManyFunctions")
class NotifyInformationUi(
    private val imageWidth: Int
) : AnkoComponent<NotifyInformationActivity> {

    /**
     * This field and the view fields below are set only inside createView and read by the bind
     * methods, so the same instance must be used for both.
     */
    private lateinit var informationTitle : TextView

    private lateinit var timeText: TextView

    private lateinit var informationText: TextView

    private lateinit var informationImage: ImageView

    /**
     * Not private, so code outside this class can reach the toolbar; like toolBarTitle it is
     * assigned only when the layout is not in edit mode.
     */
    lateinit var toolbar: Toolbar

    private lateinit var toolBarTitle: TextView

    override fun createView(ui: AnkoContext<NotifyInformationActivity>): LinearLayout {

        return with (ui) {
            verticalLayout {
                // In the layout editor's preview the whole app bar is skipped, which leaves
                // toolbar and toolBarTitle unassigned there.
                if (!isInEditMode) {
                    appBarLayout {
                        toolbar = toolbar {
                            backgroundResource = R.color.ldnWhite

                            // Starts empty and receives the localized type label from
                            // bindInformation; it stays on one line, and longer labels are cut
                            // with an ellipsis at the end.
                            toolBarTitle = textView {
                                text = ""
                                maxLines = 1
                                textSize = DisplayHelper.scaleTextSize(20F)
                                textColorResource = R.color.ldnTextDefault
                                ellipsize = TextUtils.TruncateAt.END
                            }.lparams {
                                rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_title_margin_right))
                            }

                        }.lparams {
                            width = matchParent
                            height = wrapContent
                        }

                        // Two 1dp gray divider lines in the app bar: this one has a 1dp top margin
                        // and TOP gravity, and the next one uses BOTTOM gravity.
                        view {
                            backgroundColorResource = R.color.ldnBorderGray
                        }.lparams {
                            width = matchParent
                            height = DisplayHelper.dpToPx(1)
                            gravity = Gravity.TOP
                            topMargin = DisplayHelper.dpToPx(1)
                        }

                        view {
                            backgroundColorResource = R.color.ldnBorderGray
                        }.lparams {
                            width = matchParent
                            height = DisplayHelper.dpToPx(1)
                            gravity = Gravity.BOTTOM
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                }

                relativeLayout {
                    // Only the scroll view sits in the relative layout, so the title, image, body
                    // and time scroll together as one column.
                    nestedScrollView {
                        verticalLayout {
                            informationTitle = textView {
                                setPreviewText(this, "バージョン2.4.2をリリースしました！")
                                textSize = DisplayHelper.scaleTextSize(20F)
                                textColorResource = R.color.ldnTextDefault
                                typeface = Typeface.DEFAULT_BOLD
                            }.lparams {
                                width = wrapContent
                                height = wrapContent
                                topMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_title_margin))
                                leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_title_margin))
                                rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_title_margin))
                            }

                            informationImage = imageView {
                                // FIT_XY stretches whatever drawable is present to the view's
                                // bounds, so the first, unresized load can show distorted until
                                // the resized load replaces it.
                                scaleType = ImageView.ScaleType.FIT_XY
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                                topMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_image_margin_top))
                                bottomMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_image_margin_bottom))
                            }

                            informationText = textView {
                                setPreviewText(this, "\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u60c5\u5831")
                                textSize = DisplayHelper.scaleTextSize(18F)
                                // Keeps the extra spacing at 1 and sets the line-height multiplier
                                // to 1.4, so body lines sit 40% further apart than the font's
                                // default.
                                setLineSpacing(1F, 1.4F)
                                textColorResource = R.color.ldnTextDefault
                            }.lparams {
                                width = wrapContent
                                height = wrapContent
                                leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_title_margin))
                                rightMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_title_margin))
                            }

                            timeText = textView {
                                setPreviewText(this, "2018年1月9日 16:00")
                                textColorResource = R.color.ldnDeepDarkGray
                                textSize = DisplayHelper.scaleTextSize(11F)
                            }.lparams {
                                width = matchParent
                                height = wrapContent
                                leftMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_title_margin))
                                topMargin = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.notify_title_margin))
                            }

                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                }
            }
        }
    }

    /**
     * A null or empty time leaves the current text as it is; otherwise the string is formatted
     * relative to the current moment, because a new Date() is passed on each call.
     */
    fun setTimeText(time: String?) {
        if (!isEmpty(time)) timeText.text = time?.let { DateTextUtils.formatRelativeTime(it, Date(), true) }
    }

    /**
     * Only non-empty values overwrite the title and body, so null or "" keeps the preview text or
     * whatever an earlier call set.
     */
    fun bindInformation(title: String?, text: String?, imageUrl: String?, type: String?) {
        if (!isEmpty(title)) informationTitle.text = title
        if (!isEmpty(text)) informationText.text = text

        // A null type leaves the toolbar label untouched, but any type other than "info" or
        // "report" clears it to "". For example, "report" shows the notify_type_report string.
        type?.let {
            val typeName = when (it) {
                "info" -> AppResources.getString(R.string.notify_type_info)
                "report" -> AppResources.getString(R.string.notify_type_report)
                else -> ""
            }
            toolBarTitle.text = typeName
        }

        // With no URL the image request is skipped, so the view keeps its current drawable, which
        // is none on a fresh layout.
        if (!isEmpty(imageUrl)) {
            try {
                val creator = Picasso.get().load(imageUrl)

                // The first load goes in at full size only to learn the bitmap's dimensions, which
                // onSuccess then reads from the view.
                creator.into(informationImage, object : Callback {
                    override fun onSuccess() {
                        // 一度画像を表示して画像情報を取得してから、その画像情報でリサイズ処理した画像を表示している
                        (informationImage.drawable as BitmapDrawable).bitmap?.let {
                            val itemWidth = imageWidth
                            // The height is scaled to keep the aspect ratio. For example, an
                            // 800x600 bitmap with imageWidth 1080 gives 600*1080/800 = 810.
                            // Multiplying before dividing keeps the integer result from losing
                            // precision early.
                            val itemHeight = it.height * itemWidth / it.width
                            Timber.d("new image width : %s height : %s(original width : %s height : %s)",
                                itemWidth, itemHeight, it.width, it.height)

                            // A second request for the same URL, resized to the computed size,
                            // replaces the first drawable in the same view; it has no callback, so
                            // any failure goes unseen.
                            val loaderOption = Picasso.get().load(imageUrl)
                            loaderOption.resize(
                                itemWidth,
                                itemHeight
                            )
                            loaderOption.into(informationImage)
                        }
                    }

                    // A failed load is ignored, and the view keeps whatever drawable it had
                    // before.
                    override fun onError(e: Exception?) {
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
