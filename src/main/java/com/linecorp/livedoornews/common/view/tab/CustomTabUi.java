package com.linecorp.livedoornews.common.view.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.c_2;
import org.jetbrains.anko.l_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.p;
import org.jetbrains.anko.r.a;
import org.jetbrains.annotations.NotNull;

public final class CustomTabUi implements AnkoComponent<Context> {

    public TextView label;

    @Override
    @NotNull
    public FrameLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        View view = c_2.f_4.a().invoke(a.a.h(a.a.e(ui), 0));
        _FrameLayout _framelayout = (_FrameLayout) view;
        p.b(_framelayout, R.drawable.tab_rounded_corner_state);

        TextView _textview = b_2.j_3.f().invoke(a.a.h(a.a.e(_framelayout), 0));
        _textview.setId(R.id.custom_tab_label);
        p.d(_textview, AppResources.INSTANCE.getColor(R.color.tab_text_non_focus));
        _textview.setTextSize(AppResources.INSTANCE.getInteger(R.integer.tab_home_font) * 1.0f);
        _textview.setTypeface(Typeface.DEFAULT_BOLD);
        _textview.setPadding(DisplayHelper.converter.dpToPx(6), 0, DisplayHelper.converter.dpToPx(6), 0);
        a.a.b(_framelayout, _textview);

        int width = l_2.b();
        int height = l_2.b();

        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(width, height);
        layoutparams.gravity = 17;
        _textview.setLayoutParams(layoutparams);
        setLabel(_textview);

        View _view = b_2.j_3.h().invoke(a.a.h(a.a.e(_framelayout), 0));
        _view.setId(R.id.custom_tab_badge);
        _view.setVisibility(View.GONE);
        m.b(_view, AppResources.INSTANCE.getDrawable(_view.getContext(), R.drawable.new_notification));
        a.a.b(_framelayout, _view);
        int i = DisplayHelper.converter.dpToPx(6);
        int j = DisplayHelper.converter.dpToPx(6);

        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(i, j);
        badgeParams.gravity = 8388613; // GravityCompat.END
        _view.setLayoutParams(badgeParams);

        a.a.b(ui, view);
        return (FrameLayout) view;
    }


    public final void setLabel(@NotNull TextView _textview) {
        label = _textview;
    }
}
