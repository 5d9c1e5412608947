/*
 * Builds an icon by drawing a drawable resource and bold centered text onto a bitmap the size of
 * the drawable's intrinsic size. It then stacks the original drawable under that bitmap in a layer
 * drawable. It returns null when the resource cannot be loaded.
 */
package net.dorteno.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat

object TextIconDrawable {
    fun create(context: Context, @DrawableRes drawableRes: Int, text: String, @ColorRes textColor: Int = android.R.color.black): Drawable? {
        return ContextCompat.getDrawable(context, drawableRes)?.let { drawable ->
            val size = drawable.intrinsicWidth to drawable.intrinsicHeight
            // A drawable with no intrinsic size reports -1, and createBitmap rejects non-positive
            // dimensions.
            val bitmap = Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint().apply {
                textAlign = Paint.Align.CENTER
                isFakeBoldText = true
                isAntiAlias = true
                // The text height is half the icon width; for example, a 48px-wide icon gets 24px
                // text.
                textSize = size.first.toFloat() / 2
                color = ContextCompat.getColor(context, textColor)
            }

            drawable.draw(canvas)
            // With CENTER alignment, x is the text's midpoint. y is the baseline at height / 1.6,
            // so a 48px-tall icon puts it at 30, just below the middle.
            canvas.drawText(text, size.first.toFloat() / 2, size.second.toFloat() / 1.6f, paint)

            LayerDrawable(arrayOf(drawable, BitmapDrawable(context.resources, bitmap)))
        }
    }
}
