package app.reader

/**
 * Start time of the publication load in progress, for the diagnostics log; 0 when none is timed.
 */
internal object LoadTimer {
    /**
     * Holding 0 marks that no load is being timed.
     */
    var startTimeMillis = 0L
}
