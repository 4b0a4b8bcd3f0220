package app.resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Goes through ContextCompat, so theme-aware lookup behaves the same on all API levels.
 */
object DrawableResolver {

    /**
     * The drawable for [res] in the context's theme.
     */
    fun getDrawable(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)
}
