/*
 * Holds thread-safe maps of publications, data sources, resource providers and sync media players,
 * and hands out increasing integer ids for newly registered data sources.
 */
package app.reader

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.base.SyncMediaPlayer
import java.util.concurrent.ConcurrentHashMap

class DataSourceRegistry {
    /**
     * Keyed by publicationId, so registering a second publication with the same id replaces the
     * first.
     */
    val publications = ConcurrentHashMap<PublicationId, ReaderPublicationImpl>()
    val dataSources =
        ConcurrentHashMap<SourceId.DataSourceId, RandomAccessDataSource>()
    val resourceProviders =
        ConcurrentHashMap<SourceId.ResourceProviderId, ResourceProvider>()
    val syncMediaPlayers =
        ConcurrentHashMap<Int, SyncMediaPlayer>()

    /**
     * Taken under the registry's lock (registerDataSource is synchronized), so each registration
     * gets its own id.
     */
    var nextId = 0

    @Synchronized
    fun registerDataSource(
        dataSource: RandomAccessDataSource
    ): SourceId.DataSourceId {
        // Post-increment: the first registration gets id 0 and leaves nextId at 1. Unregistering
        // never lowers nextId, so removed ids are not handed out again.
        val id = SourceId.DataSourceId(nextId++)
        dataSources[id] = dataSource
        return id
    }

    /**
     * Removing an id that is absent does nothing.
     */
    fun unregisterDataSource(id: SourceId.DataSourceId) {
        dataSources.remove(id)
    }

    fun getDataSource(id: SourceId.DataSourceId): RandomAccessDataSource? = dataSources[id]

    fun registerPublication(publication: ReaderPublicationImpl) {
        publications[publication.publicationId] = publication
    }
}
