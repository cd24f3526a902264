/*
 * Builds one fixed-height row of a weekly weather list and fills it from a WeatherDay. createView
 * splits the row width 0.3 / 0.2 / 0.5 between three slots: day and weekday text, the weather
 * icon, and then the rain chance followed by fixed-width high and low temperatures. It keeps each
 * of these views in a private field. bind reads those fields, so createView must run first. bind
 * parses the day's datetime, formats the date and weekday, colors weekend weekdays, adds units to
 * the numbers, and loads the icon with Picasso, showing or hiding it by the load result.
 */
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;

import kotlin.text.StringsKt;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds its row against any Context rather than a specific owner type.
 */
public final class WeatherWeeklyCell implements org.jetbrains.anko.AnkoComponent<Context> {
    /**
     * Static accessor that the Picasso callback in bind uses to reach the enclosing cell's private
     * icon field.
     */
    public static final ImageView getWeatherIcon(WeatherWeeklyCell cell) {
        return cell.weatherIcon;
    }

    /**
     * View references set only by createView and read by bind; they are null until createView has
     * run.
     */
    private TextView rainyPercent;
    private TextView ofWeekText;
    private TextView highTempText;
    private TextView lowTempText;
    private TextView dayText;
    private ImageView weatherIcon;

    /**
     * Returns null for an empty string without calling DateUtils; otherwise parses with the
     * pattern from the date_time_format string resource. bind turns a null datetime into an empty
     * string, so both null and empty input end here as null.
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
    public FrameLayout createView(@NotNull org.jetbrains.anko.AnkoContext<? extends Context> ui) {
        _FrameLayout frameLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _RelativeLayout relativeLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(frameLayout), 0));
        _LinearLayout rowLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(relativeLayout), 0));
        // A weightSum of 1.0 together with zero child widths makes each weight an exact fraction
        // of the row. On a 360 px row the date slot gets 0.3 × 360 = 108 px, the icon 72 px and
        // the values 180 px.
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setWeightSum(1.0F);

        _LinearLayout dateLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(rowLayout), 0));
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView dayView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(dateLayout), 0));
        // Text size comes from an integer resource passed through scaleTextSize. All five text
        // views use the same resource, so they stay the same size.
        dayView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        dayView.setTypeface(Typeface.DEFAULT_BOLD);
        AnkoInternals.INSTANCE.addView(dateLayout, dayView);
        LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(-2, -2);
        // The right margin is the gap between the day and weekday text, converted to pixels from
        // an integer resource.
        dayParams.rightMargin = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_day_week_space));
        dayView.setLayoutParams(dayParams);
        this.dayText = dayView;
        TextView weekView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(dateLayout), 0));
        weekView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        weekView.setTypeface(Typeface.DEFAULT_BOLD);
        AnkoInternals.INSTANCE.addView(dateLayout, weekView);
        weekView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        this.ofWeekText = weekView;
        AnkoInternals.INSTANCE.addView(rowLayout, dateLayout);
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(-2, -2);
        dateParams.height = CustomLayoutPropertiesKt.getMatchParent();
        // Width 0 with a weight makes LinearLayout give this slot only its weighted share, without
        // first counting its content width.
        dateParams.width = 0;
        dateParams.weight = 0.3F;
        dateLayout.setLayoutParams(dateParams);

        ImageView iconView = $$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(rowLayout), 0));
        // FIT_END scales the icon to fit its slot while keeping its aspect ratio, and pushes it to
        // the end edge next to the value slot.
        iconView.setScaleType(ImageView.ScaleType.FIT_END);
        AnkoInternals.INSTANCE.addView(rowLayout, iconView);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        iconParams.height = CustomLayoutPropertiesKt.getMatchParent();
        iconParams.width = 0;
        iconParams.weight = 0.2F;
        iconView.setLayoutParams(iconParams);
        this.weatherIcon = iconView;

        // No orientation is set, so this layout keeps LinearLayout's default horizontal order:
        // rain, high, low.
        _LinearLayout valueLayout = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(rowLayout), 0));
        valueLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView rainyView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(valueLayout), 0));
        rainyView.setGravity(Gravity.START);
        rainyView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        rainyView.setTypeface(Typeface.DEFAULT_BOLD);
        Sdk27PropertiesKt.setTextColor(rainyView, AppResources.INSTANCE.getColor(R.color.rainy_text));
        AnkoInternals.INSTANCE.addView(valueLayout, rainyView);
        LinearLayout.LayoutParams rainyParams = new LinearLayout.LayoutParams(-2, -2);
        rainyParams.width = 0;
        // Width 0 with weight 1 makes this the only weighted child here, so the rain text takes
        // whatever width the two fixed temperature columns leave. START gravity keeps it aligned
        // to the start of that space.
        rainyParams.weight = 1.0F;
        rainyParams.leftMargin = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_rain_space));
        rainyView.setLayoutParams(rainyParams);
        this.rainyPercent = rainyView;
        TextView highView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(valueLayout), 0));
        highView.setGravity(Gravity.END);
        highView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        highView.setTypeface(Typeface.DEFAULT_BOLD);
        Sdk27PropertiesKt.setTextColor(highView, AppResources.INSTANCE.getColor(R.color.high_temp_text));
        highView.setMinWidth(CustomLayoutPropertiesKt.getWrapContent());
        AnkoInternals.INSTANCE.addView(valueLayout, highView);
        LinearLayout.LayoutParams highParams = new LinearLayout.LayoutParams(-2, -2);
        // A fixed width from a resource keeps the high temperatures in one column across rows
        // whatever their digit count; END gravity aligns the number to the end of that width.
        highParams.width = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_temp_width));
        highView.setLayoutParams(highParams);
        this.highTempText = highView;
        TextView lowView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(valueLayout), 0));
        lowView.setGravity(Gravity.END);
        lowView.setTextSize(DisplayHelper.converter.scaleTextSize(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_text_size)));
        lowView.setTypeface(Typeface.DEFAULT_BOLD);
        Sdk27PropertiesKt.setTextColor(lowView, AppResources.INSTANCE.getColor(R.color.low_temp_text));
        lowView.setMinWidth(CustomLayoutPropertiesKt.getWrapContent());
        AnkoInternals.INSTANCE.addView(valueLayout, lowView);
        LinearLayout.LayoutParams lowParams = new LinearLayout.LayoutParams(-2, -2);
        // Same fixed width as the high temperature, so the low column lines up across rows too.
        lowParams.width = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_temp_width));
        lowView.setLayoutParams(lowParams);
        this.lowTempText = lowView;
        AnkoInternals.INSTANCE.addView(rowLayout, valueLayout);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(-2, -2);
        valueParams.height = CustomLayoutPropertiesKt.getMatchParent();
        rowLayout.setMinimumWidth(CustomLayoutPropertiesKt.getWrapContent());
        valueParams.width = 0;
        valueParams.weight = 0.5F;
        valueLayout.setLayoutParams(valueParams);

        AnkoInternals.INSTANCE.addView(relativeLayout, rowLayout);
        rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getMatchParent()));
        AnkoInternals.INSTANCE.addView(frameLayout, relativeLayout);
        FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(-2, -2);
        // The cell height is fixed from a resource rather than following the content. The side and
        // vertical margins go on the inner RelativeLayout, so the spacing sits between the outer
        // frame and the row.
        cellParams.height = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_cell_height));
        cellParams.width = CustomLayoutPropertiesKt.getMatchParent();
        cellParams.setMargins(
                DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_cell_side_margin)),
                DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_cell_vertical_margin)),
                DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_cell_side_margin)),
                DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.weather_weekly_cell_vertical_margin)));
        relativeLayout.setLayoutParams(cellParams);
        AnkoInternals.INSTANCE.addView(ui, frameLayout);
        return frameLayout;
    }

    /**
     * Fills the views built by createView with one day's data. Each call overwrites the text and
     * colors, except that the date and weekday views keep their previous contents when the
     * datetime is null or empty.
     */
    public final void bind(@NotNull WeatherDay data) {
        String datetime = data.getDatetime();
        Date date = this.parseDate(datetime == null ? "" : datetime);
        if (date != null) {
            this.dayText.setText(DateUtils.INSTANCE.formatDate(date, AppResources.INSTANCE.getString(R.string.date_time_format_day_slash)));
            // The weekday comes from a separate format resource, and its first character decides
            // the color chosen below.
            String dayOfWeek = DateUtils.INSTANCE.formatDate(date, AppResources.INSTANCE.getString(R.string.date_time_format_day_of_week_one));
            this.ofWeekText.setText(dayOfWeek);
            // 土曜・日曜は曜日の文字色を変える
            if (StringsKt.startsWith(dayOfWeek, "土", false)) {
                // Saturday reuses the low-temperature color and Sunday reuses the high-temperature
                // color, rather than separate weekend colors.
                Sdk27PropertiesKt.setTextColor(this.ofWeekText, AppResources.INSTANCE.getColor(R.color.low_temp_text));
            } else if (StringsKt.startsWith(dayOfWeek, "日", false)) {
                Sdk27PropertiesKt.setTextColor(this.ofWeekText, AppResources.INSTANCE.getColor(R.color.high_temp_text));
            } else {
                // Copies the day text's colors, so a cell bound to a weekday after a weekend loses
                // the weekend color it had.
                this.ofWeekText.setTextColor(this.dayText.getTextColors());
            }
        }

        // Each value is concatenated as returned by its getter, followed by a full-width percent
        // sign or a degree-Celsius sign.
        this.rainyPercent.setText(data.getChanceOfRain() + "％");
        this.highTempText.setText(data.getHighTemp() + "℃");
        this.lowTempText.setText(data.getLowTemp() + "℃");
        RequestCreator request = Picasso.get().load(data.getIconImage());
        // The tag groups this request with others tagged "PhotoTag", so Picasso can pause, resume
        // or cancel them together.
        request.tag("PhotoTag");
        ImageView iconImg = this.weatherIcon;

        // Visibility is set in both callbacks. A failed load hides the icon, and a later load that
        // reaches onSuccess() shows it again.
        request.into(iconImg, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Reaches the icon through the static accessor; it is the same ImageView the
                // request was loaded into.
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
