package app.reader

/**
 * The id the next DefaultSyncMediaPlayer takes. Each player takes next() and sets the counter one
 * higher, so ids start at 0 and are unique within the process.
 */
internal object PlayerIdCounter {
    private var value = 0

    /**
     * Only reads the value; the taker must call setNext to advance it.
     */
    fun next(): Int = value

    fun setNext(next: Int) {
        value = next
    }
}
