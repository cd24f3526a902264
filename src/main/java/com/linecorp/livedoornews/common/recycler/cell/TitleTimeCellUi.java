/*
 * Builds a white list cell with Anko factories: a rounded card with a bold title at its start and
 * a smaller time label at its end, both vertically centered. createView must run first, because it
 * stores the two text views that setTitle and setTime write to. setTime parses a timestamp string.
 * Within a week it shows a Japanese relative age in seconds, minutes, hours or days; after that it
 * shows a formatted date.
 */
package com.linecorp.livedoornews.common.recycler.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class TitleTimeCellUi implements AnkoComponent<Context> {
    private TextView timeView;
    private TextView titleView;
    private RelativeLayout contentLayout;

    // Relative label up to a week old, the full date after that.
    private final String formatRelativeTime(long updateTime) {
        // abs makes a future timestamp read the same as one equally far in the past. Integer
        // division truncates: 90,000 ms gives 1分前 and 7,200,000 ms gives 2時間前.
        long elapsed = Math.abs(System.currentTimeMillis() - updateTime);

        if (elapsed < 60000) {
            return (elapsed / 1000) + "秒前";
        }

        if (elapsed < 3600000) {
            return (elapsed / 60000) + "分前";
        }

        if (elapsed < 86400000) {
            return (elapsed / 3600000) + "時間前";
        }

        // 604,800,000 ms is seven days; at 6.5 days (561,600,000 ms) the label is 6日前.
        if (elapsed < 604800000) {
            return (elapsed / 86400000) + "日前";
        }

        // Formats the original timestamp, not the elapsed time, in the default locale and the
        // default time zone.
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(updateTime));
    }

    @Override
    @NotNull
    public RelativeLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Function1<Context, _RelativeLayout> viewHierarchy = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        View rootView = viewHierarchy.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _RelativeLayout rootLayout = (_RelativeLayout) rootView;

        CustomViewPropertiesKt.setBackgroundColorResource(rootLayout, R.color.ldnWhite);

        View cardView = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
        _RelativeLayout cardLayout = (_RelativeLayout) cardView;

        Sdk27PropertiesKt.setBackgroundResource(cardLayout, R.drawable.rounded_notify_title_background);
        View titleItem = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(cardLayout), 0));
        TextView titleText = (TextView) titleItem;

        titleText.setText("");
        titleText.setTextSize(DisplayHelper.converter.scaleTextSize(16.0f));
        CustomViewPropertiesKt.setTextColorResource(titleText, R.color.colorLightBlack);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        // Gravity 16 is Gravity.CENTER_VERTICAL, which centers the text within its fixed height.
        titleText.setGravity(16);

        internals.addView(cardLayout, titleItem);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(CustomLayoutPropertiesKt.getWrapContent(), -2); // Width , height

        // The height comes from an integer dp resource, so the title row has a fixed height and
        // does not wrap its text.
        titleParams.height = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.recommend_blog_title_height));
        titleParams.leftMargin = DisplayHelper.converter.dpToPx(16);
        // Rules 20 and 15 are ALIGN_PARENT_START and CENTER_VERTICAL, which place the title at the
        // start of the card.
        titleParams.addRule(20);
        titleParams.addRule(15);

        titleText.setLayoutParams(titleParams);
        this.titleView = (TextView) titleItem;

        View timeItem = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(internals.wrapContextIfNeeded(internals.getContext(cardLayout), 0));
        TextView timeText = (TextView) timeItem;

        timeText.setText("");
        timeText.setTextSize(DisplayHelper.converter.scaleTextSize(10.0f));
        CustomViewPropertiesKt.setTextColorResource(timeText, R.color.colorLightBlack);
        timeText.setGravity(16);

        internals.addView(cardLayout, timeItem);

        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(CustomLayoutPropertiesKt.getWrapContent(), -2); // Width , height

        timeParams.height = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.notification_screen_title_height));
        timeParams.rightMargin = DisplayHelper.converter.dpToPx(16);
        // Rule 21 is ALIGN_PARENT_END, which places the time at the card's end, opposite the
        // title.
        timeParams.addRule(21);
        timeParams.addRule(15);
        timeText.setLayoutParams(timeParams);

        this.timeView = (TextView) timeItem;
        internals.addView(rootLayout, cardView);

        // The card spans the full width minus 16 dp on each side and sits 16 dp below the top of
        // the white root.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), -2); // Width , height

        contentParams.setMarginStart(DisplayHelper.converter.dpToPx(16));
        contentParams.setMarginEnd(DisplayHelper.converter.dpToPx(16));
        contentParams.topMargin = DisplayHelper.converter.dpToPx(16);

        ((RelativeLayout) cardView).setLayoutParams(contentParams);
        this.contentLayout = (RelativeLayout) cardView;
        internals.addView(ui, rootView);

        return (RelativeLayout) rootView;
    }

    public final void setTitle(@NotNull String value) {
        // Throws NullPointerException if createView has not run, because titleView is only
        // assigned there.
        this.titleView.setText(value);
    }

    public final void setTime(@NotNull String value) {
        // The pattern expects a numeric zone offset, such as +0900, right after the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        Date date;
        try {
            date = sdf.parse(value);
        } catch (ParseException e) {
            // A ParseException leaves this method through sneakyThrow, so callers receive it even
            // though no throws clause declares it.
            throw sneakyThrow(e);
        }
        // If parse returns null, time 0 is used; that is far older than a week, so it shows as a
        // formatted date.
        long time = date != null ? date.getTime() : 0L;

        this.timeView.setText(formatRelativeTime(time));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at runtime, so
        // the original checked exception is thrown unchanged; the return type lets callers write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}
