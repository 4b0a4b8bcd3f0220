package app.channel

import com.telnetro.readingsystem.base.ReaderPublication

/**
 * Looks up a loaded reader publication by its id (ReadingSystemEngineImpl).
 */
interface ReaderPublicationInteractor {
    /**
     * Null when no publication with that id is loaded.
     */
    fun getReaderPublication(id: Int): ReaderPublication?
}
