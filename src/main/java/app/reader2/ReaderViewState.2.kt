package app.reader2

/**
 * UI state for the reader screen; every field has a default, so a fresh instance stands for
 * "nothing loaded yet".
 */
data class ReaderViewState(
    val currentPageLabel: String? = null,
    val numberOfPages: Int = 0,
    val currentPageNumber: Int = 0,
    val annotationButtonEnabled: Boolean = false,
    val selectedNavigationItems: List<String>? = null,
    val hasSyncMedia: Boolean? = false,
    val isPlayingMedia: Boolean = false
)
