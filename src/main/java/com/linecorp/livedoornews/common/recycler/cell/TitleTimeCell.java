/*
 * Builds a white row with a rounded inner box that shows a bold title and a smaller time label,
 * and fills the two text views from strings. createView stores titleView and timeView; bindTitle
 * and bindTime write to them, so createView must run before either bind method, or a
 * NullPointerException follows. bindTime parses a timestamp string and passes its millis to
 * formatElapsed, which turns the gap from now into a short relative label or an absolute date.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class TitleTimeCell implements AnkoComponent<Context> {
	private RelativeLayout rootLayout;
	/**
	 * Set by createView; bindTitle writes into it.
	 */
	private TextView titleView;
	/**
	 * Set by createView; bindTime writes into it.
	 */
	private TextView timeView;

    /**
     * Buckets the gap from now using integer division: under 1 minute gives seconds, under 1 hour
     * gives minutes, under 1 day gives hours, and under 7 days gives days. Anything longer prints
     * the committed date. For example, a gap of 90,000 ms fails the first test and gives 90000 /
     * 60000 = 1 with the minutes suffix, while 59,999 ms gives 59 with the seconds suffix.
     */
    private String formatElapsed(long committed) {
        // abs makes a time in the future read the same as one equally far in the past.
        long elapsed = Math.abs(System.currentTimeMillis() - committed);
        String result;
        StringBuilder builder;
        if (elapsed < 60000L) {
            builder = new StringBuilder();
            result = builder.append(elapsed / 1000).append("秒前").toString();
        } else if (elapsed < 3600000L) {
            builder = new StringBuilder();
            result = builder.append(elapsed / 60000).append("分前").toString();
        } else if (elapsed < 86400000L) {
            builder = new StringBuilder();
            result = builder.append(elapsed / 3600000).append("時間前").toString();
        } else if (elapsed < 604800000L) {
            builder = new StringBuilder();
            result = builder.append(elapsed / 86400000).append("日前").toString();
        } else {
            // A fresh formatter on each call; the default locale and time zone decide which
            // calendar date is printed.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            result = dateFormat.format(new Date(committed));
            Intrinsics.checkNotNullExpressionValue(result, "{\n                val da…pdateTime))\n            }");
        }

        return result;
    }

    @NotNull
    @Override
    public RelativeLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _RelativeLayout> rootFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        View uiForReturn = rootFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
		_RelativeLayout uiFrame = (_RelativeLayout) uiForReturn;
		org.jetbrains.anko.CustomViewPropertiesKt.setBackgroundColorResource(uiFrame, R.color.ldnWhite);

		Function1<Context, _RelativeLayout> containerFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
		View v = containerFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(uiFrame), 0));
		_RelativeLayout container = (_RelativeLayout) v;
		org.jetbrains.anko.Sdk27PropertiesKt.setBackgroundResource(container, R.drawable.rounded_notify_title_background);

		Function1<Context, TextView> titleFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
		View view = titleFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(container), 0));
		TextView title = (TextView) view;
		title.setText((CharSequence) "");
		title.setTextSize(DisplayHelper.converter.toSp(16.0F));
		org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(title, R.color.colorLightBlack);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setGravity(16);
		AnkoInternals.INSTANCE.addView(container, view);
		// The -2 height is replaced by the resource height below; only the width stays
		// wrap-content.
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent(), -2);
		// Title and time heights come from different integer resources, both read as dp and
		// converted to pixels.
		titleLp.height = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.recommend_blog_title_height));
		titleLp.leftMargin = DisplayHelper.converter.toPx(16);
		titleLp.addRule(20);
		titleLp.addRule(15);
		title.setLayoutParams(titleLp);
		titleView = title;

		Function1<Context, TextView> timeFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
		View invoke = timeFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(container), 0));
		TextView time = (TextView) invoke;
		time.setText((CharSequence) "");
		time.setTextSize(DisplayHelper.converter.toSp(10.0F));
		org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(time, R.color.colorLightBlack);
		time.setGravity(16);
		AnkoInternals.INSTANCE.addView(container, invoke);
		RelativeLayout.LayoutParams timeLp = new RelativeLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent(), -2);
		timeLp.height = DisplayHelper.converter.toPx(AppResources.INSTANCE.getInteger(R.integer.notification_screen_title_height));
		timeLp.rightMargin = DisplayHelper.converter.toPx(16);
		timeLp.addRule(21);
		timeLp.addRule(15);
		time.setLayoutParams(timeLp);
		timeView = time;

		AnkoInternals.INSTANCE.addView(uiFrame, v);
		RelativeLayout layout = (RelativeLayout) v;
		// The container fills the root's width minus 16 dp at start and end, and each text view
		// adds its own 16 dp side margin inside it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), -2);
		lp.setMarginStart(DisplayHelper.converter.toPx(16));
		lp.setMarginEnd(DisplayHelper.converter.toPx(16));
		layout.setLayoutParams(lp);
		rootLayout = layout;
		
		AnkoInternals.INSTANCE.addView(ui, uiForReturn);
		
		return (RelativeLayout) uiForReturn;
	}

	/**
	 * Parses value with pattern yyyy-MM-dd'T'HH:mm:ssZ, so the zone must be an offset such as
	 * +0900. A string that does not match makes parse throw ParseException, which is rethrown
	 * unchecked and leaves the label unchanged.
	 */
	public final void bindTime(@NotNull String value) {
		try {
			Intrinsics.checkNotNullParameter(value, "value");
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
			Date date = parser.parse(value);
			// If parse yields null, 0 is used; that is far more than 7 days ago, so formatElapsed
			// prints the epoch date.
			long committed = date != null ? date.getTime() : 0;
	
			String elapsed = this.formatElapsed(committed);
			timeView.setText((CharSequence) elapsed);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Shows value as given; it requires createView to have run.
	 */
	public final void bindTitle(@NotNull String value) {
		Intrinsics.checkNotNullParameter(value, "value");
		
		titleView.setText((CharSequence) value);
	}

	// rethrows checked exceptions such as ParseException without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
