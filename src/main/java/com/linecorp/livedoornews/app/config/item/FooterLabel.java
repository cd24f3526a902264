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
 * Footer row with one text view inside a LinearLayout. label is assigned only by createView or
 * setLabel, so getLabel and setLabelText throw until one of them has run.
 */
public final class FooterLabel implements AnkoComponent<Context> {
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
        // Starts empty. Text arrives later through setLabelText.
        textView.setText("");
        org.jetbrains.anko.m.d(textView, DisplayHelper.converter.dp(16));
        org.jetbrains.anko.m.i(textView, DisplayHelper.converter.dp(4));
        textView.setTextSize(DisplayHelper.converter.sp(12.0F));
        org.jetbrains.anko.m.g(textView, R.color.colorMorePaleText);
        p.b(textView, R.color.colorScreenBack);
        textView.setGravity(Gravity.LEFT | Gravity.TOP);
        // The view is attached before its layout params are set, and the params are built as
        // LinearLayout.LayoutParams to match this parent.
        internals.addView(layout, labelView);

        int width = org.jetbrains.anko.l_2.a();
        // Height comes from an integer resource passed through dp, so the footer height is tuned
        // in resources, not in code.
        int height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.setting_blankLabel_footer_height));
        textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setLabel(textView);

        // The root is attached to ui only after its child is fully configured and stored in label.
        internals.addView(ui, rootView);
        return (LinearLayout) rootView;
    }

    @NotNull
    public final TextView getLabel() {
        final TextView textView = label;
        if (textView == null) {
            // Throws UninitializedPropertyAccessException when createView has not run yet.
            Intrinsics.throwUninitializedPropertyAccessException("label");
        }
        return textView;
    }

    public final void setLabel(@NotNull final TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        label = textView;
    }

    public final void setLabelText(@NotNull final String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getLabel().setText(value);
    }
}
