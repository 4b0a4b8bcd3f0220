package reader

import com.alravex.saas.R

/** Entries of the font family and layout spinners; ReaderActivity acts on the selected position. */
object SpinnerValues {
    /**
     * Reordering these entries changes what each selected position means to ReaderActivity.
     */
    const val fontFamilies = R.array.font_families
    const val pageLayouts = R.array.page_layouts
}
