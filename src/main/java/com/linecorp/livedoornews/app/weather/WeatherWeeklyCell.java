package com.linecorp.livedoornews.app.weather;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.WeatherDay;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DateUtils;
import com.linecorp.livedoornews.utils.DisplayHelper;
import com.squareup.picasso.t;
import com.squareup.picasso.x;

import java.util.Date;

import kotlin.g0.j_2;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.l_2;
import org.jetbrains.anko.p;
import org.jetbrains.anko.r.a;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of the weekly forecast: date, weather icon, rain chance, and high and low temperatures.
 * a() must run before bind(), because bind() writes into the views that a() creates.
 */
public final class WeatherWeeklyCell implements org.jetbrains.anko.e_2<Context> {
    /**
     * Lets the anonymous image callback in bind() reach the private icon field.
     */
    public static final ImageView getWeatherIcon(WeatherWeeklyCell cell) {
        return cell.weatherIcon;
    }

    private TextView rainyPercent;
    private TextView ofWeekText;
    private TextView highTempText;
    private TextView lowTempText;
    private TextView dayText;
    private ImageView weatherIcon;

    /**
     * Returns null for empty text so bind() can skip the date fields. Non-empty text is parsed
     * with the date_time_format pattern.
     */
    private final Date parseDate(String text) {
        if (text.length() == 0) {
            return null;
        } else {
            return DateUtils.INSTANCE.parseDate(text, AppResources.INSTANCE.getString(R.string.date_time_format));
        }
    }

    @Override
    @NotNull
    public FrameLayout a(@NotNull org.jetbrains.anko.f_2<? extends Context> ui) {
        _FrameLayout frameLayout = org.jetbrains.anko.c_2.f_4.a().invoke(a.a.h(a.a.e(ui), 0));
        _RelativeLayout relativeLayout = org.jetbrains.anko.c_2.f_4.d().invoke(a.a.h(a.a.e(frameLayout), 0));
        _LinearLayout rowLayout = org.jetbrains.anko.c_2.f_4.b().invoke(a.a.h(a.a.e(relativeLayout), 0));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The children are width 0 with weights 0.3, 0.2 and 0.5, which add up to this 1.0. So
        // date, icon and values get 30%, 20% and 50% of the row width.
        rowLayout.setWeightSum(1.0F);

        _LinearLayout dateLayout = org.jetbrains.anko.c_2.f_4.b().invoke(a.a.h(a.a.e(rowLayout), 0));
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView dayView = b_2.j_3.f().invoke(a.a.h(a.a.e(dateLayout), 0));
        dayView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        dayView.setTypeface(Typeface.DEFAULT_BOLD);
        a.a.b(dateLayout, dayView);
        // -2 is WRAP_CONTENT, so the day number sizes to its text, and the right margin keeps it
        // apart from the weekday.
        LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(-2, -2);
        dayParams.rightMargin = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_day_week_space));
        dayView.setLayoutParams(dayParams);
        this.dayText = dayView;
        TextView weekView = b_2.j_3.f().invoke(a.a.h(a.a.e(dateLayout), 0));
        weekView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        weekView.setTypeface(Typeface.DEFAULT_BOLD);
        a.a.b(dateLayout, weekView);
        weekView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.ofWeekText = weekView;
        a.a.b(rowLayout, dateLayout);
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(-2, -2);
        dateParams.height = l_2.a();
        dateParams.width = 0;
        dateParams.weight = 0.3F;
        dateLayout.setLayoutParams(dateParams);

        ImageView iconView = b_2.j_3.c().invoke(a.a.h(a.a.e(rowLayout), 0));
        // FIT_END keeps the icon's aspect ratio and pushes it to the end of its 20% slot, toward
        // the values column.
        iconView.setScaleType(ImageView.ScaleType.FIT_END);
        a.a.b(rowLayout, iconView);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        iconParams.height = l_2.a();
        iconParams.width = 0;
        iconParams.weight = 0.2F;
        iconView.setLayoutParams(iconParams);
        this.weatherIcon = iconView;

        _LinearLayout valueLayout = org.jetbrains.anko.c_2.f_4.b().invoke(a.a.h(a.a.e(rowLayout), 0));
        valueLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView rainyView = b_2.j_3.f().invoke(a.a.h(a.a.e(valueLayout), 0));
        rainyView.setGravity(Gravity.START);
        rainyView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        rainyView.setTypeface(Typeface.DEFAULT_BOLD);
        p.d(rainyView, AppResources.INSTANCE.getColor(R.color.rainy_text));
        a.a.b(valueLayout, rainyView);
        LinearLayout.LayoutParams rainyParams = new LinearLayout.LayoutParams(-2, -2);
        // Width 0 and weight 1 make the rain text take whatever width the two fixed-width
        // temperature views leave.
        rainyParams.width = 0;
        rainyParams.weight = 1.0F;
        rainyParams.leftMargin = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_rain_space));
        rainyView.setLayoutParams(rainyParams);
        this.rainyPercent = rainyView;
        TextView highView = b_2.j_3.f().invoke(a.a.h(a.a.e(valueLayout), 0));
        highView.setGravity(Gravity.END);
        highView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        highView.setTypeface(Typeface.DEFAULT_BOLD);
        p.d(highView, AppResources.INSTANCE.getColor(R.color.high_temp_text));
        highView.setMinWidth(l_2.b());
        a.a.b(valueLayout, highView);
        LinearLayout.LayoutParams highParams = new LinearLayout.LayoutParams(-2, -2);
        // A fixed width from resources, together with END gravity, keeps high and low temperatures
        // aligned in columns across all rows.
        highParams.width = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_temp_width));
        highView.setLayoutParams(highParams);
        this.highTempText = highView;
        TextView lowView = b_2.j_3.f().invoke(a.a.h(a.a.e(valueLayout), 0));
        lowView.setGravity(Gravity.END);
        lowView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        lowView.setTypeface(Typeface.DEFAULT_BOLD);
        p.d(lowView, AppResources.INSTANCE.getColor(R.color.low_temp_text));
        lowView.setMinWidth(l_2.b());
        a.a.b(valueLayout, lowView);
        LinearLayout.LayoutParams lowParams = new LinearLayout.LayoutParams(-2, -2);
        lowParams.width = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_temp_width));
        lowView.setLayoutParams(lowParams);
        this.lowTempText = lowView;
        a.a.b(rowLayout, valueLayout);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(-2, -2);
        valueParams.height = l_2.a();
        rowLayout.setMinimumWidth(l_2.b());
        valueParams.width = 0;
        valueParams.weight = 0.5F;
        valueLayout.setLayoutParams(valueParams);

        a.a.b(relativeLayout, rowLayout);
        rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(l_2.a(), l_2.a()));
        a.a.b(frameLayout, relativeLayout);
        FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(-2, -2);
        // Height and margins come from integer resources converted to pixels, so every row has the
        // same size.
        cellParams.height = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_cell_height));
        cellParams.width = l_2.a();
        cellParams.setMargins(
                DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_cell_side_margin)),
                DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_cell_vertical_margin)),
                DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_cell_side_margin)),
                DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_cell_vertical_margin)));
        relativeLayout.setLayoutParams(cellParams);
        a.a.b(ui, frameLayout);
        return frameLayout;
    }

    public final void bind(@NotNull WeatherDay data) {
        String datetime = data.getDatetime();
        // A null datetime is passed as empty text, which parseDate turns into null. The day and
        // weekday views then keep their current text.
        Date date = this.parseDate(datetime == null ? "" : datetime);
        if (date != null) {
            this.dayText.setText(DateUtils.INSTANCE.formatDate(date, AppResources.INSTANCE.getString(R.string.date_time_format_day_slash)));
            String dayOfWeek = DateUtils.INSTANCE.formatDate(date, AppResources.INSTANCE.getString(R.string.date_time_format_day_of_week_one));
            this.ofWeekText.setText(dayOfWeek);
            // 土曜・日曜は曜日の文字色を変える
            if (j_2.A(dayOfWeek, "土", false, 2, null)) {
                p.d(this.ofWeekText, AppResources.INSTANCE.getColor(R.color.low_temp_text));
            } else if (j_2.A(dayOfWeek, "日", false, 2, null)) {
                p.d(this.ofWeekText, AppResources.INSTANCE.getColor(R.color.high_temp_text));
            }
        }

        // Units are appended as text: the full-width percent sign and the degree Celsius
        // character.
        this.rainyPercent.setText(data.getChanceOfRain() + "％");
        this.highTempText.setText(data.getHighTemp() + "℃");
        this.lowTempText.setText(data.getLowTemp() + "℃");
        x request = t.i().m(data.getIconImage());
        request.n("PhotoTag");
        ImageView iconImg = this.weatherIcon;

        // Visibility is set in both callbacks. A failed load hides the icon, and a later load that
        // reaches a() shows it again.
        request.j(iconImg, new com.squareup.picasso.e_2() {
            @Override
            public void a() {
                ImageView icon = WeatherWeeklyCell.getWeatherIcon(WeatherWeeklyCell.this);
                icon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(@Nullable Exception e) {
                ImageView icon = WeatherWeeklyCell.getWeatherIcon(WeatherWeeklyCell.this);
                icon.setVisibility(View.GONE);
            }
        });
    }
}
