/*
 * Produces a section header: a LinearLayout root with one TextView showing 16sp dark text on the
 * screen background, 16dp side and 8dp top and bottom padding, anchored top-left, full width and
 * as tall as the setting_border_height resource. createView records the TextView in label;
 * getLabel and setBoldLabelText read it back and throw until createView has run. setBoldLabelText
 * restyles the same view in place.
 */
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

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class HeaderLabel implements AnkoComponent<Context> {
    public TextView label;

    @NotNull
    @Override
    public LinearLayout createView(@NotNull final AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        // Root layout
        final Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        final AnkoInternals internals = AnkoInternals.INSTANCE;
        final View rootView = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        final _LinearLayout layout = (_LinearLayout) rootView;

        // Label text view
        final Function1<Context, TextView> textViewFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        final View labelView = textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        final TextView textView = (TextView) labelView;
        textView.setText("");
        org.jetbrains.anko.CustomViewPropertiesKt.setHorizontalPadding(textView, DisplayHelper.converter.dp(16));
        // The 8dp top and bottom padding comes out of the fixed height set below, leaving that
        // much less room for the text.
        org.jetbrains.anko.CustomViewPropertiesKt.setVerticalPadding(textView, DisplayHelper.converter.dp(8));
        textView.setTextSize(DisplayHelper.converter.sp(16.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textView, R.color.ldnTextDark);
        Sdk27PropertiesKt.setBackgroundResource(textView, R.color.colorScreenBack);
        textView.setGravity(Gravity.LEFT | Gravity.TOP);
        internals.addView(layout, labelView);

        int width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // Uses the same height resource as BorderLabel's row, converted as dp, so both come out at
        // the same height.
        int height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.setting_border_height));
        textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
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
     * Sets the text, then shrinks it from the 16sp chosen in createView to 14sp and switches to
     * the default bold face. No method here restores the earlier size or weight, so a header shown
     * this way keeps the bold style for later text changes too.
     */
    public final void setBoldLabelText(@NotNull final String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getLabel().setText(value);
        getLabel().setTextSize(DisplayHelper.converter.sp(14.0F));
        getLabel().setTypeface(Typeface.DEFAULT_BOLD);
    }
}
