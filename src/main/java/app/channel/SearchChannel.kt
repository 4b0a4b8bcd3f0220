/*
 * Pages through search results held by the bridge. Each method sends an iterator request on this
 * channel, suspends on the reply and casts it to the matching response, returning its items or
 * single item; a reply of another type makes the cast throw.
 */
package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.search.SearchOutgoingRequest

class SearchChannel :
    BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.READER_DOCUMENT_SEARCH

    var interactor: SearchInteractor? = null

    fun attachInteractor(interactor: SearchInteractor) {
        this.interactor = interactor
    }

    /**
     * n is passed as is; how many items come back is decided by the bridge's IteratorTake
     * response.
     */
    suspend fun takeItems(iteratorId: Int, n: Int) = run {
        val request =
            SearchOutgoingRequest.IteratorTake(
                iteratorId = iteratorId,
                n = n,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        SearchIncomingResponse.IteratorTake
                ).items
    }

    /**
     * Takes whatever the iterator still holds in one request, instead of paging with takeItems.
     */
    suspend fun takeRemainingItems(iteratorId: Int) = run {
        val request =
            SearchOutgoingRequest.IteratorTakeRemaining(
                iteratorId = iteratorId,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        SearchIncomingResponse.IteratorTakeRemaining
                ).items
    }

    /**
     * Returns the response's single item field rather than a list.
     */
    suspend fun nextItem(iteratorId: Int) = run {
        val request =
            SearchOutgoingRequest.IteratorNext(
                iteratorId = iteratorId,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        SearchIncomingResponse.IteratorNext
                ).item
    }
}
