/*
 * Reads the results of one executed query from the search channel, using its own id, which
 * SearchQuery.execute sends with ExecuteQuery. All three read methods suspend on the channel and
 * wrap its answer or failure in TelnetroResult. When the object is collected, DestroyIterator is
 * posted to the main looper.
 */
package app.search

import android.os.Handler
import android.os.Looper
import app.channel.SearchChannel
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.search.SearchResultItemIterator

internal class SearchResultIterator(private val searchChannel: SearchChannel) :
    SearchResultItemIterator {
    val id: Int

    init {
        // Advances the iterator counter by one so the next iterator gets the following id.
        val nextId = IteratorIdCounter.nextId()
        IteratorIdCounter.setNextId(nextId + 1)
        id = nextId
    }

    private fun destroyIterator() {
        searchChannel.send(SearchOutgoingNotification.DestroyIterator(id))
    }

    // The finalizer runs off the main thread, so the destroy notification is posted to the main looper.
    @Suppress("FINALIZER_WITHOUT_SUPER")
    protected fun finalize() {
        Handler(Looper.getMainLooper()).post {
            destroyIterator()
        }
    }

    override suspend fun next(): TelnetroResult<SearchResultItem> {
        // Any Throwable from the channel is returned as TelnetroResult.Error, so callers receive
        // failures as values, not exceptions.
        return try {
            val item = searchChannel.nextItem(id)
            TelnetroResult.Success(item)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    /**
     * count goes to takeItems unchanged, with no check here; failures become TelnetroResult.Error
     * as in next.
     */
    override suspend fun take(count: Int): TelnetroResult<List<SearchResultItem>> {
        return try {
            TelnetroResult.Success(searchChannel.takeItems(id, count))
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    /**
     * Asks for whatever remains for this iterator's id; a failure is wrapped like the other reads.
     */
    override suspend fun takeRemaining(): TelnetroResult<List<SearchResultItem>> {
        return try {
            TelnetroResult.Success(searchChannel.takeRemainingItems(id))
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }
}
