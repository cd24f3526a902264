// Stand-in for the APNG animation drawable used by the tutorial pages. The real library is not
// available from any registry. This one decodes the raw resource as a still picture (the image's
// default frame) with BitmapFactory; the animation calls (start, stop, seekTo, loop count) do
// nothing.
package com.linecorp.apng

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.annotation.RawRes

class ApngDrawable private constructor(
    private val bitmap: Bitmap?,
    private val width: Int?,
    private val height: Int?
) : Drawable(), Animatable {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** Kept only so callers can set it; the still picture never loops. */
    var loopCount: Int = 0

    override fun draw(canvas: Canvas) {
        val picture = bitmap ?: return
        canvas.drawBitmap(picture, null, bounds, paint)
    }

    override fun getIntrinsicWidth(): Int = width ?: bitmap?.width ?: -1

    override fun getIntrinsicHeight(): Int = height ?: bitmap?.height ?: -1

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /** Does nothing: the picture is still. */
    override fun start() {
    }

    /** Does nothing: the picture is still. */
    override fun stop() {
    }

    override fun isRunning(): Boolean = false

    /** Does nothing: the picture is still. */
    fun seekTo(timeMillis: Long) {
    }

    companion object {
        /**
         * Decodes the raw resource [id]. [width] and [height], when given, are the size in pixels
         * the drawable reports; otherwise the picture's own size is used. A resource that cannot
         * be decoded gives a drawable that draws nothing.
         */
        fun decode(res: Resources, @RawRes id: Int, width: Int? = null, height: Int? = null): ApngDrawable {
            val bitmap = res.openRawResource(id).use { BitmapFactory.decodeStream(it) }
            return ApngDrawable(bitmap, width, height)
        }
    }
}
