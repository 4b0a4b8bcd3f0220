package app.search

/**
 * The id the next SearchAgent takes. Each one takes nextId() and sets the counter one
 * higher, so ids start at 0 and are unique within the process.
 */
internal object AgentIdCounter {
    private var value = 0

    /**
     * Only reads the value; the taker must call setNextId to advance it.
     */
    fun nextId(): Int = value

    fun setNextId(nextId: Int) {
        value = nextId
    }
}
