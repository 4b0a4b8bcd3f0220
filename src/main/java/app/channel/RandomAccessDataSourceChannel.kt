/*
 * Serves byte-range fetches the bridge asks for: handleRequest dispatches a Fetch to fetchBytes,
 * which looks up the data source through the attached interactor, reads the chunk and returns it
 * Base64-encoded. attachInteractor must run before requests arrive, or every fetch fails.
 */
package app.channel

import android.util.Base64
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import com.telnetro.readingsystem.exception.DataFetchFailureException
import kotlinx.coroutines.CompletableDeferred

class RandomAccessDataSourceChannel :
    BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE

    suspend fun fetchBytes(request: RandomAccessDataSourceIncomingRequest.Fetch): RandomAccessDataSourceOutgoingResponse.Fetch {
        // A missing interactor or an unknown source id gives null bytes, which ends in
        // DataFetchFailureException.
        val source = interactor?.getDataSource(request.sourceId)
        // The chunk is handed over through a deferred and awaited
        val bytes = source?.let {
            val deferred = CompletableDeferred<ByteArray>()
            // The deferred is completed before await, so await returns the chunk without
            // suspending.
            deferred.complete(it.fetchChunk(start = request.start, end = request.end))
            deferred.await()
        }
        if (bytes != null) {
            // NO_WRAP keeps the encoded text on one line with no line breaks.
            val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
            return RandomAccessDataSourceOutgoingResponse.Fetch(data = encoded)
        } else {
            throw DataFetchFailureException()
        }
    }

    var interactor: RandomAccessDataSourceInteractor? = null

    suspend fun handleRequest(request: RandomAccessDataSourceIncomingRequest) =
        when (request) {
            is RandomAccessDataSourceIncomingRequest.Fetch -> fetchBytes(request)
        }

    fun attachInteractor(interactor: RandomAccessDataSourceInteractor) {
        this.interactor = interactor
    }
}
