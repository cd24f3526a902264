/*
 * Sets a preview background color or preview text on a view only when it renders in a layout
 * editor, where isInEditMode is true. On a device, both calls leave the view unchanged.
 */
package com.linecorp.livedoornews.utils;

import android.widget.ImageView;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

public final class PreviewViewsKt {
    public static final void setPreviewImage(@NotNull ImageView view, int resId) {
        if (view.isInEditMode()) {
            org.jetbrains.anko.CustomViewPropertiesKt.setBackgroundColorResource(view, resId);
        }
    }

    public static final void setPreviewText(@NotNull TextView view, @NotNull String value) {
        if (view.isInEditMode()) {
            view.setText(value);
        }
    }
}
