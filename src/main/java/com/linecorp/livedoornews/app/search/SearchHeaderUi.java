/*
 * Builds a search-list header row in code with Anko: a ConstraintLayout frame holding a bold
 * label, with a smaller, faded count text to the label's right. createView creates the views and
 * stores them in the frame, label and eventNumber fields. The setters then change those stored
 * views, so createView must run first; calling setLabel, setEventNumber or setHighlighted earlier
 * throws UninitializedPropertyAccessException. setHighlighted switches the frame between the
 * padded bg_cell style and a plain white style.
 */
package com.linecorp.livedoornews.app.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.constraint.layout._ConstraintLayout;
import org.jetbrains.anko.constraint.layout.$$Anko$Factories$ConstraintLayoutViewGroup;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchHeaderUi implements AnkoComponent<Context> {
    /**
     * Set by createView and null until then; the setters treat null as an uninitialized-property
     * error.
     */
    private ConstraintLayout frame;
    private TextView eventNumber;
    private TextView label;

    @Override
    @NotNull
    public ConstraintLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _ConstraintLayout> layoutFactory = $$Anko$Factories$ConstraintLayoutViewGroup.INSTANCE.getCONSTRAINT_LAYOUT();
        org.jetbrains.anko.internals.AnkoInternals internals = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
        // With theme 0, wrapContextIfNeeded hands back the AnkoContext's own context, and the
        // CONSTRAINT_LAYOUT factory builds the frame from it.
        View view = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _ConstraintLayout layout = (_ConstraintLayout) view;
        this.frame = layout;
        Sdk27PropertiesKt.setBackgroundResource(layout, R.drawable.bg_cell);
        // The same dpToPx(16) value goes on all four sides, and setHighlighted(true) reapplies
        // exactly this padding.
        int b = DisplayHelper.converter.dpToPx(16);
        layout.setPadding(b, b, b, b);
        Function1<Context, TextView> labelFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View labelView = labelFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        TextView textView = (TextView) labelView;
        // The count view's constraints refer to the label by id, so the label needs a generated
        // id; without one they would point at View.NO_ID.
        textView.setId(View.generateViewId());
        // Centres the text inside the fixed 50dp height.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textView, R.color.ldnTextDark);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(DisplayHelper.converter.scaledTextSize(14.0f));
        // The view is added with default params first, and the ConstraintLayout params set
        // afterwards replace them.
        internals.addView(layout, labelView);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent(), DisplayHelper.converter.floatDpToPx(50.0f));
        // 0 is ConstraintLayout's PARENT_ID, which pins the label to the frame's start and top
        // edges.
        layoutParams.startToStart = 0;
        layoutParams.topToTop = 0;
        // validate() recomputes the params' derived state from the constraint fields set above, so
        // it must follow them and come before setLayoutParams.
        layoutParams.validate();
        textView.setLayoutParams(layoutParams);
        this.label = textView;
        Function1<Context, TextView> countFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View countView = countFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        TextView textView2 = (TextView) countView;
        // The count text is scaled from 10 against the label's 14 and drawn at 35% opacity.
        textView2.setTextSize(DisplayHelper.converter.scaledTextSize(10.0f));
        textView2.setAlpha(0.35f);
        internals.addView(layout, countView);
        ConstraintLayout.LayoutParams params0 = new ConstraintLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent());
        // label was assigned just above, so each null check here passes and the throw branches are
        // not reached from this method.
        TextView textView3 = this.label;
        if (textView3 != null) {
            // Tying both top and bottom to the label centres the count vertically on it, and
            // startToEnd with the 8 dip start margin puts it just after the label's end.
            params0.topToTop = textView3.getId();
            TextView textView4 = this.label;
            if (textView4 != null) {
                params0.bottomToBottom = textView4.getId();
                TextView textView5 = this.label;
                if (textView5 != null) {
                    params0.startToEnd = textView5.getId();
                    Context context = layout.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    params0.setMarginStart(DimensionsKt.dip(context, 8));
                    params0.validate();
                    textView2.setLayoutParams(params0);
                    this.eventNumber = textView2;
                    // Attaches the finished frame to the AnkoContext before returning it as the
                    // row's root view.
                    internals.addView(ui, view);
                    return (ConstraintLayout) view;
                }
                Intrinsics.throwUninitializedPropertyAccessException("label");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("label");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("label");
        throw null;
    }

    /**
     * Appends the suffix 件 to the given text, so "12" shows as "12件"; the caller supplies the
     * number already formatted as a string.
     */
    public final void setEventNumber(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView textView = this.eventNumber;
        if (textView != null) {
            textView.setText(value + "件");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("eventNumber");
        throw null;
    }

    public final void setEventCount(@Nullable Integer eventNum) {
    }

    /**
     * Replaces only the label text; the style set in createView stays unchanged.
     */
    public final void setLabel(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView textView = this.label;
        if (textView != null) {
            textView.setText(value);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("label");
            throw null;
        }
    }

    /**
     * true restores the createView look, the bg_cell background with 16 on every side. false sets
     * a white background colour and zero bottom padding, but leaves left, top and right padding at
     * whatever was last set.
     */
    public final void setHighlighted(boolean isHighlight) {
        if (isHighlight) {
            ConstraintLayout constraintLayout = this.frame;
            if (constraintLayout != null) {
                Sdk27PropertiesKt.setBackgroundResource(constraintLayout, R.drawable.bg_cell);
                ConstraintLayout constraintLayout2 = this.frame;
                if (constraintLayout2 != null) {
                    int b = DisplayHelper.converter.dpToPx(16);
                    constraintLayout2.setPadding(b, b, b, b);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("frame");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("frame");
            throw null;
        }
        ConstraintLayout constraintLayout3 = this.frame;
        if (constraintLayout3 != null) {
            org.jetbrains.anko.CustomViewPropertiesKt.setBackgroundColorResource(constraintLayout3, R.color.ldnWhite);
            ConstraintLayout constraintLayout4 = this.frame;
            if (constraintLayout4 != null) {
                org.jetbrains.anko.CustomViewPropertiesKt.setBottomPadding(constraintLayout4, 0);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("frame");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("frame");
            throw null;
        }
    }
}
