package app.reader

// Suspend function reference to ReaderViewImpl.previous.
internal class PreviousReference(
    private val receiver: ReaderViewImpl,
) : suspend () -> Any? {
    /**
     * Suspends until previous returns and passes its result through.
     */
    override suspend fun invoke(): Any? {
        return receiver.previous()
    }
}
