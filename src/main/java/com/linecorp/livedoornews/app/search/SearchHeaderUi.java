package com.linecorp.livedoornews.app.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.b0.c.l_2;
import kotlin.b0.d.r;

import org.jetbrains.anko.b_2;
import org.jetbrains.anko.constraint.layout._ConstraintLayout;
import org.jetbrains.anko.constraint.layout.a;
import org.jetbrains.anko.e_2;
import org.jetbrains.anko.f_2;
import org.jetbrains.anko.o;
import org.jetbrains.anko.p;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Header row built in code: a bold label, then a dimmed count placed right after it, inside a
 * padded bg_cell frame.
 */
public final class SearchHeaderUi implements e_2<Context> {
    private ConstraintLayout frame;
    private TextView eventNumber;
    private TextView label;

    @Override
    @NotNull
    public ConstraintLayout a(@NotNull f_2<? extends Context> ui) {
        r.f(ui, "ui");
        l_2<Context, _ConstraintLayout> layoutFactory = a.b.a();
        org.jetbrains.anko.r.a internals = org.jetbrains.anko.r.a.a;
        View view = layoutFactory.invoke(internals.h(internals.e(ui), 0));
        _ConstraintLayout layout = (_ConstraintLayout) view;
        this.frame = layout;
        p.b(layout, R.drawable.bg_cell);
        int b = DisplayHelper.converter.dpToPx(16);
        layout.setPadding(b, b, b, b);
        l_2<Context, TextView> labelFactory = b_2.j_3.f();
        View labelView = labelFactory.invoke(internals.h(internals.e(layout), 0));
        TextView textView = (TextView) labelView;
        // A generated id is required because the count view is constrained to the label by id.
        textView.setId(View.generateViewId());
        // 16 equals Gravity.CENTER_VERTICAL, which centres the text inside the fixed 50dp height.
        textView.setGravity(16);
        org.jetbrains.anko.m.g(textView, R.color.ldnTextDark);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(DisplayHelper.converter.scaledTextSize(14.0f));
        internals.b(layout, labelView);
        // The row height is fixed at 50dp. The count is aligned to both the label's top and
        // bottom, so it centres within this band.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(org.jetbrains.anko.l_2.b(), DisplayHelper.converter.floatDpToPx(50.0f));
        // 0 is ConstraintLayout.LayoutParams.PARENT_ID, which pins the label to the parent's start
        // and top.
        layoutParams.startToStart = 0;
        layoutParams.topToTop = 0;
        // validate() resolves the raw constraint fields, so every constraint must be set before it
        // runs.
        layoutParams.validate();
        textView.setLayoutParams(layoutParams);
        this.label = textView;
        l_2<Context, TextView> countFactory = b_2.j_3.f();
        View countView = countFactory.invoke(internals.h(internals.e(layout), 0));
        TextView textView2 = (TextView) countView;
        textView2.setTextSize(DisplayHelper.converter.scaledTextSize(10.0f));
        // Alpha 0.35 dims the count against the label.
        textView2.setAlpha(0.35f);
        internals.b(layout, countView);
        ConstraintLayout.LayoutParams params0 = new ConstraintLayout.LayoutParams(org.jetbrains.anko.l_2.b(), org.jetbrains.anko.l_2.b());
        // label was assigned just above, so the throwing branches below are not reached during a
        // build.
        TextView textView3 = this.label;
        if (textView3 != null) {
            params0.topToTop = textView3.getId();
            TextView textView4 = this.label;
            if (textView4 != null) {
                params0.bottomToBottom = textView4.getId();
                TextView textView5 = this.label;
                if (textView5 != null) {
                    params0.startToEnd = textView5.getId();
                    Context context = layout.getContext();
                    r.b(context, "context");
                    params0.setMarginStart(o.b(context, 8));
                    params0.validate();
                    textView2.setLayoutParams(params0);
                    this.eventNumber = textView2;
                    // The finished tree is attached to ui only at the end. The same view is then
                    // returned as a ConstraintLayout.
                    internals.b(ui, view);
                    return (ConstraintLayout) view;
                }
                r.s("label");
                throw null;
            }
            r.s("label");
            throw null;
        }
        r.s("label");
        throw null;
    }

    public final void setEventNumber(@NotNull String value) {
        r.f(value, "value");
        TextView textView = this.eventNumber;
        if (textView != null) {
            // Appends the suffix "件" to the given text, so "12" is shown as "12件".
            textView.setText(value + "件");
            return;
        }
        r.s("eventNumber");
        throw null;
    }

    /**
     * Ignores its argument. The count text changes only through setEventNumber.
     */
    public final void setEventCount(@Nullable Integer eventNum) {
    }

    public final void setLabel(@NotNull String value) {
        r.f(value, "value");
        TextView textView = this.label;
        if (textView != null) {
            textView.setText(value);
        } else {
            r.s("label");
            throw null;
        }
    }

    /**
     * true restores the bg_cell drawable and the 16dp padding used at build time. false applies
     * ldnWhite and 0 to the frame instead.
     */
    public final void setHighlighted(boolean isHighlight) {
        if (isHighlight) {
            ConstraintLayout constraintLayout = this.frame;
            if (constraintLayout != null) {
                p.b(constraintLayout, R.drawable.bg_cell);
                ConstraintLayout constraintLayout2 = this.frame;
                if (constraintLayout2 != null) {
                    int b = DisplayHelper.converter.dpToPx(16);
                    constraintLayout2.setPadding(b, b, b, b);
                    return;
                }
                r.s("frame");
                throw null;
            }
            r.s("frame");
            throw null;
        }
        ConstraintLayout constraintLayout3 = this.frame;
        if (constraintLayout3 != null) {
            org.jetbrains.anko.m.a(constraintLayout3, R.color.ldnWhite);
            ConstraintLayout constraintLayout4 = this.frame;
            if (constraintLayout4 != null) {
                org.jetbrains.anko.m.c(constraintLayout4, 0);
            } else {
                r.s("frame");
                throw null;
            }
        } else {
            r.s("frame");
            throw null;
        }
    }
}
