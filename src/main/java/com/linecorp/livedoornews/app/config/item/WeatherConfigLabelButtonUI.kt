/*
 * Builds one tappable row of the weather settings list: an optional left icon, a single-line
 * label, an optional right icon, and a 1dp grey line along the bottom. Tapping anywhere in the row
 * passes the stored WeatherConfigAction to the listener with a null second argument. setEventType
 * both records the action and restyles the label. The setters work on views that exist only after
 * createView has run.
 */
package com.linecorp.livedoornews.app.config.item

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.weather.WeatherConfigAction
import com.linecorp.livedoornews.app.config.weather.WeatherConfigListener
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class WeatherConfigLabelButtonUI(val listener: WeatherConfigListener) : AnkoComponent<Context> {
    override fun createView(ui: AnkoContext<Context>): LinearLayout = with(ui) {
        verticalLayout {
            backgroundColorResource = R.color.ldnWhite
            relativeLayout {
                // The whole row is the touch target, and it reads eventType at tap time, so
                // setEventType must have been called before the first tap.
                onClick { listener.dispatchAction(eventType, null) }
                linearLayout {
                    leftIcon = imageView {
                        // Both icons start hidden and take no space until a drawable is supplied.
                        visibility = View.GONE
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams {
                        // Margins come from integer resources read as dp values and converted to
                        // pixels here.
                        horizontalMargin =
                                DisplayHelper.dpToPx(AppResources.getInteger(R.integer.weather_config_icon_side_margin))
                        verticalMargin =
                                DisplayHelper.dpToPx(AppResources.getInteger(R.integer.weather_config_icon_vertical_margin))
                        height = matchParent
                        width = wrapContent
                    }

                    label = textView {
                        textSize = DisplayHelper.scaleTextSize(16f)
                        textColorResource = R.color.colorLightBlack
                        maxLines = 1
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    }.lparams {
                        height = matchParent
                        width = 0
                        weight = 1f
                    }

                    // The right icon has only vertical margins, so it sits flush against the label
                    // and the row's end edge.
                    rightIcon = imageView {
                        visibility = View.GONE
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams {
                        verticalMargin =
                                DisplayHelper.dpToPx(AppResources.getInteger(R.integer.weather_config_icon_vertical_margin))
                        height = matchParent
                        width = wrapContent
                    }
                }.lparams {
                    height = DisplayHelper.dpToPx(AppResources.getInteger(R.integer.setting_ui_height))
                    width = matchParent
                }

                // Divider drawn by the RelativeLayout on top of the bottom edge of the content row
                // rather than below it, so the row height stays the resource value.
                view {
                    backgroundResource = R.color.ldnBorderGray
                }.lparams {
                    width = matchParent
                    height = DisplayHelper.dpToPx(1)
                    alignParentBottom()
                }
            }
        }
    }

    private lateinit var leftIcon: ImageView
    private lateinit var rightIcon: ImageView
    lateinit var label: TextView
    private lateinit var eventType: WeatherConfigAction

    /**
     * Hiding first means passing null clears an icon shown by an earlier call; a non-null drawable
     * replaces the image and makes it visible.
     */
    fun setLeftIcon(drawable: Drawable?) {
        leftIcon.visibility = View.GONE
        if (drawable != null) {
            leftIcon.setImageDrawable(drawable)
            leftIcon.visibility = View.VISIBLE
        }
    }

    fun setRightIcon(drawable: Drawable?) {
        rightIcon.visibility = View.GONE
        if (drawable != null) {
            rightIcon.setImageDrawable(drawable)
            rightIcon.visibility = View.VISIBLE
        }
    }

    fun setLabelText(value: String) {
        label.text = value
    }

    fun setEventType(value: WeatherConfigAction) {
        this.eventType = value
        // The delete entry is shown centred in red, the others like a normal label
        if (value == WeatherConfigAction.DELETE_SAVED_LOCATION) {
            label.textColor = Color.RED
            label.gravity = Gravity.CENTER
        } else {
            // The normal colour and gravity are set again explicitly, so a row that was styled for
            // delete returns to the plain look when it is given another action.
            label.textColorResource = R.color.colorLightBlack
            label.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
    }
}
