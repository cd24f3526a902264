/*
 * Builds one column of the hourly forecast and fills it from a WeatherHour. createView keeps the
 * hour text, icon and temperature views in fields, and bind writes the formatted hour, the
 * temperature and a Picasso image load into them, with the icon's visibility following the load's
 * outcome.
 */
package com.linecorp.livedoornews.app.weather

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.linecorp.livedoornews.R
import com.linecorp.livedoornews.data.WeatherHour
import com.linecorp.livedoornews.utils.AppResources
import com.linecorp.livedoornews.utils.DateUtils
import com.linecorp.livedoornews.utils.DisplayHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * One column of the hourly forecast strip: the hour, the weather icon and the temperature.
 * createView must run before bind, because bind writes into the views it creates.
 */
class WeatherHourCell : AnkoComponent<Context> {
    private lateinit var timeText: TextView
    private lateinit var weatherIcon: ImageView
    private lateinit var tempText: TextView

    /**
     * The column is sized from weather_hour_cell_width and weather_daily_cell_height, converted to
     * pixels by DisplayHelper.
     */
    override fun createView(ui: AnkoContext<Context>): LinearLayout = with(ui) {
        verticalLayout {
            gravity = Gravity.CENTER_HORIZONTAL
            timeText = textView {
                textSize = DisplayHelper.converter.scaleTextSize(AppResources.getInteger(R.integer.weather_weekly_text_size))
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
            }.lparams(matchParent, wrapContent)
            // Height 0 with weight 1 gives the icon whatever height the two text rows leave in the
            // column.
            weatherIcon = imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }.lparams(matchParent, 0) {
                weight = 1f
            }
            tempText = textView {
                textSize = DisplayHelper.converter.scaleTextSize(AppResources.getInteger(R.integer.weather_weekly_text_size))
                typeface = Typeface.DEFAULT_BOLD
                textColor = AppResources.getColor(R.color.high_temp_text)
                gravity = Gravity.CENTER
            }.lparams(matchParent, wrapContent)
            layoutParams = LinearLayout.LayoutParams(
                DisplayHelper.converter.toPixels(AppResources.getInteger(R.integer.weather_hour_cell_width)),
                DisplayHelper.converter.toPixels(AppResources.getInteger(R.integer.weather_daily_cell_height))
            )
        }
    }

    /**
     * An empty or unparsable date leaves the hour blank; the temperature is shown in degrees
     * Celsius, like the weekly rows.
     */
    fun bind(item: WeatherHour, position: Int) {
        // The date is parsed with date_time_format and shown with date_time_format_hour; a null at
        // either step ends in the empty string.
        val date = if (item.datetime.isEmpty()) null
        else DateUtils.parseDate(item.datetime, AppResources.getString(R.string.date_time_format))
        timeText.text = date?.let { DateUtils.formatDate(it, AppResources.getString(R.string.date_time_format_hour)) } ?: ""
        tempText.text = "${item.temp}℃"
        // The "PhotoTag" tag lets Picasso pause or cancel this request together with others
        // carrying the same tag.
        Picasso.get()
            .load(item.iconImage)
            .tag("PhotoTag")
            .into(weatherIcon, object : Callback {
                override fun onSuccess() {
                    // A failed load hides the icon, so a later successful bind on the same cell
                    // has to show it again.
                    weatherIcon.visibility = View.VISIBLE
                }

                override fun onError(e: Exception?) {
                    weatherIcon.visibility = View.GONE
                }
            })
    }
}
