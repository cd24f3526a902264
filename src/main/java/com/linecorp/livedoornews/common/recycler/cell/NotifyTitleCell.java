package com.linecorp.livedoornews.common.recycler.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.b0.c.Function1;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.c_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.p;
import org.jetbrains.anko.r.a;
import org.jetbrains.annotations.NotNull;

/**
 * Header cell with one rounded container inside the root. The container holds the title text and a
 * 1dp border line along its bottom.
 */
public final class NotifyTitleCell implements AnkoComponent<Context> {
    private TextView titleView;

    @Override
    @NotNull
    public RelativeLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Function1<Context, _RelativeLayout> rootFactory = c_2.f_4.d();
        View view = rootFactory.invoke(a.a.h(a.a.e(ui), 0));
        _RelativeLayout layout = (_RelativeLayout) view;
        m.a(layout, R.color.ldnWhite);

        Function1<Context, _RelativeLayout> titleLayoutFactory = c_2.f_4.d();
        View titleContainer = titleLayoutFactory.invoke(a.a.h(a.a.e(layout), 0));
        _RelativeLayout titleLayout = (_RelativeLayout) titleContainer;
        p.b(titleLayout, R.drawable.rounded_notify_title_background);

        Function1<Context, TextView> textViewFactory = b_2.j_3.f();
        View textView = textViewFactory.invoke(a.a.h(a.a.e(titleLayout), 0));
        TextView title = (TextView) textView;
        // The title starts empty. The text shown comes only from setTitle.
        title.setText("");
        title.setTextSize(DisplayHelper.converter.sp(14.0F));
        m.g(title, R.color.colorLightBlack);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER_VERTICAL);
        a.a.b(titleLayout, textView);
        int titleWidth = org.jetbrains.anko.l_2.b();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(titleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This replaces the WRAP_CONTENT height given to the constructor. The title row gets a
        // fixed height from the recommend_blog_title_height integer resource, read as dp.
        params.height = DisplayHelper.converter.dp(AppResources.INSTANCE.getInteger(R.integer.recommend_blog_title_height));
        params.leftMargin = DisplayHelper.converter.dp(16);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(params);
        titleView = title;

        Function1<Context, View> borderFactory = b_2.j_3.h();
        View border = borderFactory.invoke(a.a.h(a.a.e(titleLayout), 0));
        p.b(border, R.color.ldnBorderGray);
        // The border is added after the title, so where they overlap it is drawn on top.
        a.a.b(titleLayout, border);
        int borderWidth = org.jetbrains.anko.l_2.a();
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(borderWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        borderParams.height = DisplayHelper.converter.dp(1);
        borderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        border.setLayoutParams(borderParams);

        // The container is attached only once its title and border are in place. Its 16dp margins
        // on start, end and top inset it from the root's edges.
        a.a.b(layout, titleContainer);
        View titleContainerView = (RelativeLayout) titleContainer;
        int containerWidth = org.jetbrains.anko.l_2.a();
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMarginStart(DisplayHelper.converter.dp(16));
        containerParams.setMarginEnd(DisplayHelper.converter.dp(16));
        containerParams.topMargin = DisplayHelper.converter.dp(16);
        titleContainerView.setLayoutParams(containerParams);

        a.a.b(ui, view);
        return (RelativeLayout) view;
    }

    /**
     * Works only after createView has run, because titleView is assigned there. Calling it earlier
     * throws a NullPointerException.
     */
    public final void setTitle(@NotNull String value) {
        titleView.setText(value);
    }
}
