package com.linecorp.livedoornews.app.config.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.c_2;
import org.jetbrains.anko.l_2;
import org.jetbrains.anko.m;
import org.jetbrains.anko.p;
import org.jetbrains.anko.r.a;
import org.jetbrains.annotations.NotNull;

/**
 * A full-width label row on the screen background colour. Its text starts empty and is filled by
 * callers through getLabel.
 */
public final class LabelRowUi implements AnkoComponent<Context> {

    public TextView label;

    @Override
    @NotNull
    /*Composing*/
    public LinearLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        View createLinearLayout = c_2.f_4.b().invoke(a.a.h(a.a.e(ui), 0));
        _LinearLayout layout = (_LinearLayout) createLinearLayout;
        p.b(layout, R.color.colorScreenBack);
        View createTextView = b_2.j_3.f().invoke(a.a.h(a.a.e(layout), 0));
        TextView labelView = (TextView) createTextView;
        labelView.setText("");
        m.d(labelView, DisplayHelper.converter.dpToPx(16));
        labelView.setTextSize(DisplayHelper.converter.scaleTextSize(16.0f));
        m.g(labelView, R.color.colorLightBlack);
        p.b(labelView, R.color.colorScreenBack);
        // Gravity 19 is CENTER_VERTICAL (16) combined with LEFT (3), so the text is centred
        // vertically at the left edge.
        labelView.setGravity(19);
        a.a.b(layout, createTextView);
        // Row height follows the setting_border_height resource, read as dp and converted to
        // pixels.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(l_2.a(), DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.setting_border_height))));
        setLabel(labelView);
        a.a.b(ui, createLinearLayout);
        return (LinearLayout) createLinearLayout;
    }

    @NotNull
    /*ViewHolders*/
    public final TextView getLabel() {
        // Holds a view only after createView has run.
        return this.label;
    }

    public final void setLabel(@NotNull TextView label) {
        this.label = label;
    }
}
