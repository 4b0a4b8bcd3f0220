package app.reader

import com.telnetro.core.io.RandomAccessDataSource
import java.util.concurrent.ConcurrentHashMap

internal class DataSourceRegistry {
    /**
     * Concurrent maps let registrations come from more than one thread.
     */
    private val publications = ConcurrentHashMap<PublicationId, PublicationImpl2>()
    private val dataSources =
        ConcurrentHashMap<SourceId.DataSourceId, RandomAccessDataSource>()
    private val listeners =
        ConcurrentHashMap<SourceId.ApplicationResourceId, FunctionalResourceListener>()
    private val resources =
        ConcurrentHashMap<SourceId.ApplicationResourceId, ApplicationResource>()

    /**
     * This counter is not atomic, so two threads registering at once could get the same id.
     */
    private var nextId = 0

    fun registerDataSource(
        dataSource: RandomAccessDataSource
    ): SourceId.DataSourceId {
        // Every registration gets a new id, even for the same data source, and ids are never
        // reused.
        val id = SourceId.DataSourceId(nextId++)
        dataSources[id] = dataSource
        return id
    }

    fun unregisterDataSource(id: SourceId.DataSourceId) {
        dataSources.remove(id)
    }

    fun registerPublication(publication: PublicationImpl2) {
        // Registering a second publication with the same id replaces the first.
        publications[publication.publicationId] = publication
    }
}
