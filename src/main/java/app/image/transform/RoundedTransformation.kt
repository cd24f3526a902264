package app.image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.Gravity
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that rounds the corners of a picture by radius, drawn inset by margin.
 * width and height are the size the picture is resized to before; categoryId names the article
 * category the picture belongs to.
 */
class RoundedTransformation(
    val radius: Float,
    private val margin: Float,
    val width: Int = 0,
    val height: Int = 0,
    private val categoryId: Int = 0
) : Transformation {

    constructor(radius: Int, margin: Int, width: Int, height: Int) :
            this(radius.toFloat(), margin.toFloat(), width, height)

    /** Where centerCrop keeps the picture: its centre. */
    fun computeGravity(): Int = Gravity.CENTER

    override fun transform(source: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawRoundRect(
            RectF(margin, margin, source.width - margin, source.height - margin),
            radius, radius, paint
        )
        if (source != output) {
            source.recycle()
        }
        return output
    }

    override fun key(): String = "rounded(radius=$radius, margin=$margin, category=$categoryId)"
}
