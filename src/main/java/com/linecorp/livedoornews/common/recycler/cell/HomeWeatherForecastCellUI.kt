/*
 * Builds one home-screen weather row with Anko and switches it between three visible states as
 * content is bound. createView must run before anything else, because it assigns every lateinit
 * view that the weatherContent setter later reads or hides. bindContent only assigns
 * weatherContent; the setter then picks a state from which fields are null and records in
 * showConfigScreen whether an area is set. A tap reads that flag and the bound content to choose
 * which activity to open and what to log.
 */
package com.linecorp.livedoornews.common.recycler.cell

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.config.weather.WeatherConfigActivity
import com.linecorp.livedoornews.app.weather.WeatherForecastActivity
import com.linecorp.livedoornews.data.WeatherContent
import com.linecorp.livedoornews.utils.AnalyticsLogger
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * ホーム - 天気予報用セルのUI
 */
class HomeWeatherForecastCellUI : AnkoComponent<Context> {

    /**
     * All of these are assigned only inside createView, so touching one earlier throws
     * UninitializedPropertyAccessException; the weatherContent setter uses most of them, so
     * bindContent has the same precondition.
     */
    private lateinit var areaText: TextView
    private lateinit var nonAreaText: TextView
    private lateinit var separator: View
    private lateinit var cautionFrame: LinearLayout
    private lateinit var cautionText: TextView
    private lateinit var forecastFrame: LinearLayout
    private lateinit var weatherIcon: ImageView
    private lateinit var lowTempText: TextView
    private lateinit var highTempText: TextView

    // true while no area is set, so a tap opens the area settings instead of the forecast
    private var showConfigScreen = true

    /**
     * The initializer writes the backing field directly and does not run the setter below, so
     * until bindContent is called the row shows the defaults set in createView rather than a state
     * chosen here.
     */
    private var weatherContent: WeatherContent = WeatherContent(null, null)
        set(value) {
            field = value

            // Three states: no location shows the area-not-set text with its caution; a location
            // without weather shows the area name with the weather caution; a location with
            // weather shows the area name, the temperatures and the icon.
            if (value.location == null) {
                showConfigScreen = true
                nonAreaText.visibility = View.VISIBLE
                areaText.visibility = View.GONE
                separator.visibility = View.GONE
                cautionText.text = AppResources.getString(R.string.weather_non_area_caution)
                cautionFrame.visibility = View.VISIBLE
                forecastFrame.visibility = View.GONE
            } else {
                showConfigScreen = false
                nonAreaText.visibility = View.GONE
                areaText.visibility = View.VISIBLE
                areaText.text = value.location.point
                separator.visibility = View.VISIBLE

                if (value.weather != null) {
                    cautionFrame.visibility = View.GONE
                    forecastFrame.visibility = View.VISIBLE
                    // The temperature is appended with a degree sign, so a highTemp of 25 shows as
                    // "25℃".
                    highTempText.text = "${value.weather.highTemp}℃"
                    lowTempText.text = "${value.weather.lowTemp}℃"
                    // The icon is not made visible before loading; only the callback changes its
                    // visibility. A failed load hides it, and it stays hidden until a later load
                    // succeeds. The tag groups these requests so that Picasso can pause or cancel
                    // them together by tag.
                    Picasso.get()
                        .load(value.weather.iconImage)
                        .tag("PhotoTag")
                        .into(weatherIcon, object : Callback {
                            override fun onSuccess() {
                                weatherIcon.visibility = View.VISIBLE
                            }
                            override fun onError(e: Exception?) {
                                weatherIcon.visibility = View.GONE
                            }
                        })
                } else {
                    // Here the area name and separator stay visible from the branch above, and
                    // only the forecast area is swapped for the caution.
                    cautionText.text = AppResources.getString(R.string.weather_non_weather_caution)
                    cautionFrame.visibility = View.VISIBLE
                    forecastFrame.visibility = View.GONE
                }

            }
        }


    /**
     * Returns the outer FrameLayout that holds the row. The row's height is fixed by an integer
     * resource read in dp and converted to pixels.
     */
    override fun createView(ui: AnkoContext<Context>): FrameLayout {
        DisplayHelper.instance.dpToPxFloat(15f)

        return ui.frameLayout {

            // The whole row, not just the arrow, is the touch target, and the ripple background
            // gives tap feedback across it.
            relativeLayout {
                setBackgroundResource(R.drawable.ripple_bg)
                // context here belongs to the view being built. startWeatherActivity casts it to
                // LDNActivity, so the row must be inflated in such an activity.
                onClick {
                    startWeatherActivity(context)
                }
                view {
                    setBackgroundResource(R.color.ldnBorderGray)
                }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    width = matchParent
                    height = DisplayHelper.instance.dpToPx(1)
                }
                linearLayout {
                    // With weightSum 1 the two sections take 0.4 and 0.6 of the width that is left
                    // after the 1dp separator. For example, a 361px inner width leaves 360px,
                    // split 144px and 216px.
                    weightSum = 1f
                    val firstSection = linearLayout {
                        // nonAreaText and areaText both fill the first section; the setter keeps
                        // exactly one of them visible.
                        nonAreaText = textView {
                            textSize = DisplayHelper.instance.dpToPxFloat(AppResources.getInteger(R.integer.weather_cell_text_size))
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.CENTER
                            text = AppResources.getString(R.string.weather_not_set_area)
                        }
                        nonAreaText.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            height = matchParent
                            width = matchParent
                        }

                        areaText = textView {
                            textSize = DisplayHelper.instance.dpToPxFloat(AppResources.getInteger(R.integer.weather_cell_text_size))
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.CENTER
                            visibility = View.GONE
                        }
                        areaText.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            height = matchParent
                            width = matchParent
                        }
                    }
                    firstSection.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        weight = 0.4f
                        // A width of 0 with a weight lets the weight alone decide the width
                        // instead of the content size.
                        width = 0
                        height = matchParent
                    }

                    // Kept as a field so the setter can hide it when no area is set.
                    separator = view {
                        setBackgroundResource(R.color.ldnBorderGray)
                    }
                    separator.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        width = DisplayHelper.instance.dpToPx(1)
                        height = matchParent
                    }

                    val secondSection = linearLayout {
                        // A horizontal row holding the caution frame, the forecast frame and a
                        // trailing arrow. The setter shows either the caution or the forecast,
                        // never both.
                        linearLayout {
                            cautionFrame = linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                cautionText = textView {
                                    textSize = DisplayHelper.instance.dpToPxFloat(AppResources.getInteger(R.integer.weather_cell_caution_text_size))
                                    gravity = Gravity.CENTER
                                    text = AppResources.getString(R.string.weather_non_area_caution)
                                }
                                cautionText.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                    height = matchParent
                                    width = wrapContent
                                }

                                // Given weight 1 and zero width, this container takes the rest of
                                // the caution frame and pins the arrow to its right edge.
                                relativeLayout {
                                    imageView {
                                        setImageResource(R.drawable.ic_action_forward_button)
                                    }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                        height = matchParent
                                        width = wrapContent
                                    }
                                }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                    height = matchParent
                                    width = 0
                                    weight = 1f
                                }
                            }
                            // The caution frame spans the full width of the row when it is
                            // visible.
                            cautionFrame.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

                            forecastFrame = linearLayout {
                                orientation = LinearLayout.HORIZONTAL
                                // Icon and temperatures each get half of the forecast frame.
                                weightSum = 1f
                                relativeLayout {
                                    weatherIcon = imageView {
                                        scaleType = ImageView.ScaleType.FIT_CENTER
                                        // maxHeight is an integer resource in dp converted to
                                        // pixels; with FIT_CENTER the icon scales down to fit that
                                        // height.
                                        maxHeight = DisplayHelper.instance.dpToPx(AppResources.getInteger(R.integer.weather_cell_icon_max_height))
                                    }
                                    weatherIcon.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                                        height = matchParent
                                        width = wrapContent
                                    }
                                    gravity = Gravity.CENTER
                                }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                    height = matchParent
                                    width = 0
                                    minimumWidth = wrapContent
                                    weight = 0.5f
                                }

                                linearLayout {
                                    gravity = Gravity.CENTER
                                    orientation = LinearLayout.HORIZONTAL
                                    minimumWidth = wrapContent
                                    // The high temperature comes first and is pushed away from the
                                    // low one by a right margin taken from an integer resource in
                                    // dp.
                                    highTempText = textView {
                                        textSize = DisplayHelper.instance.dpToPxFloat(AppResources.getInteger(R.integer.weather_cell_text_size))
                                        typeface = Typeface.DEFAULT_BOLD
                                        setTextColor(AppResources.getColor(R.color.high_temp_text))
                                    }
                                    highTempText.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                        rightMargin = DisplayHelper.instance.dpToPx(AppResources.getInteger(R.integer.weather_temp_space))
                                    }

                                    lowTempText = textView {
                                        textSize = DisplayHelper.instance.dpToPxFloat(AppResources.getInteger(R.integer.weather_cell_text_size))
                                        typeface = Typeface.DEFAULT_BOLD
                                        setTextColor(AppResources.getColor(R.color.low_temp_text))
                                    }
                                }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                    height = matchParent
                                    width = 0
                                    weight = 0.5f
                                }
                            }
                            forecastFrame.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                height = matchParent
                                width = 0
                                // With the weight 0.2 on the arrow container below, the forecast
                                // takes 80% of the row and the arrow 20% while the caution frame
                                // is gone.
                                weight = 0.8f
                            }

                            // The trailing arrow beside the forecast, right-aligned inside its
                            // weighted slot.
                            relativeLayout {
                                imageView {
                                    setImageResource(R.drawable.ic_action_forward_button)
                                }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                                    height = matchParent
                                    width = wrapContent
                                }
                                gravity = Gravity.END
                            }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                height = matchParent
                                width = 0
                                minimumWidth = wrapContent
                                weight = 0.2f
                            }
                        }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                    }

                    secondSection.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        weight = 0.6f
                        width = 0
                        height = matchParent
                    }
                }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                    width = matchParent
                    height = wrapContent
                    // Equal side margins, read in dp from a shared integer resource, inset both
                    // sections from the row edges.
                    leftMargin = DisplayHelper.instance.dpToPx(AppResources.getInteger(R.integer.weather_cell_side_margin))
                    rightMargin = DisplayHelper.instance.dpToPx(AppResources.getInteger(R.integer.weather_cell_side_margin))
                }
                // A 1dp border pinned to the bottom edge, matching the top border.
                view {
                    setBackgroundResource(R.color.ldnBorderGray)
                }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    width = matchParent
                    height = DisplayHelper.instance.dpToPx(1)
                }
            }.layoutParams = FrameLayout.LayoutParams(
                    matchParent,
                    DisplayHelper.instance.dpToPx(AppResources.getInteger(R.integer.weather_cell_row_height)))
        }
    }

    /**
     * The only public way to update the row. It must be called after createView, because the
     * setter it triggers writes to views created there.
     */
    fun bindContent(content: WeatherContent) {
        weatherContent = content
    }

    private fun startWeatherActivity(ctx: Context) {
        // A context that is not an LDNActivity throws ClassCastException here.
        val activity = ctx as LDNActivity
        // The config screen is chosen when no area is bound; otherwise the forecast screen opens.
        val intent = (if (showConfigScreen) {
            Intent(ctx, WeatherConfigActivity::class.java)
        } else {
            Intent(ctx, WeatherForecastActivity::class.java)
        })
        // The tap is logged before the activity starts. The first argument is true when the
        // forecast is opened. The safe calls pass null for the code and point when no area is set.
        AnalyticsLogger.EventTracker.trackWeatherTap(
            !showConfigScreen,
            weatherContent.location?.pinpointCode,
            weatherContent.location?.point
        )
        // Started for a result using the activity's own requestCode, so the reply comes back to
        // that LDNActivity's result handling rather than to this cell.
        activity.startActivityForResult(intent, activity.requestCode)
    }
}
