/*
 * Builds a single-row view: a LinearLayout root holding one TextView styled as a full-width band
 * with 16dp side padding, 16sp text, a dark text color and a row-frame background. createView must
 * run first, because it is what stores the TextView in label; getLabel throws an
 * uninitialized-property error until then. The label starts with empty text, and callers set
 * content through getLabel afterwards.
 */
package com.linecorp.livedoornews.app.config.item;

import android.content.Context;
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

public final class BorderLabel implements AnkoComponent<Context> {
    public TextView label;

    @NotNull
    @Override
    public LinearLayout createView(@NotNull final AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        // Root layout
        final Function1<Context, _LinearLayout> layoutFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        final AnkoInternals internals = AnkoInternals.INSTANCE;
        // Theme id 0 leaves the context taken from ui unwrapped, so the layout is built on that
        // context as is.
        final View rootView = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        final _LinearLayout layout = (_LinearLayout) rootView;

        // Label text view
        final Function1<Context, TextView> textViewFactory = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        final View labelView = textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        final TextView textView = (TextView) labelView;
        textView.setText("");
        org.jetbrains.anko.CustomViewPropertiesKt.setHorizontalPadding(textView, DisplayHelper.converter.dp(16));
        textView.setTextSize(DisplayHelper.converter.sp(16.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textView, R.color.colorLightBlack);
        Sdk27PropertiesKt.setBackgroundResource(textView, R.color.listRowFrameVendor);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The child is added before its LayoutParams are set; the explicit
        // LinearLayout.LayoutParams below then replace whatever defaults the add produced.
        internals.addView(layout, labelView);
        int width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // Height comes from the setting_border_height integer resource, read as a dp count and
        // converted by DisplayHelper.converter; width fills the parent.
        int height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.setting_border_height));
        textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setLabel(textView);

        // Attaches the finished root to ui so the AnkoContext holds it; the same object is
        // returned cast to LinearLayout.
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
