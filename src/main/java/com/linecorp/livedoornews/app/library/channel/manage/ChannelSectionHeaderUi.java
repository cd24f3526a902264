/*
 * Builds a section title: a padded vertical layout holding one bold text view. createView keeps a
 * reference to that text view, and setText writes into it. createView must therefore run before
 * setText, or setText throws.
 */
package com.linecorp.livedoornews.app.library.channel.manage;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class ChannelSectionHeaderUi implements AnkoComponent<Context> {
    /**
     * This stays null until createView assigns it, and setText reads it.
     */
    private TextView titleView;

    @Override
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        _LinearLayout view = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _LinearLayout layout = view;
        // The padding is 16dp left and right and 12dp top and bottom, converted to pixels for the
        // screen density.
        CustomViewPropertiesKt.setHorizontalPadding(layout, DisplayHelper.converter.dp(16));
        CustomViewPropertiesKt.setVerticalPadding(layout, DisplayHelper.converter.dp(12));
        AnkoInternals textInternals = AnkoInternals.INSTANCE;
        View labelView = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(textInternals.wrapContextIfNeeded(textInternals.getContext(layout), 0));
        TextView textView = (TextView) labelView;
        // TextView.setTextSize(float) reads its argument as sp, so the converter's result is
        // applied in sp units.
        textView.setTextSize(DisplayHelper.converter.sp(16.0f));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textInternals.addView(layout, labelView);
        // The reference is kept only after the text view has been added, so setText always writes
        // to the view that is shown.
        this.titleView = textView;
        AnkoInternals attachInternals = AnkoInternals.INSTANCE;
        attachInternals.addView(ui, view);
        return (LinearLayout) view;
    }

    public final void setText(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView textView = this.titleView;
        // If createView has not run yet, the call throws UninitializedPropertyAccessException
        // instead of silently dropping the text.
        if (textView != null) {
            textView.setText(value);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_text");
            throw null;
        }
    }
}
