package com.linecorp.livedoornews.app.library.channel.manage;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.b0.c.l_2;
import kotlin.b0.d.r;

import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.e_2;
import org.jetbrains.anko.f_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.r.a;
import org.jetbrains.annotations.NotNull;

/**
 * A bold 16sp section title. The TextView is kept so setText can change the title after the view
 * is built.
 */
public final class ChannelSectionHeaderUi implements e_2<Context> {
    private TextView titleView;

    @Override
    @NotNull
    public LinearLayout a(@NotNull f_2<? extends Context> ui) {
        r.f(ui, "ui");
        l_2<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.a.c_4.b();
        a internals = a.a;
        _LinearLayout view = layoutFactory.invoke(internals.h(internals.e(ui), 0));
        _LinearLayout layout = view;
        m.d(layout, DisplayHelper.converter.dp(16));
        m.i(layout, DisplayHelper.converter.dp(12));
        a textInternals = a.a;
        View labelView = org.jetbrains.anko.b_2.j_3.f().invoke(textInternals.h(textInternals.e(layout), 0));
        TextView textView = (TextView) labelView;
        textView.setTextSize(DisplayHelper.converter.sp(16.0f));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textInternals.b(layout, labelView);
        // Only assigned here. A second call to a() points titleView at the newest header.
        this.titleView = textView;
        a attachInternals = a.a;
        attachInternals.b(ui, view);
        return (LinearLayout) view;
    }

    /**
     * Valid only after a() has run; before that, titleView is null and this never returns
     * normally.
     */
    public final void setText(@NotNull String value) {
        r.f(value, "value");
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText(value);
        } else {
            r.s("_text");
            throw null;
        }
    }
}
