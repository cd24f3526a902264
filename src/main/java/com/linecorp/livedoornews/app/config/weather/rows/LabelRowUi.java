/*
 * Builds a row that holds one left-aligned caption TextView inside a LinearLayout, and keeps that
 * TextView so its text can be changed later through setLabelText. createView must run before
 * getLabel or setLabelText, or both throw UninitializedPropertyAccessException.
 */
package com.linecorp.livedoornews.app.config.weather.rows;

import android.content.Context;
import android.view.Gravity;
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
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

public final class LabelRowUi implements AnkoComponent<Context> {
    /**
     * Only createView sets this, through setLabel. getLabel is the checked way to read it.
     */
    public TextView label;

    @NotNull
    public final TextView getLabel() {
        TextView textView = this.label;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("label");
        throw null;
    }

    public final void setLabel(@NotNull TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        this.label = textView;
    }

    /**
     * Goes through getLabel, so calling it before createView throws instead of quietly doing
     * nothing.
     */
    public final void setLabelText(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getLabel().setText(value);
    }

    @Override // org.jetbrains.anko.AnkoComponent
    @NotNull
    public LinearLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _LinearLayout> layoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        // The row is a LinearLayout despite the local name. It is created from the context of ui
        // and added to ui at the end.
        _LinearLayout $this$frameLayout = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _LinearLayout _frame = $this$frameLayout;
        Sdk27PropertiesKt.setBackgroundResource(_frame, R.color.colorScreenBack);
        Function1<Context, TextView> textFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        AnkoInternals internals2 = AnkoInternals.INSTANCE;
        TextView textView = textFactory.invoke(internals2.wrapContextIfNeeded(internals2.getContext(_frame), 0));
        TextView $this$apply = textView;
        // Starts empty, and the visible caption comes only from setLabelText.
        $this$apply.setText("");
        // Padding is 16dp left and right and 4dp top and bottom, converted to pixels by
        // DisplayHelper. The text size of 12 passes through scaleTextSize rather than being used
        // as is.
        CustomViewPropertiesKt.setHorizontalPadding($this$apply, DisplayHelper.converter.dpToPx(16));
        CustomViewPropertiesKt.setVerticalPadding($this$apply, DisplayHelper.converter.dpToPx(4));
        $this$apply.setTextSize(DisplayHelper.converter.scaleTextSize(12.0f));
        CustomViewPropertiesKt.setTextColorResource($this$apply, R.color.colorMorePaleText);
        // The text is left-aligned and vertically centred within the fixed row height set below.
        $this$apply.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        AnkoInternals.INSTANCE.addView(_frame, textView);
        int width = CustomLayoutPropertiesKt.getMatchParent();
        // The height is the setting_border_height integer resource, read as a dp count and turned
        // into pixels, so changing that resource changes every row built here.
        int height = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.setting_border_height));
        $this$apply.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setLabel($this$apply);
        AnkoInternals.INSTANCE.addView(ui, $this$frameLayout);
        return $this$frameLayout;
    }
}
