/*
 * Stands for a text query that lives across the search channel and is known here only by its id.
 * execute maps reader documents to publication and spine indexes and asks the channel to run the
 * query, returning an iterator whose id ties later item reads to that run. When the object is
 * garbage collected, a DestroyQuery notification is posted to the main thread.
 */
package app.search

import android.os.Handler
import android.os.Looper
import app.channel.SearchChannel
import app.reader.ReaderDocumentImpl
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.SearchResultItemIterator

internal class SearchQuery(private val searchChannel: SearchChannel) : ReaderDocumentSearchQuery {
    val id: Int

    init {
        // Advances the query counter by one so the next query gets the following id.
        val nextId = QueryIdCounter.nextId()
        QueryIdCounter.setNextId(nextId + 1)
        id = nextId
    }

    private fun destroyQuery() {
        searchChannel.send(SearchOutgoingNotification.DestroyQuery(id))
    }

    // See documentation in SearchResultIterator.finalize for an explanation of the implementation below.
    @Suppress("FINALIZER_WITHOUT_SUPER")
    protected fun finalize() {
        Handler(Looper.getMainLooper()).post {
            destroyQuery()
        }
    }

    override fun execute(readerDocuments: List<ReaderDocument>): SearchResultItemIterator {
        // Created before the notification because its id must be sent with ExecuteQuery.
        val iterator = SearchResultIterator(searchChannel)
        val readerDocumentIndexes = readerDocuments.map { readerDocument ->
                val source = (readerDocument as ReaderDocumentImpl)
                // E.g. spine index 3 of publication 0 becomes ReaderPublicationDocumentIndexes(0,
                // 3).
                ReaderPublicationDocumentIndexes(source.publicationIndex, source.readerDocumentData.indexInSpine)
            }
        searchChannel.send(
            SearchOutgoingNotification.ExecuteQuery(
                queryId = id,
                iteratorId = iterator.id,
                readerDocumentIndexes = readerDocumentIndexes
            )
        )
        return iterator
    }
}
