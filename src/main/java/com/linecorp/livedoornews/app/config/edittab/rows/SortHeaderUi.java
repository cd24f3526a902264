/*
 * Builds a white RelativeLayout whose vertical column stacks a bold single-line title over a
 * smaller pale subtitle, with a border-gray line pinned to the bottom. createView keeps both text
 * views in fields, and setTitle and setSubTitle later write into them, so createView must run on
 * an instance before either setter. Every size passes through DisplayHelper.converter.toPixels or
 * toSp, several of them taken from integer resources read through AppResources.
 */
package com.linecorp.livedoornews.app.config.edittab.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;

public final class SortHeaderUi implements AnkoComponent<Context> {

    /**
     * Assigned only inside createView; until then both are null and the setters below throw.
     */
    private TextView titleView;
    private TextView subTitleView;

    @Override
    @NotNull
    public RelativeLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        _RelativeLayout root = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        Sdk27PropertiesKt.setBackgroundResource(root, R.color.ldnWhite);

        // Theme 0 makes Anko use the parent's context without a themed wrapper; the same holds for
        // every view built here.
        _LinearLayout column = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));

        TextView title = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(column), 0));
        title.setTextSize(DisplayHelper.converter.toSp(20.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(title, R.color.colorLightBlack);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setMaxLines(1);
        // START|BOTTOM seats the single line at the bottom of its fixed-height box, so it sits
        // just above the subtitle.
        title.setGravity(Gravity.START | Gravity.BOTTOM);
        AnkoInternals.INSTANCE.addView(column, title);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        titleParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        // The title box has a fixed height from the tab_sort_row_height resource, plus 8 above and
        // 8 below, each converted with toPixels.
        titleParams.height = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_row_height));
        titleParams.topMargin = DisplayHelper.converter.toPixels(8);
        titleParams.bottomMargin = DisplayHelper.converter.toPixels(8);
        title.setLayoutParams(titleParams);

        titleView = title;

        TextView subTitle = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(column), 0));
        subTitle.setTextSize(DisplayHelper.converter.toSp(12.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(subTitle, R.color.colorMorePaleText);
        subTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        AnkoInternals.INSTANCE.addView(column, subTitle);
        LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(-2, -2);
        subTitleParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        subTitleParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        // The minimum height goes on the whole column, not the subtitle, so the column is at least
        // the converted tab_sort_row_sub_title_height even when the subtitle text is empty.
        column.setMinimumHeight(DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_row_sub_title_height)));
        subTitleParams.bottomMargin = DisplayHelper.converter.toPixels(8);
        subTitle.setLayoutParams(subTitleParams);

        subTitleView = subTitle;

        AnkoInternals.INSTANCE.addView(root, column);
        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent(), org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent());
        // Both side margins read the same resource, so the column is inset equally from left and
        // right.
        columnParams.rightMargin = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_row_right_left_margin));
        columnParams.leftMargin = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_row_right_left_margin));
        column.setLayoutParams(columnParams);

        //border
        View border = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));
        // Added after the column, so RelativeLayout draws the border over the column wherever they
        // overlap.
        Sdk27PropertiesKt.setBackgroundResource(border, R.color.ldnBorderGray);
        AnkoInternals.INSTANCE.addView(root, border);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-2, -2);
        param.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        param.height = DisplayHelper.converter.toPixels(2);
        // Rule 12 is ALIGN_PARENT_BOTTOM: the match-parent border, toPixels(2) tall, rides the
        // bottom edge of the root.
        param.addRule(12);
        border.setLayoutParams(param);

        AnkoInternals.INSTANCE.addView(ui, root);
        return root;
    }

    /**
     * Checks the argument first, so a null value throws before the view is looked at.
     */
    public final void setSubTitle(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView subTitleView = this.subTitleView;
        // Null here means createView has not run on this instance; Kotlin's
        // UninitializedPropertyAccessException is raised instead of a NullPointerException.
        if (subTitleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subTitleView");
            throw null;
        }
        subTitleView.setText(value);
    }

    public final void setTitle(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        TextView titleView = this.titleView;
        // Same rule as setSubTitle: calling this before createView throws
        // UninitializedPropertyAccessException naming titleView.
        if (titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleView");
            throw null;
        }
        titleView.setText(value);
    }
}
