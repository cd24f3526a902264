/*
 * Builds a section-title row in code with Anko: a white ConstraintLayout frame holding a single
 * label 50 dip high. createView stores the frame and the label. setLabel and setHighlighted then
 * work on those stored views and throw UninitializedPropertyAccessException if createView has not
 * run. setLabel also switches the label to regular weight when its text matches one of two string
 * resources.
 */
package com.linecorp.livedoornews.app.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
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

public final class SearchTitleUi implements AnkoComponent<Context> {
    private ConstraintLayout frame;
    private TextView label;

    @Override
    @NotNull
    public ConstraintLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _ConstraintLayout> layoutFactory = $$Anko$Factories$ConstraintLayoutViewGroup.INSTANCE.getCONSTRAINT_LAYOUT();
        org.jetbrains.anko.internals.AnkoInternals internals = org.jetbrains.anko.internals.AnkoInternals.INSTANCE;
        View view = layoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _ConstraintLayout layout = (_ConstraintLayout) view;
        this.frame = layout;
        // Only the left padding is set, so the title sits flush with the top, right and bottom of
        // the frame.
        Sdk27PropertiesKt.setBackgroundResource(layout, R.color.ldnWhite);
        org.jetbrains.anko.CustomViewPropertiesKt.setLeftPadding(layout, DisplayHelper.converter.dpToPx(16));
        Function1<Context, TextView> labelFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View labelView = labelFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(layout), 0));
        TextView textView = (TextView) labelView;
        textView.setId(View.generateViewId());
        // 16 is Gravity.CENTER_VERTICAL, which centres the text inside the fixed 50 dip height.
        textView.setGravity(16);
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(textView, R.color.ldnTextDark);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // The label starts bold at size 16; setLabel may later drop the bold but keeps the size at
        // 16.
        textView.setTextSize(DisplayHelper.converter.scaledTextSize(16.0f));
        internals.addView(layout, labelView);
        int width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        Context context = layout.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The height comes from Anko's dip(50) on the layout's context, while the width wraps the
        // text.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, DimensionsKt.dip(context, 50));
        // 0 is PARENT_ID, which pins the label to the frame's start and top.
        layoutParams.startToStart = 0;
        layoutParams.topToTop = 0;
        // validate() must come after the constraint fields are set, because it derives the params'
        // state from them.
        layoutParams.validate();
        textView.setLayoutParams(layoutParams);
        this.label = textView;
        // Adds the frame to the AnkoContext, then returns it as the row's root view.
        internals.addView(ui, view);
        return (ConstraintLayout) view;
    }

    public final void setEventCount(@Nullable Integer eventNum) {
    }

    /**
     * The text is always replaced; the style changes only when the text equals the related or
     * articles label from AppResources.
     */
    public final void setLabel(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView textView = this.label;
        if (textView != null) {
            textView.setText(value);
            // This is plain string equality against each resource: a value equal to
            // search_label_articles switches to Typeface.DEFAULT, while any other text leaves the
            // typeface as it was.
            if (Intrinsics.areEqual((Object) value, (Object) AppResources.INSTANCE.getString(R.string.search_label_related)) || Intrinsics.areEqual((Object) value, (Object) AppResources.INSTANCE.getString(R.string.search_label_articles))) {
                TextView textView2 = this.label;
                if (textView2 != null) {
                    // Nothing in this method restores DEFAULT_BOLD, so bold comes only from
                    // createView; a label that once showed one of these two texts keeps regular
                    // weight.
                    textView2.setTypeface(Typeface.DEFAULT);
                    TextView textView3 = this.label;
                    if (textView3 != null) {
                        // The size stays 16, the same value createView set.
                        textView3.setTextSize(DisplayHelper.converter.scaledTextSize(16.0f));
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("label");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("label");
                throw null;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("label");
        throw null;
    }

    /**
     * true gives bg_cell with 16 padding on all sides. false gives a white background, matching
     * createView's, and bottom padding 0; the left padding of 16 from createView stays unless an
     * earlier true call replaced it.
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
