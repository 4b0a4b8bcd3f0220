package app.config

import android.content.Context
import android.util.TypedValue

/**
 * A corner radius in density-independent pixels.
 */
class CornerRadius(val dp: Float) {

    /**
     * Scales by the display density; for example 4 dp at density 2.0 gives 8 px.
     */
    fun toPixels(context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
