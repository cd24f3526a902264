/*
 * Builds a tab view in code with Anko: a FrameLayout with a rounded-corner state background that
 * holds a bold label and a small hidden badge dot. createView creates the frame, adds the label
 * and then the badge, and stores the label in the label field. It then attaches the frame to the
 * given AnkoContext before returning it. The label field stays null until createView has run. Both
 * child views carry ids, so callers can also find them in the returned frame.
 */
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
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class CustomTabUi implements AnkoComponent<Context> {

    public TextView label;

    @Override
    @NotNull
    public FrameLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        View view = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _FrameLayout _framelayout = (_FrameLayout) view;
        Sdk27PropertiesKt.setBackgroundResource(_framelayout, R.drawable.tab_rounded_corner_state);

        TextView _textview = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(_framelayout), 0));
        _textview.setId(R.id.custom_tab_label);
        Sdk27PropertiesKt.setTextColor(_textview, AppResources.INSTANCE.getColor(R.color.tab_text_non_focus));
        // The integer resource is used as the text size in scaled pixels. If the application is
        // not available, AppResources.getInteger returns 0 and the text size becomes 0.
        _textview.setTextSize(AppResources.INSTANCE.getInteger(R.integer.tab_home_font) * 1.0f);
        _textview.setTypeface(Typeface.DEFAULT_BOLD);
        // Padding is horizontal only, 6dp on each side, so the label's wrap-content width grows by
        // 12dp.
        _textview.setPadding(DisplayHelper.converter.dpToPx(6), 0, DisplayHelper.converter.dpToPx(6), 0);
        AnkoInternals.INSTANCE.addView(_framelayout, _textview);

        int width = CustomLayoutPropertiesKt.getWrapContent();
        int height = CustomLayoutPropertiesKt.getWrapContent();

        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(width, height);
        layoutparams.gravity = 17;
        _textview.setLayoutParams(layoutparams);
        setLabel(_textview);

        View _view = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(_framelayout), 0));
        _view.setId(R.id.custom_tab_badge);
        // The badge starts hidden and takes no layout space. A caller makes it visible through the
        // custom_tab_badge id.
        _view.setVisibility(View.GONE);
        CustomViewPropertiesKt.setBackgroundDrawable(_view, AppResources.INSTANCE.getDrawable(_view.getContext(), R.drawable.new_notification));
        AnkoInternals.INSTANCE.addView(_framelayout, _view);
        int i = DisplayHelper.converter.dpToPx(6);
        int j = DisplayHelper.converter.dpToPx(6);

        // A fixed 6dp by 6dp dot, pinned to the end edge of the frame.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(i, j);
        badgeParams.gravity = 8388613; // GravityCompat.END
        _view.setLayoutParams(badgeParams);

        AnkoInternals.INSTANCE.addView(ui, view);
        return (FrameLayout) view;
    }


    public final void setLabel(@NotNull TextView _textview) {
        label = _textview;
    }
}
