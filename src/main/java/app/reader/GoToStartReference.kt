package app.reader

// Suspend function reference to ReaderViewImpl.goToStart.
internal class GoToStartReference(
    private val receiver: ReaderViewImpl,
) : suspend () -> Any? {
    /**
     * Suspends until goToStart returns and passes its result through.
     */
    override suspend fun invoke(): Any? {
        return receiver.goToStart()
    }
}
