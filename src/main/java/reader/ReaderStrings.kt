package reader

import com.alravex.saas.R

/** Labels of the settings seek bars: the scales take a Double, the margins an Int percent. */
object ReaderStrings {
    /**
     * String resource ids of format strings; the caller supplies the value when formatting.
     */
    const val fontScaleFormat = R.string.font_scale_format
    const val lineSpacingFormat = R.string.line_spacing_format
    const val verticalMarginFormat = R.string.vertical_margin_format
    const val horizontalMarginFormat = R.string.horizontal_margin_format
}
