/*
 * Builds a white list row: a check image in a frame on the left, a text block that takes the
 * remaining width, and, when the shape drawable loads, a gray-tinted icon on the right, with a
 * border-gray line at the bottom. createView must run first; it fills the view fields, and
 * bindSortLabel then writes a SortLabel's title, subtitle and a conditional note into them. The
 * check image, its frame and the icon are exposed through getters that throw while the field is
 * unset, while the listener is only stored and returned.
 */
package com.linecorp.livedoornews.app.config.edittab.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.data.SortLabel;
import com.linecorp.livedoornews.utils.AppResources;
import com.linecorp.livedoornews.utils.DisplayHelper;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko._RelativeLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An instance holds the views of one row, so binding a second SortLabel overwrites the text of the
 * first.
 */
public final class SortRowUi implements AnkoComponent<Context> {

    /**
     * Public, but set through setCheck, setCheckFlame and setDragIcon during createView; reading
     * through the getters throws while a field is still null.
     */
    public ImageView check;
    /**
     * Private text targets, written only by bindSortLabel.
     */
    private TextView label;
    private TextView valueLabel;
    private TextView supplement;

    public FrameLayout checkFlame;
    public ImageView dragIcon;

    /**
     * Stored by setListener and returned by getListener; nothing in this class invokes it, and
     * null is allowed.
     */
    @Nullable
    private SortRowListener listener;

    /**
     * Receives the SortLabel a row shows together with a checked flag.
     */
    public interface SortRowListener {
        void onSortChanged(@NotNull SortLabel item, boolean check);
    }

    @Override
    @NotNull
    public RelativeLayout createView(@NotNull AnkoContext<? extends Context> ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        _RelativeLayout root = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getRELATIVE_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        Sdk27PropertiesKt.setBackgroundResource(root, R.color.ldnWhite);

        _LinearLayout row = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));
        row.setOrientation(LinearLayout.HORIZONTAL);

        _FrameLayout checkFrame = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(row), 0));
        // Gives the frame a runtime-generated id, which it would otherwise lack since it is built
        // in code rather than inflated.
        checkFrame.setId(View.generateViewId());

        ImageView checkImage = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(checkFrame), 0));
        // Every row starts with the unchecked image; this class never changes it, so callers
        // switch it through getCheck.
        checkImage.setImageResource(R.drawable.ic_unchecked);
        AnkoInternals.INSTANCE.addView(checkFrame, checkImage);
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(-2, -2);
        checkParams.gravity = Gravity.CENTER;
        checkParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        // Height fixed at the converted tab_sort_icon_size resource; width follows the image.
        checkParams.height = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_icon_size));
        checkImage.setLayoutParams(checkParams);
        // setCheck rejects null and keeps this image for getCheck.
        setCheck(checkImage);

        AnkoInternals.INSTANCE.addView(row, checkFrame);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        // CENTER gravity inside the horizontal row centres the check frame within the row's
        // height.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        layoutParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        checkFrame.setLayoutParams(layoutParams);
        setCheckFlame(checkFrame);

        _LinearLayout textColumn = org.jetbrains.anko.$$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(row), 0));

        _LinearLayout titleRow = org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(textColumn), 0));

        TextView labelView = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(titleRow), 0));
        labelView.setTextSize(DisplayHelper.converter.toSp(16.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(labelView, R.color.colorLightBlack);
        labelView.setTypeface(Typeface.DEFAULT_BOLD);
        labelView.setMaxLines(1);
        labelView.setGravity(Gravity.START | Gravity.BOTTOM);
        AnkoInternals.INSTANCE.addView(titleRow, labelView);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        // The label and the supplement beside it get the same converted tab_sort_row_height box
        // and START|BOTTOM gravity, so their bottoms line up even though their text sizes differ,
        // 16 against 12.
        layoutParams.height = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_row_height));
        labelView.setLayoutParams(layoutParams);

        label = labelView;

        TextView supplementView = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(titleRow), 0));
        supplementView.setTextSize(DisplayHelper.converter.toSp(12.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(supplementView, R.color.colorLightBlack);
        supplementView.setMaxLines(1);
        supplementView.setGravity(Gravity.START | Gravity.BOTTOM);
        AnkoInternals.INSTANCE.addView(titleRow, supplementView);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        layoutParams.height = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_row_height));
        supplementView.setLayoutParams(layoutParams);

        supplement = supplementView;

        AnkoInternals.INSTANCE.addView(textColumn, titleRow);

        TextView valueLabelView = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(textColumn), 0));
        valueLabelView.setTextSize(DisplayHelper.converter.toSp(12.0F));
        org.jetbrains.anko.CustomViewPropertiesKt.setTextColorResource(valueLabelView, R.color.colorMorePaleText);
        valueLabelView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Its height is fixed, not wrap-content, so a long subtitle cannot make the row taller.
        valueLabelView.setEllipsize(TextUtils.TruncateAt.END);
        // Break strategy 0 is BREAK_STRATEGY_SIMPLE, the plainest line-breaking mode.
        valueLabelView.setBreakStrategy(0);
        AnkoInternals.INSTANCE.addView(textColumn, valueLabelView);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        layoutParams.height = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_row_sub_title_height));
        valueLabelView.setLayoutParams(layoutParams);

        valueLabel = valueLabelView;

        AnkoInternals.INSTANCE.addView(row, textColumn);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.width = 0;
        // Width 0 with weight 1 gives the text column all the width left after the check frame and
        // icon are measured, which pushes the icon to the end of the row.
        layoutParams.weight = 1.0F;
        textColumn.setLayoutParams(layoutParams);

        Context ctx2 = ui.getCtx();
        // getDrawable can return null; then no icon view is built, dragIcon stays null and
        // getDragIcon throws.
        Drawable drawable = ContextCompat.getDrawable(ctx2, R.drawable.shape);
        Drawable icon = null;
        if (drawable != null) {
            // DrawableCompat.wrap returns a drawable that accepts the tint calls below on every
            // API level the compat library covers.
            icon = DrawableCompat.wrap(drawable);
        }

        if (icon != null) {
            DrawableCompat.setTint(icon, ContextCompat.getColor(ctx2, R.color.ldnGray));
            // SRC_IN keeps the shape's outline and alpha but paints every visible pixel with the
            // gray tint.
            DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);

            ImageView imageView = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW().invoke(
                    AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(row), 0));
            imageView.setImageDrawable(icon);
            AnkoInternals.INSTANCE.addView(row, imageView);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-2, -2);
            param.gravity = Gravity.CENTER_VERTICAL;
            // Width and height read the same tab_sort_icon_size resource, making the icon square;
            // the end margin keeps it off the row's trailing edge.
            param.width = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_icon_size));
            param.height = DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_icon_size));
            param.setMarginEnd(DisplayHelper.converter.toPixels(AppResources.INSTANCE.getInteger(R.integer.tab_sort_row_margin_end)));
            imageView.setLayoutParams(param);

            this.setDragIcon(imageView);
        }

        // The row is added before the border, so RelativeLayout draws the border on top of the row
        // at the bottom.
        AnkoInternals.INSTANCE.addView(root, row);
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(-2, -2);
        rowParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        rowParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getWrapContent();
        row.setLayoutParams(rowParams);

        //border
        View border = org.jetbrains.anko.$$Anko$Factories$Sdk27View.INSTANCE.getVIEW().invoke(
                AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));
        Sdk27PropertiesKt.setBackgroundResource(border, R.color.ldnBorderGray);
        AnkoInternals.INSTANCE.addView(root, border);
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(-2, -2);
        borderParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        borderParams.height = DisplayHelper.converter.toPixels(1);
        // Rule 12 is ALIGN_PARENT_BOTTOM; this border is toPixels(1) tall, half of the header's 2.
        borderParams.addRule(12);
        border.setLayoutParams(borderParams);
        // The root is attached to ui and also returned, so callers get the same view that was
        // added to ui.
        AnkoInternals.INSTANCE.addView(ui, root);
        return root;
    }

    @NotNull
    public final ImageView getCheck() {
        // Throws UninitializedPropertyAccessException while check is null, that is, before
        // createView or setCheck has run.
        ImageView check = this.check;
        if (check == null) {
            Intrinsics.throwUninitializedPropertyAccessException("check");
            throw null;
        }
        return check;
    }

    @NotNull
    public final FrameLayout getCheckFlame() {
        // Same rule for the frame set by setCheckFlame.
        FrameLayout checkFlame = this.checkFlame;
        if (checkFlame == null) {
            Intrinsics.throwUninitializedPropertyAccessException("checkFlame");
            throw null;
        }
        return checkFlame;
    }

    @NotNull
    public final ImageView getDragIcon() {
        // Besides the not-yet-built case, this also throws after createView if the shape drawable
        // failed to load, since the icon is then never stored.
        ImageView dragIcon = this.dragIcon;
        if (dragIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dragIcon");
            throw null;
        }
        return dragIcon;
    }

    @Nullable
    public final SortRowListener getListener() {
        return this.listener;
    }

    /**
     * Each setter rejects null with Kotlin's parameter check, so these fields only ever move from
     * null to a view.
     */
    public final void setCheck(@NotNull ImageView check) {
        Intrinsics.checkNotNullParameter(check, "<set-?>");
        this.check = check;
    }

    public final void setCheckFlame(@NotNull FrameLayout checkFlame) {
        Intrinsics.checkNotNullParameter(checkFlame, "<set-?>");
        this.checkFlame = checkFlame;
    }

    public final void setDragIcon(@NotNull ImageView dragIcon) {
        Intrinsics.checkNotNullParameter(dragIcon, "<set-?>");
        this.dragIcon = dragIcon;
    }

    /**
     * Must follow createView, or the first field check throws. Writes the title into label, the
     * subtitle into the value line, and then decides the supplement note.
     */
    public final void bindSortLabel(@NotNull SortLabel value) {
        Intrinsics.checkNotNullParameter(value, "value");

        TextView label = this.label;
        if (label == null) {
            Intrinsics.throwUninitializedPropertyAccessException("label");
            throw null;
        }
        label.setText(value.getTitle());
        TextView valueLabel = this.valueLabel;
        if (valueLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("valueLabel");
            throw null;
        }
        valueLabel.setText(value.getSubTitle());

        TextView supplement = this.supplement;
        if (supplement == null) {
            Intrinsics.throwUninitializedPropertyAccessException("supplement");
            throw null;
        }
        // The note appears only when all three hold: keywordId is 0, topicsId equals the
        // topic_id_today integer resource, and the title equals the tab_name_main string. Example:
        // keywordId 0 with a matching topic id and title gives the supplement_sort_and_invisible
        // text; keywordId 5 with the same topic and title gives "".
        String supString = value.getKeywordId() == 0 && value.getTopicsId() == AppResources.INSTANCE.getInteger(R.integer.topic_id_today) &&
                Intrinsics.areEqual(value.getTitle(), AppResources.INSTANCE.getString(R.string.tab_name_main))
                ? AppResources.INSTANCE.getString(R.string.supplement_sort_and_invisible) : "";
        // Writing the empty string clears a note left by an earlier bind on the same row.
        supplement.setText(supString);
    }

    /**
     * Null is accepted and simply clears the stored listener.
     */
    public final void setListener(@Nullable SortRowListener listener) {
        this.listener = listener;
    }

    public SortRowUi() {
    }
}
