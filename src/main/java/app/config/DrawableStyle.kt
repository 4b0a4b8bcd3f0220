package app.config

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * How StateDrawableFactory draws a button background: a shape drawable, its colours and its corner
 * radius.
 */
interface DrawableStyle {

    /**
     * A drawable resource that resolves to a GradientDrawable.
     */
    @DrawableRes
    fun drawableRes(): Int

    /**
     * A colour resource id, not a colour value; it has to be resolved through a Context.
     */
    @ColorRes
    fun color(): Int

    /**
     * Also a resource id, resolved the same way as color.
     */
    @ColorRes
    fun fillColor(): Int

    /**
     * Null keeps the drawable's own radius.
     */
    fun cornerRadius(): CornerRadius?
}
