/*
 * Builds one tappable settings row: a white row holding a single-line label, a forward arrow icon
 * and a 1-pixel divider along the bottom. The caller picks the event type and the contents, and a
 * tap hands both to the listener's dispatchAction. The contents setter writes the label, so it
 * works only after createView has created the label, or the lateinit access throws. setEventType
 * must also run before the first tap. setUseFullName affects only later assignments of contents,
 * because the text is worked out in the setter.
 */
package com.linecorp.livedoornews.app.config.weather.rows

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.config.weather.WeatherConfigAction
import com.linecorp.livedoornews.app.config.weather.WeatherConfigListener
import com.linecorp.livedoornews.data.Area
import com.linecorp.livedoornews.data.Point
import com.linecorp.livedoornews.data.Prefecture
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageView
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.view

class AreaButtonView constructor(val listener: WeatherConfigListener): AnkoComponent<Context> {
    /**
     * Read only when the row is tapped, so a tap before setEventType throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var eventType: WeatherConfigAction

    // Area, Prefecture or Point whose name is shown in the label
    private lateinit var contents_: Any
    var contents: Any
        get() = contents_
        set(value) {
            contents_ = value
            // A Point shows fullName when useFullName is true and name otherwise; any type other
            // than Area, Prefecture or Point leaves the label empty.
            label.text = when(value) {
                is Area -> value.name
                is Prefecture -> value.name
                is Point -> {
                    if (useFullName) value.fullName
                    else value.name
                }
                else -> ""
            }
        }

    /**
     * Defaults to false, so a Point shows its short name unless full names are turned on before
     * contents is set.
     */
    private var useFullName: Boolean = false

    private lateinit var label: TextView

    fun setEventType(value: WeatherConfigAction) {
        eventType = value
    }

    /**
     * Does not refresh text already shown, so call it before assigning contents.
     */
    fun setUseFullName(useFullName: Boolean) {
        this.useFullName = useFullName
    }

    override fun createView(ui: AnkoContext<Context>) =
        ui.relativeLayout {
            backgroundColorResource = R.color.ldnWhite
            onClick {
                // Reads eventType and contents at tap time, so the listener gets the latest values
                // set on this row.
                listener.dispatchAction(eventType, contents)
            }

            linearLayout {
                orientation = LinearLayout.HORIZONTAL

                label = textView {
                    horizontalPadding = DisplayHelper.converter.toPixel(16)
                    textSize = DisplayHelper.converter.toTextSize(16f)
                    textColorResource = R.color.colorLightBlack
                    maxLines = 1
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }.lparams {
                    height = DisplayHelper.converter.toPixel(AppResources.getInteger(R.integer.setting_ui_height))
                    // A zero width with weight 1 gives the label all the width the icon leaves
                    // free, so a long name is cut to one line and the icon keeps its place.
                    width = 0
                    weight = 1f
                }

                imageView {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageDrawable(AppResources.getDrawable(context, R.drawable.ic_action_forward_button))
                }.lparams {
                    // The icon matches the row height, so these margins shrink the drawn arrow
                    // inside the row.
                    verticalMargin = DisplayHelper.converter.toPixel(AppResources.getInteger(R.integer.weather_config_icon_vertical_margin))
                    height = matchParent
                    width = wrapContent
                }
            }.lparams(matchParent, matchParent)

            view {
                backgroundResource = R.color.ldnBorderGray
            }.lparams {
                // Added after the linear layout and pinned to the bottom, so the divider is drawn
                // over the bottom pixel of the row content.
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                width = matchParent
                height = DisplayHelper.converter.toPixel(1)
            }
        }
}
