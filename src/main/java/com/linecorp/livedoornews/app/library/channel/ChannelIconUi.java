/*
 * Builds a padded horizontal row holding a channel symbol image followed by a short text label,
 * using Anko view factories instead of XML. Each child is created with a context taken from the
 * row, added to it, and then configured. The finished row is attached to the given AnkoContext and
 * returned.
 */
package com.linecorp.livedoornews.app.library.channel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class ChannelIconUi implements AnkoComponent<Context> {
    @Override
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        // A theme id of 0 asks wrapContextIfNeeded for no theme wrapping, so the layout is built
        // with the context taken from the AnkoContext.
        _LinearLayout view = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _LinearLayout layout = view;
        // The padding is 20dp top and bottom and 16dp left and right. DisplayHelper converts it to
        // pixels, so the spacing scales with screen density.
        CustomViewPropertiesKt.setVerticalPadding(layout, DisplayHelper.converter.dp(20));
        CustomViewPropertiesKt.setHorizontalPadding(layout, DisplayHelper.converter.dp(16));
        AnkoInternals imageInternals = AnkoInternals.INSTANCE;
        View iconView = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke(imageInternals.wrapContextIfNeeded(imageInternals.getContext(layout), 0));
        ImageView imageView = (ImageView) iconView;
        imageView.setImageResource(R.drawable.ic_channel_symbol);
        imageInternals.addView(layout, iconView);
        // These params replace the defaults that addView gave the icon. They fix it at 28x28dp,
        // centre it on the row's cross axis, and leave 14dp between it and the label.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayHelper.converter.dp(28), DisplayHelper.converter.dp(28));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = DisplayHelper.converter.dp(14);
        imageView.setLayoutParams(layoutParams);
        AnkoInternals textInternals = AnkoInternals.INSTANCE;
        View labelView = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(textInternals.wrapContextIfNeeded(textInternals.getContext(layout), 0));
        TextView textView = (TextView) labelView;
        // TextView.setTextSize(float) reads its argument as sp, so the converter's result is
        // applied in sp units.
        textView.setTextSize(DisplayHelper.converter.sp(12.0f));
        Context context = textView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // This adds a fixed 6dip between lines and keeps the multiplier at 1.0, so the spacing
        // grows by a set amount rather than in proportion to the text size.
        textView.setLineSpacing(DimensionsKt.dip(context, 6), 1.0f);
        textView.setText(R.string.channel_initial);
        textInternals.addView(layout, labelView);
        AnkoInternals attachInternals = AnkoInternals.INSTANCE;
        // The label keeps the default params from addView. Attaching the row to ui makes it the
        // root of this component.
        attachInternals.addView(ui, view);
        return (LinearLayout) view;
    }
}
