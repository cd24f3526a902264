/*
 * Creates a footer line: a LinearLayout root containing one TextView with small 12sp pale text on
 * the screen background, 16dp side and 4dp top and bottom padding, aligned to the top left.
 * createView stores that TextView in label, and both getLabel and setLabelText depend on it, so
 * calling either before createView throws an uninitialized-property error.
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

public final class FooterLabel implements AnkoComponent<Context> {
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
        // Created from the layout's context rather than ui's, so the TextView uses whatever
        // context the layout was built with.
        final View labelView = textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        final TextView textView = (TextView) labelView;
        textView.setText("");
        org.jetbrains.anko.CustomViewPropertiesKt.setHorizontalPadding(textView, DisplayHelper.converter.dp(16));
        org.jetbrains.anko.CustomViewPropertiesKt.setVerticalPadding(textView, DisplayHelper.converter.dp(4));
        textView.setTextSize(DisplayHelper.converter.sp(12.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textView, R.color.colorMorePaleText);
        Sdk27PropertiesKt.setBackgroundResource(textView, R.color.colorScreenBack);
        // Top alignment means that when the text is shorter than the fixed height, the spare space
        // sits below it.
        textView.setGravity(Gravity.LEFT | Gravity.TOP);
        internals.addView(layout, labelView);

        int width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        // The fixed height is the setting_blankLabel_footer_height integer resource converted as
        // dp; text needing more than this height is not given extra room.
        int height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.setting_blankLabel_footer_height));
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

    /**
     * The Intrinsics check rejects null, so this setter cannot clear label.
     */
    public final void setLabel(@NotNull final TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        label = textView;
    }

    /**
     * Replaces the text of the label built by createView; the styling set there is kept.
     */
    public final void setLabelText(@NotNull final String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getLabel().setText(value);
    }
}
