package com.linecorp.livedoornews.app.library.channel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.b0.c.l_2;
import kotlin.b0.d.r;

import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.e_2;
import org.jetbrains.anko.f_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.o;
import org.jetbrains.anko.r.a;
import org.jetbrains.annotations.NotNull;

/**
 * Builds one fixed row: the channel symbol icon followed by a text label. Nothing here holds
 * state, so each call returns a new view tree.
 */
public final class ChannelIconUi implements e_2<Context> {
    @Override
    @NotNull
    public LinearLayout a(@NotNull f_2<? extends Context> ui) {
        r.f(ui, "ui");
        l_2<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.c_2.f_4.b();
        a internals = a.a;
        _LinearLayout view = layoutFactory.invoke(internals.h(internals.e(ui), 0));
        _LinearLayout layout = view;
        m.i(layout, DisplayHelper.converter.dp(20));
        m.d(layout, DisplayHelper.converter.dp(16));
        a imageInternals = a.a;
        View iconView = org.jetbrains.anko.b_2.j_3.c().invoke(imageInternals.h(imageInternals.e(layout), 0));
        ImageView imageView = (ImageView) iconView;
        imageView.setImageResource(R.drawable.ic_channel_symbol);
        imageInternals.b(layout, iconView);
        // A 28dp square for the icon. LinearLayout params are used because the parent is a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayHelper.converter.dp(28), DisplayHelper.converter.dp(28));
        // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 | CENTER_VERTICAL 16).
        layoutParams.gravity = 17;
        // Leaves a 14dp gap between the icon and the label.
        layoutParams.rightMargin = DisplayHelper.converter.dp(14);
        imageView.setLayoutParams(layoutParams);
        a textInternals = a.a;
        View labelView = org.jetbrains.anko.b_2.j_3.f().invoke(textInternals.h(textInternals.e(layout), 0));
        TextView textView = (TextView) labelView;
        textView.setTextSize(DisplayHelper.converter.sp(12.0f));
        Context context = textView.getContext();
        r.b(context, "context");
        // The extra amount is added to every line. A multiplier of 1.0 leaves the line height
        // otherwise unscaled.
        textView.setLineSpacing(o.b(context, 6), 1.0f);
        textView.setText(R.string.channel_initial);
        textInternals.b(layout, labelView);
        a attachInternals = a.a;
        attachInternals.b(ui, view);
        return (LinearLayout) view;
    }
}
