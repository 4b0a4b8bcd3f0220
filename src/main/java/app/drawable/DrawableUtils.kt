package app.drawable

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object DrawableUtils {

    /**
     * Fills [drawable] with the colour that [color] names; a null drawable is left alone.
     */
    fun applyColor(@ColorRes color: Int, context: Context, drawable: GradientDrawable?) {
        // ContextCompat.getColor throws Resources.NotFoundException when color names no colour
        // resource.
        drawable?.setColor(ContextCompat.getColor(context, color))
    }
}
