/*
 * Holds three colour resource ids as compile-time constants.
 */
package reader

import com.alravex.saas.R

/** Toolbar and night-mode colours. */
object ThemeColors {
    const val primary = R.color.reader_primary
    const val nightTitle = R.color.reader_night_title
    const val nightBackground = R.color.reader_night_background
}
