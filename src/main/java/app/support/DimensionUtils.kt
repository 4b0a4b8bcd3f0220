/*
 * Converts density-independent pixels to pixels using the context's display metrics.
 */
package app.support

import android.content.Context
import android.util.TypedValue

object DimensionUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Number): Int {
        // toInt truncates, so 1.75 px becomes 1.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        ).toInt()
    }
}
