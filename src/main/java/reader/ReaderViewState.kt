package reader

/**
 * UI state for the reader screen; every field has a default, so a fresh instance stands for
 * "nothing loaded yet".
 *
 * The defaults describe the state before a book is open: no pages, no label, no media.
 * activeNavigationIds are the ids of the contents entries around the reading position.
 */
data class ReaderViewState(
    val currentPageLabel: String = "",
    val numberOfPages: Int = 0,
    val currentPageNumber: Int = 0,
    val annotationButtonEnabled: Boolean = false,
    val activeNavigationIds: List<Number> = emptyList(),
    val hasSyncMedia: Boolean = false,
    val isPlayingMedia: Boolean = false
)
