package com.linecorp.livedoornews.app.config.item;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.b0.c.Function1;
import kotlin.b0.d.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.p;
import org.jetbrains.anko.r.AnkoInternals;
import org.jetbrains.annotations.NotNull;

/**
 * Header row with one text view inside a LinearLayout. label is assigned by createView or
 * setLabel, and getLabel throws before that.
 */
public final class HeaderLabel implements AnkoComponent<Context> {
    public TextView label;

    @NotNull
    @Override
    public LinearLayout createView(@NotNull final AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        // Root layout
        final Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.c_2.f_4.b();
        final AnkoInternals internals = AnkoInternals.INSTANCE;
        final View rootView = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        final _LinearLayout layout = (_LinearLayout) rootView;

        // Label text view
        final Function1<Context, TextView> textViewFactory = org.jetbrains.anko.b_2.j_3.f();
        final View labelView = textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        final TextView textView = (TextView) labelView;
        // Starts empty. Text is filled in later through setBoldLabelText or getLabel.
        textView.setText("");
        org.jetbrains.anko.m.d(textView, DisplayHelper.converter.dp(16));
        // The second, larger spacing value sets this header apart from the footer, which uses 4
        // for the same call.
        org.jetbrains.anko.m.i(textView, DisplayHelper.converter.dp(8));
        textView.setTextSize(DisplayHelper.converter.sp(16.0F));
        org.jetbrains.anko.m.g(textView, R.color.ldnTextDark);
        p.b(textView, R.color.colorScreenBack);
        textView.setGravity(Gravity.LEFT | Gravity.TOP);
        internals.addView(layout, labelView);

        int width = org.jetbrains.anko.l_2.a();
        // Shares setting_border_height with BorderLabel, so header and border rows keep the same
        // height.
        int height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.setting_border_height));
        textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // Stored before the root is attached, so getLabel works as soon as createView returns.
        setLabel(textView);
        internals.addView(ui, rootView);
        return (LinearLayout) rootView;
    }

    @NotNull
    public final TextView getLabel() {
        final TextView textView = label;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("label");
        }
        return textView;
    }

    public final void setLabel(@NotNull final TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        label = textView;
    }

    /**
     * Sets the text, shrinks the size from 16 to 14 and makes it bold. No method in this class
     * restores the regular size or typeface, so any later text keeps this style.
     */
    public final void setBoldLabelText(@NotNull final String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getLabel().setText(value);
        getLabel().setTextSize(DisplayHelper.converter.sp(14.0F));
        getLabel().setTypeface(Typeface.DEFAULT_BOLD);
    }
}
