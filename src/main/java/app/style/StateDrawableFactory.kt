/*
 * Builds a two-state background from a style. One GradientDrawable is resolved, and an independent
 * mutable copy is made from its constant state. The original gets the style's color and the copy
 * its fill color, and both get the same corner radius. The copy is registered for the pressed
 * state and the original as the wildcard default.
 */
package app.style

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import app.config.DrawableStyle
import app.drawable.DrawableUtils
import app.resources.DrawableResolver

class StateDrawableFactory(
    private val style: DrawableStyle,
) {
    fun createDrawable(ctx: Context): StateListDrawable {
        val stateDrawable = StateListDrawable()

        val baseDrawable = DrawableResolver
            .getDrawable(ctx, style.drawableRes()) as GradientDrawable?

        val baseDrawableCopy = baseDrawable
            ?.constantState?.newDrawable()?.mutate()
                as GradientDrawable?

        // The default state gets style.color() and the pressed state style.fillColor().
        DrawableUtils.applyColor(
            style.color(),
            ctx,
            baseDrawable
        )

        // The copy needs mutate(), because drawables from one resource share constant state and
        // tinting one would otherwise change the other.
        DrawableUtils.applyColor(
            style.fillColor(),
            ctx,
            baseDrawableCopy
        )

        style.cornerRadius()?.let {
            baseDrawable?.cornerRadius = it.toPixels(ctx)
            baseDrawableCopy?.cornerRadius = it.toPixels(ctx)
        }

        // Pressed is added before the wildcard, because StateListDrawable uses the first entry
        // that matches and the wildcard matches every state.
        stateDrawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            baseDrawableCopy
        )

        // Default
        stateDrawable.addState(StateSet.WILD_CARD, baseDrawable)

        return stateDrawable
    }
}
