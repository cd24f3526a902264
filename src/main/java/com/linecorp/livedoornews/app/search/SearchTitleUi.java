package com.linecorp.livedoornews.app.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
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
 * Section title row: one bold 16sp label in a white frame, with no count view.
 */
public final class SearchTitleUi implements e_2<Context> {
    private ConstraintLayout frame;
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
        p.b(layout, R.color.ldnWhite);
        org.jetbrains.anko.m.e(layout, DisplayHelper.converter.dpToPx(16));
        l_2<Context, TextView> labelFactory = b_2.j_3.f();
        View labelView = labelFactory.invoke(internals.h(internals.e(layout), 0));
        TextView textView = (TextView) labelView;
        // The generated id gives the label a stable identity within the constraint layout.
        textView.setId(View.generateViewId());
        textView.setGravity(16);
        org.jetbrains.anko.m.g(textView, R.color.ldnTextDark);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(DisplayHelper.converter.scaledTextSize(16.0f));
        internals.b(layout, labelView);
        int width = org.jetbrains.anko.l_2.b();
        Context context = layout.getContext();
        r.b(context, "context");
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, o.b(context, 50));
        // 0 is ConstraintLayout.LayoutParams.PARENT_ID, so the label sits at the parent's start
        // and top.
        layoutParams.startToStart = 0;
        layoutParams.topToTop = 0;
        layoutParams.validate();
        textView.setLayoutParams(layoutParams);
        this.label = textView;
        internals.b(ui, view);
        return (ConstraintLayout) view;
    }

    /**
     * Ignores its argument.
     */
    public final void setEventCount(@Nullable Integer eventNum) {
    }

    public final void setLabel(@NotNull String value) {
        r.f(value, "value");
        TextView textView = this.label;
        if (textView != null) {
            textView.setText(value);
            // Only an exact match with the current "related" or "articles" resource text switches
            // the label to the regular typeface. Every other title stays bold.
            if (r.a((Object) value, (Object) AppResources.INSTANCE.getString(R.string.search_label_related)) || r.a((Object) value, (Object) AppResources.INSTANCE.getString(R.string.search_label_articles))) {
                TextView textView2 = this.label;
                if (textView2 != null) {
                    // This change is one-way. A later setLabel with a different title does not
                    // restore bold, so a reused view keeps the regular face.
                    textView2.setTypeface(Typeface.DEFAULT);
                    TextView textView3 = this.label;
                    if (textView3 != null) {
                        // Reapplies the same 16sp size that was set at build time.
                        textView3.setTextSize(DisplayHelper.converter.scaledTextSize(16.0f));
                        return;
                    }
                    r.s("label");
                    throw null;
                }
                r.s("label");
                throw null;
            }
            return;
        }
        r.s("label");
        throw null;
    }

    /**
     * true restores the bg_cell drawable and 16dp padding. false applies ldnWhite and 0 to the
     * frame instead.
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
