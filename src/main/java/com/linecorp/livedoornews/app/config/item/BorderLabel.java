package com.linecorp.livedoornews.app.config.item;

import android.content.Context;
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
 * Border row with one text view in a LinearLayout. There is no text setter here: callers use
 * getLabel, which throws until createView or setLabel has assigned label.
 */
public final class BorderLabel implements AnkoComponent<Context> {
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
        // Starts empty until a caller sets text through getLabel.
        textView.setText("");
        org.jetbrains.anko.m.d(textView, DisplayHelper.converter.dp(16));
        textView.setTextSize(DisplayHelper.converter.sp(16.0F));
        org.jetbrains.anko.m.g(textView, R.color.colorLightBlack);
        p.b(textView, R.color.listRowFrameVendor);
        // Centered vertically, unlike the footer and header labels, which align text to the top.
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        internals.addView(layout, labelView);
        int width = org.jetbrains.anko.l_2.a();
        // Same height resource as HeaderLabel, so the two rows stay the same height unless that
        // resource changes.
        int height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.setting_border_height));
        textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setLabel(textView);

        // Attached to ui last, after the child view and label are ready.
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
}
