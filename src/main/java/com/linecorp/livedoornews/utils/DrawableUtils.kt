package com.linecorp.livedoornews.utils

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints a drawable in place, as the screens do with their progress bars' indeterminate drawables.
 */
object DrawableUtils {
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }

    /** The other names the screens call tint by. */
    fun setTint(drawable: Drawable, color: Int) = tint(drawable, color)

    fun applyTint(drawable: Drawable, color: Int) = tint(drawable, color)

    fun applyFilter(drawable: Drawable, color: Int) = tint(drawable, color)
}
