package app.reader

// Suspend function reference to ReaderViewImpl.next.
internal class NextReference(
    private val receiver: ReaderViewImpl,
) : suspend () -> Any? {
    /**
     * Suspends until next returns and passes its result through.
     */
    override suspend fun invoke(): Any? {
        return receiver.next()
    }
}
