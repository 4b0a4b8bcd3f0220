package app.channel

import app.reader.DefaultSyncMediaPlayer

/**
 * Looks up a sync media player by its id (ReadingSystemEngineImpl).
 */
interface SyncMediaInteractor {
    /**
     * Null when no sync media player has that id.
     */
    fun getSyncMediaPlayer(id: Int): DefaultSyncMediaPlayer?
}
