package reader

import com.alravex.saas.R

/** The reader's options menus: readerMenu for PDF, epubReaderMenu (with the contents) for EPUB. */
object MenuRes {
    /**
     * Integer menu resource ids, chosen by book format.
     */
    const val readerMenu = R.menu.reader_menu
    const val epubReaderMenu = R.menu.epub_reader_menu
}
