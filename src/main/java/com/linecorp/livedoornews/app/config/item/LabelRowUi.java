/*
 * Builds one settings row: a horizontal layout holding a single full-width label on the screen
 * background color, with 16dp side padding and a height taken from an integer resource. The label
 * starts empty; createView stores it through setLabel so a caller can fill in the text through
 * getLabel once the view exists, and before that the field is null.
 */
package com.linecorp.livedoornews.app.config.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class LabelRowUi implements AnkoComponent<Context> {

    public TextView label;

    @Override
    @NotNull
    /*Composing*/
    public LinearLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        // LINEAR_LAYOUT gives Android's default horizontal orientation; with one child it mainly
        // supplies the background.
        View createLinearLayout = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _LinearLayout layout = (_LinearLayout) createLinearLayout;
        Sdk27PropertiesKt.setBackgroundResource(layout, R.color.colorScreenBack);
        View createTextView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(layout), 0));
        TextView labelView = (TextView) createTextView;
        labelView.setText("");
        CustomViewPropertiesKt.setHorizontalPadding(labelView, DisplayHelper.converter.dpToPx(16));
        labelView.setTextSize(DisplayHelper.converter.scaleTextSize(16.0f));
        CustomViewPropertiesKt.setTextColorResource(labelView, R.color.colorLightBlack);
        Sdk27PropertiesKt.setBackgroundResource(labelView, R.color.colorScreenBack);
        // Text starts at the left edge and is centred vertically within the fixed row height.
        labelView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        AnkoInternals.INSTANCE.addView(layout, createTextView);
        // The setting_border_height integer is read as a dp count and converted to pixels, so a
        // value of n gives a row n dp tall at any screen density.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DisplayHelper.converter.dpToPx(AppResources.INSTANCE.getInteger(R.integer.setting_border_height))));
        setLabel(labelView);
        AnkoInternals.INSTANCE.addView(ui, createLinearLayout);
        return (LinearLayout) createLinearLayout;
    }

    @NotNull
    /*ViewHolders*/
    public final TextView getLabel() {
        return this.label;
    }

    public final void setLabel(@NotNull TextView label) {
        this.label = label;
    }
}
