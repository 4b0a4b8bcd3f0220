/*
 * Handles one incoming request from the web side inside a coroutine and answers with an envelope
 * carrying the same request id: a success response from the random access or publication channel,
 * or an error response built from whatever exception was thrown.
 */
package app.webresource

import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.readingsystem.exception.RequestHandleFailureException
import kotlinx.coroutines.CoroutineScope

internal class RequestHandlingCoroutine(
    private val message: NativeBridgeMessage,
    private val bridge: ReadingSystemBridge,
    private val requestId: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * The coroutine block that the view launches on the bridge.
     */
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        try {
            val response = when (message) {
                is RandomAccessDataSourceIncomingRequest -> bridge.randomAccessChannel.handleRequest(message)
                is ReaderPublicationIncomingRequest -> bridge.readerPublicationBridge.decryptResource(message)
                else -> {
                    // Any other message type ends up as an error response through the catch below.
                    throw RequestHandleFailureException()
                }
            }

            bridge.dispatch(NativeBridgeEnvelope(requestId, NativeEnvelopeType.RESPONSE_SUCCESS, response, null))
        } catch (e: Exception) {
            // A null exception message becomes an empty string; the error code sent is always
            // "undefined".
            val errorResponse = NativeBridgeErrorResponse("undefined", e.message ?: "")

            bridge.dispatch(NativeBridgeEnvelope(requestId, NativeEnvelopeType.RESPONSE_ERROR, errorResponse, null))
        }
    }
}
