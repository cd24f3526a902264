/*
 * View helpers for fragments, views and toggle buttons. setSupportToolbar installs a toolbar as
 * the action bar of the fragment's host. applyBackground turns a theme attribute into a background
 * drawable through resolveThemeResourceId. styleToggleButton sets a toggle's checked state along
 * with the matching colour, padding, text size and typeface.
 */
package com.linecorp.livedoornews.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.linecorp.livedoornews.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

public final class ViewUtils {
    /**
     * Resolves the attribute through the context's theme, following references, and returns the
     * final resource id; it stays 0 when nothing was resolved, since a new TypedValue starts at 0.
     */
    private static final int resolveThemeResourceId(Context theContext, int theResourceId) {
        TypedValue outValue = new TypedValue();
        theContext.getTheme().resolveAttribute(theResourceId, outValue, true);
        return outValue.resourceId;
    }

    public static final void setSupportToolbar(@NotNull Fragment fragment, @NotNull Toolbar toolbar) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(toolbar, "toolbar");
        FragmentActivity activity = fragment.getActivity();
        // Does nothing when the fragment has no activity or its host is not an AppCompatActivity.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        }
    }

    public static final void applyBackground(@NotNull View view, @NotNull ItemBackground value) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(value, "value");
        Drawable drawable = null;
        // With no attribute id the drawable stays null, so the view's background is cleared.
        if (value.getAttrId() != null) {
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            int resourceId = resolveThemeResourceId(context, value.getAttrId());

            drawable = ContextCompat.getDrawable(context, resourceId);
        }
        view.setBackground(drawable);
    }

    public static final void styleToggleButton(@NotNull ToggleButton toggleButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(toggleButton, "<this>");
        toggleButton.setChecked(isChecked);
        // Each property is read back from isChecked after setting it. Checked gives dark gray
        // text, 27dp left padding, 12sp text and the default typeface; unchecked gives blue text,
        // 32dp, 13sp and bold.
        CustomViewPropertiesKt.setTextColorResource(toggleButton, toggleButton.isChecked() ? R.color.ldnDeepDarkGray : R.color.ldnBlue);

        int i = toggleButton.isChecked() ? 27 : 32;
        Context context = toggleButton.getContext();

        Intrinsics.checkNotNullExpressionValue(context, "context");
        // dip converts with the context's display density directly, not through DisplayHelper, so
        // the 85% shrink used there does not apply.
        CustomViewPropertiesKt.setLeftPadding(toggleButton, DimensionsKt.dip(context, i));
        // setTextSize with a plain float uses sp units.
        toggleButton.setTextSize(toggleButton.isChecked() ? 12.0f : 13.0f);
        toggleButton.setTypeface(toggleButton.isChecked() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
    }
}
