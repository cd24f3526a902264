/*
 * Builds a horizontal settings row: a label on the left sized to its content and a value on the
 * right that takes the remaining width. createView creates both TextViews and keeps them in label
 * and valueLabel; setLabelText, setValueText and setEmphasized write into those views and each
 * throws an uninitialized-property error when called before createView. setEmphasized toggles the
 * label between its normal look from createView and a smaller bold look, leaving the value
 * untouched.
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

public final class LabelValueRow implements AnkoComponent<Context> {
    private TextView label;
    private TextView valueLabel;

    @Override
    @NotNull
    public LinearLayout createView(@NotNull final AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        // Root layout, laid out horizontally
        final Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        final AnkoInternals internals = AnkoInternals.INSTANCE;
        final View rootView = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));

        final LinearLayout layout = (_LinearLayout) rootView;
        // Horizontal orientation is what lets the weight given to the value view below spread it
        // along the row's width.
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // Label on the left
        final Function1<Context, TextView> labelFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        final View labelView = labelFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        final TextView textView = (TextView) labelView;
        org.jetbrains.anko.CustomViewPropertiesKt.setHorizontalPadding(textView, DisplayHelper.converter.dp(16));
        textView.setTextSize(DisplayHelper.converter.sp(16.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textView, R.color.colorLightBlack);
        // One line only, so a long label does not wrap and grow the row; with a wrap-content width
        // it still takes what it needs before the value gets the rest.
        textView.setMaxLines(1);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        internals.addView(layout, labelView);

        // The -2 arguments are WRAP_CONTENT; both fields are set again right after, so only the
        // width and height assigned below take effect.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        // The label's height comes from setting_ui_height, whereas the value below uses
        // tool_bar_height, so the two views can differ in height when those resources differ.
        layoutParams.height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.setting_ui_height));
        textView.setLayoutParams(layoutParams);
        label = textView;

        // Value filling the remaining width
        final Function1<Context, TextView> valueFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        final View valueView = valueFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));

        final TextView valueTextView = (TextView) valueView;
        org.jetbrains.anko.CustomViewPropertiesKt.setHorizontalPadding(valueTextView, DisplayHelper.converter.dp(16));
        valueTextView.setTextSize(DisplayHelper.converter.sp(16.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(valueTextView, R.color.colorMorePaleText);
        // Aligned to the end so the value text sits against the right edge in left-to-right
        // layouts, opposite the label.
        valueTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        internals.addView(layout, valueView);

        final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        // Width 0 with weight 1 makes the value take all horizontal space left after the label's
        // wrap-content width; e.g. on a 360-wide row with a 120-wide label it gets 240.
        layoutParams2.width = 0;
        layoutParams2.height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.tool_bar_height));
        layoutParams2.weight = 1.0F;
        valueTextView.setLayoutParams(layoutParams2);
        valueLabel = valueTextView;
        internals.addView(ui, rootView);
        return (LinearLayout) rootView;
    }

    /**
     * true sets the label to 14sp, bold and a fixed color value; false restores the 16sp, regular
     * face and colorLightBlack resource that createView applied. Each step reloads label and
     * checks it, so an early call throws before any style changes.
     */
    public final void setEmphasized(final boolean emphasized) {
        if (emphasized) {
            final TextView textView = label;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("label");
            }

            textView.setTextSize(DisplayHelper.converter.sp(14.0F));
            final TextView textView2 = label;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("label");
            }
            textView2.setTypeface(Typeface.DEFAULT_BOLD);
            final TextView textView3 = label;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("label");
            }

            Sdk27PropertiesKt.setTextColor(textView3, -16777216);
        } else {
            final TextView textView = label;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("label");
            }
            textView.setTextSize(DisplayHelper.converter.sp(16.0F));
            final TextView textView2 = label;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("label");
            }
            textView2.setTypeface(Typeface.DEFAULT);
            final TextView textView3 = label;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("label");
            }
            org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textView3, R.color.colorLightBlack);
        }
    }

    /**
     * Changes only the label text; the style from createView or setEmphasized stays.
     */
    public final void setLabelText(@NotNull final String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        final TextView textView = label;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("label");
        }
        textView.setText(value);
    }

    /**
     * Writes into the right-hand value view; the label and its emphasis are not touched.
     */
    public final void setValueText(@NotNull final String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        final TextView textView = valueLabel;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("valueLabel");
        }
        textView.setText(value);
    }
}
