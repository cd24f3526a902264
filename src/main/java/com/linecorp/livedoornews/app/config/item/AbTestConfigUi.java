/*
 * Builds the panel for choosing an A/B test recommend variant: two equal-width radio buttons side
 * by side with a small note below them. Only the first button has a check listener, and it writes
 * the old or new variant string into MainActivity.Companion whenever its state changes.
 * applyRecommendValue labels both buttons and checks the one matching the stored variant, so it
 * must follow createView, which assigns the button and group fields.
 */
package com.linecorp.livedoornews.app.config.item;

import timber.log.Timber;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.config.ConfigActivity;
import com.linecorp.livedoornews.app.main.MainActivity;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RadioGroup;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class AbTestConfigUi implements AnkoComponent<ConfigActivity> {

    /**
     * Both buttons and the group are assigned only in createView and stay null before it.
     */
    private RadioButton defaultButton;
    private RadioButton newButton;

    private RadioGroup btnGroup;

    @Override
    @NotNull
    /*Composing*/
    public LinearLayout createView(@NotNull AnkoContext<? extends ConfigActivity> ui) {
        View createLinearLayout = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _LinearLayout layout = (_LinearLayout) createLinearLayout;
        // 8dp converted to pixels pads all four sides of the panel.
        int padding = DisplayHelper.converter.dpToPx(8);
        layout.setPadding(padding, padding, padding, padding);
        View createRadioGroup = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRADIO_GROUP().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(layout), 0));
        RadioGroup group = (_RadioGroup) createRadioGroup;
        // The two buttons sit side by side.
        group.setOrientation(LinearLayout.HORIZONTAL);
        View createRadioButton = $$Anko$Factories$Sdk27View.INSTANCE.getRADIO_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(group), 0));
        RadioButton defButton = (RadioButton) createRadioButton;
        // Because both buttons share one RadioGroup, checking the second button unchecks this one
        // and fires this listener with false, so one listener records either choice.
        defButton.setOnCheckedChangeListener((checkedButton, isChecked) -> onRecommendChecked(checkedButton, isChecked));
        AnkoInternals.INSTANCE.addView(group, createRadioButton);
        // -2 is WRAP_CONTENT, but width 0 with weight 1 on both buttons splits the row equally,
        // half each.
        RadioGroup.LayoutParams defParams = new RadioGroup.LayoutParams(-2, -2);
        defParams.width = 0;
        defParams.weight = 1.0f;
        defButton.setLayoutParams(defParams);
        this.defaultButton = defButton;
        View createRadioButton2 = $$Anko$Factories$Sdk27View.INSTANCE.getRADIO_BUTTON().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(group), 0));
        RadioButton newBtn = (RadioButton) createRadioButton2;
        AnkoInternals.INSTANCE.addView(group, createRadioButton2);
        RadioGroup.LayoutParams newParams = new RadioGroup.LayoutParams(-2, -2);
        newParams.width = 0;
        newParams.weight = 1.0f;
        newBtn.setLayoutParams(newParams);
        this.newButton = newBtn;
        AnkoInternals.INSTANCE.addView(layout, createRadioGroup);
        // Kept so applyRecommendValue can check a button through the group.
        this.btnGroup = (RadioGroup) createRadioGroup;
        View createTextView = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(layout), 0));
        TextView note = (TextView) createTextView;
        CustomViewPropertiesKt.setTextColorResource(note, R.color.colorMorePaleText);
        note.setTextSize(DisplayHelper.converter.scaleTextSize(10.0f));
        note.setText(AppResources.INSTANCE.getString(R.string.config_select_refresh));
        AnkoInternals.INSTANCE.addView(layout, createTextView);
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(-2, -2);
        noteParams.setMarginStart(DisplayHelper.converter.dpToPx(8));
        note.setLayoutParams(noteParams);
        AnkoInternals.INSTANCE.addView(ui, createLinearLayout);
        return (LinearLayout) createLinearLayout;
    }

    /*PrivateFunctions*/
    // A checked default button selects the old variant, otherwise the new one.
    private static final void onRecommendChecked(CompoundButton button, boolean isChecked) {
        // isChecked true stores the old value and false the new one, both read from string
        // resources.
        MainActivity.Companion.setAbTestRecommend(AppResources.INSTANCE.getString(isChecked ? R.string.ab_test_recommend_old_value : R.string.ab_test_recommend_new_value));
        Timber.d("RadioButton defBtn check %s(%s)", String.valueOf(isChecked), MainActivity.Companion.getAbTestRecommend());
    }

    /*PublicFunctions*/
    public final void applyRecommendValue(@NotNull String value) {
        RadioGroup group;
        // Any other value does nothing: the buttons keep no text and no selection, since
        // createView sets neither.
        if (Intrinsics.areEqual(value, AppResources.INSTANCE.getString(R.string.ab_test_recommend))) {
            RadioButton radioButton = this.defaultButton;
            radioButton.setText(AppResources.INSTANCE.getString(R.string.ab_test_recommend_old_value));
            radioButton = this.newButton;
            radioButton.setText(AppResources.INSTANCE.getString(R.string.ab_test_recommend_new_value));
            // A stored value that is null, empty or anything other than the old value selects the
            // new button; only an exact match with the old value selects the default one.
            if (TextUtils.isEmpty(MainActivity.Companion.getAbTestRecommend()) || !Intrinsics.areEqual(MainActivity.Companion.getAbTestRecommend(), AppResources.INSTANCE.getString(R.string.ab_test_recommend_old_value))) {
                group = this.btnGroup;
                radioButton = this.newButton;
            } else {
                group = this.btnGroup;
                radioButton = this.defaultButton;
            }
            int id = radioButton.getId();
            // Checking through the group can fire onRecommendChecked: checking the default stores
            // the old value again, and moving off a checked default stores the new one.
            group.check(id);
        }
    }
}
