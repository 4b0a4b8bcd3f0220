package app.reader

/**
 * The next id for a publication's timeline and TTS requests, shared by all publications.
 */
internal object IdCounter {
    /**
     * ReaderPublicationImpl.nextId reads and then advances this value, starting from 0.
     */
    var value = 0
}
