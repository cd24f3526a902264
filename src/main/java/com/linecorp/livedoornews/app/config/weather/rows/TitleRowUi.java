/*
 * Builds a white heading row: a single-line, centred TextView of fixed height inside a
 * RelativeLayout, with a 1dp grey divider along the bottom edge. createView creates and attaches
 * both views and keeps the TextView in a private field. After that, setLabelText is the only way
 * to change the text, and it throws UninitializedPropertyAccessException if createView has not
 * run.
 */
package com.linecorp.livedoornews.app.config.weather.rows;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

public final class TitleRowUi implements AnkoComponent<Context> {
    /**
     * Only createView writes this field, and there is no getter, so outside code reaches the text
     * only through setLabelText.
     */
    private TextView label;

    public final void setLabelText(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Reads the field directly but applies the same uninitialized check a getter would.
        TextView textView = this.label;
        if (textView != null) {
            textView.setText(value);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("label");
            throw null;
        }
    }

    @Override // org.jetbrains.anko.AnkoComponent
    @NotNull
    public RelativeLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _RelativeLayout> relativeFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        _RelativeLayout $this$frameLayout = relativeFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _RelativeLayout _frame = $this$frameLayout;
        CustomViewPropertiesKt.setBackgroundColorResource(_frame, R.color.ldnWhite);
        Function1<Context, TextView> textFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        AnkoInternals internals2 = AnkoInternals.INSTANCE;
        TextView textView = textFactory.invoke(internals2.wrapContextIfNeeded(internals2.getContext(_frame), 0));
        TextView $this$apply = textView;
        // The text has 16dp of horizontal padding and no vertical padding. With setMaxLines(1), a
        // longer title is held to one line.
        CustomViewPropertiesKt.setHorizontalPadding($this$apply, DisplayHelper.converter.dpToPx(16));
        $this$apply.setTextSize(DisplayHelper.converter.scaleTextSize(16.0f));
        CustomViewPropertiesKt.setTextColorResource($this$apply, R.color.colorLightBlack);
        $this$apply.setMaxLines(1);
        // The text stays centred on both axes.
        $this$apply.setGravity(Gravity.CENTER);
        $this$apply.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        AnkoInternals.INSTANCE.addView(_frame, textView);
        // The params are created as wrap-content on both axes (-2) and then overwritten. The width
        // becomes full width, and the height comes from the setting_ui_height integer resource,
        // counted in dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.width = CustomLayoutPropertiesKt.getMatchParent();
        layoutParams.height = DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.setting_ui_height));
        $this$apply.setLayoutParams(layoutParams);
        this.label = $this$apply;
        // A plain View with a grey background serves as the divider.
        Function1<Context, View> viewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
        AnkoInternals internals3 = AnkoInternals.INSTANCE;
        View view = viewFactory.invoke(internals3.wrapContextIfNeeded(internals3.getContext(_frame), 0));
        View $this$lparams$iv = view;
        Sdk27PropertiesKt.setBackgroundResource($this$lparams$iv, R.color.ldnBorderGray);
        AnkoInternals.INSTANCE.addView(_frame, view);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.width = CustomLayoutPropertiesKt.getMatchParent();
        layoutParams2.height = DisplayHelper.converter.dpToPx(1);
        // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, which pins the 1dp divider to the row's
        // bottom edge. The divider is added after the label, so it is drawn over the label
        // wherever they overlap.
        layoutParams2.addRule(12);
        $this$lparams$iv.setLayoutParams(layoutParams2);
        // The row is attached to ui and also returned to the caller.
        AnkoInternals.INSTANCE.addView(ui, $this$frameLayout);
        return $this$frameLayout;
    }
}
