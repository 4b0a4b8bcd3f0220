package app.channel

import com.telnetro.core.io.RandomAccessDataSource

/**
 * Looks up a registered data source by its id (ReadingSystemEngineImpl).
 */
interface RandomAccessDataSourceInteractor {
    /**
     * Null when no data source is registered under that id.
     */
    fun getDataSource(id: Int): RandomAccessDataSource?
}
