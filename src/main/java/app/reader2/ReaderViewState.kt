package app.reader2

/**
 * The defaults describe the state before a book is open: no pages, no label, no media.
 */
internal data class ReaderViewState(
    val currentPageLabel: String = "",
    val numberOfPages: Int = 0,
    val currentPageNumber: Int = 0,
    val annotationButtonEnabled: Boolean = false,
    val selectedNavigationItems: List<Any> = emptyList(),
    val hasSyncMedia: Boolean = false,
    val isPlayingMedia: Boolean = false
)
