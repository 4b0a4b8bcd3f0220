/*
 * Builds a state drawable from a style whose colour is white and whose fill colour is black. It
 * checks that state 0 is drawn in the fill colour and state 1 in the plain colour; the test name
 * ties state 0 to the pressed state.
 */
package app.style

import android.graphics.drawable.GradientDrawable
import app.config.CornerRadius
import app.config.DrawableStyle
import com.alravex.saas.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StateDrawableFactoryTest {
    @Test
    fun thePressedStateIsDrawnInTheFillColour() {
        val context = RuntimeEnvironment.getApplication()
        val drawable = StateDrawableFactory(object : DrawableStyle {
            override fun drawableRes() = R.drawable.ic_play
            override fun color() = android.R.color.white
            override fun fillColor() = android.R.color.black
            override fun cornerRadius(): CornerRadius? = null
        }).createDrawable(context)
        // Each state's drawable must be a GradientDrawable with a colour set, otherwise the cast
        // or color!! fails. defaultColor is compared as a resolved colour int.
        val colorOf = { index: Int -> (drawable.getStateDrawable(index) as GradientDrawable).color!!.defaultColor }
        assertEquals(context.getColor(android.R.color.black), colorOf(0))
        assertEquals(context.getColor(android.R.color.white), colorOf(1))
    }
}
