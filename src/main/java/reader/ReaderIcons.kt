package reader

import com.alravex.saas.R

/** The play/pause button's and the bookmark menu item's icons. */
object ReaderIcons {
    /**
     * Drawable ids that are swapped for the playback state and the bookmark state.
     */
    const val play = R.drawable.ic_play
    const val pause = R.drawable.ic_pause
    const val bookmarkFilled = R.drawable.ic_bookmark_filled
    const val bookmarkOutline = R.drawable.ic_bookmark_outline
}
