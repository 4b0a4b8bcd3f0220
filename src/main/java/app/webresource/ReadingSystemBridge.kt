/*
 * Carries messages between native channels and the web reading system as envelopes. Requests and
 * notifications take ids from one counter, requests also register a CompletableDeferred under
 * their id, and every envelope goes through dispatch, which queues it until the bridge is flushed
 * and then hands it to the envelope listener. Once destroyed, requests fail at once and
 * notifications are dropped with a debug log. Construction wires the bridge into the channel
 * provider as its input and then configures the engine.
 */
package app.webresource

import android.util.Log
import app.channel.AnnotationLayerChannel
import app.channel.BridgeInput
import app.channel.ChannelProvider
import app.channel.DefaultChannelProvider
import app.channel.RandomAccessDataSourceChannel
import app.channel.ReaderPublicationBridge
import app.channel.ReadingSystemEngineChannel
import app.channel.SearchChannel
import app.channel.ViewChannel
import app.channel.SyncMediaChannel
import app.channel.TtsChannel
import serialization.JsonSupport
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.exception.ApiKeyNotSetException
import com.telnetro.readingsystem.exception.BridgeDestroyedException
import app.reader.EngineConfiguration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.StringWriter
import kotlin.coroutines.CoroutineContext

internal class ReadingSystemBridge @Throws(ApiKeyNotSetException::class) constructor(
    val channels: ChannelProvider,
    var envelopeListener: ((NativeBridgeEnvelope) -> Unit)?
) : BridgeInput, CoroutineScope {
    /**
     * Coroutines launched from this scope, as by post, run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Set once by the flush action; from then on dispatch delivers directly instead of queueing.
     */
    var flushed: Boolean = false
    var destroyed: Boolean = false

    /**
     * Deferreds returned by sendRequest, keyed by the envelope id sent with them.
     */
    val pendingResponses: HashMap<Int, CompletableDeferred<NativeBridgeMessage>> = HashMap()
    val queuedEnvelopes: ArrayList<NativeBridgeEnvelope> = ArrayList()

    /**
     * Requests and notifications draw ids from this one sequence; the first envelope gets 1.
     */
    private var nextRequestId: Int = 1

    val viewChannel: ViewChannel
    val randomAccessChannel: RandomAccessDataSourceChannel
    val readingSystemEngineChannel: ReadingSystemEngineChannel
    val annotationLayerChannel: AnnotationLayerChannel
    val readerPublicationBridge: ReaderPublicationBridge
    val syncMediaChannel: SyncMediaChannel
    val ttsChannel: TtsChannel
    val searchChannel: SearchChannel

    init {
        // The provider must be a DefaultChannelProvider; any other implementation fails this cast
        // with ClassCastException.
        val registry = channels as DefaultChannelProvider
        viewChannel = registry.viewChannel
        randomAccessChannel = registry.randomAccessDataSourceChannel
        readingSystemEngineChannel = registry.readingSystemEngineChannel
        annotationLayerChannel = registry.annotationLayerChannel
        readerPublicationBridge = registry.readerPublicationChannel
        syncMediaChannel = registry.syncMediaChannel
        ttsChannel = registry.ttsChannel
        searchChannel = registry.searchChannel

        // Done before configure, so channel messages from here on, including any configure sends,
        // go through this bridge and wait in the queue while flushed is false.
        registry.setBridgeInput(this)

        readingSystemEngineChannel.configure(EngineConfiguration.create())
    }

    // Outgoing

    override fun sendRequest(request: NativeBridgeMessage, channelId: NativeBridgeChannelId): Deferred<NativeBridgeMessage> {
        // A destroyed bridge returns an already failed Deferred and does not consume an id.
        if (destroyed) {
            return CompletableDeferred<NativeBridgeMessage>().apply {
                completeExceptionally(BridgeDestroyedException())
            }
        }

        val messageId = nextRequestId++

        val envelope = NativeBridgeEnvelope(
            messageId,
            NativeEnvelopeType.REQUEST,
            request,
            channelId
        )

        val response = CompletableDeferred<NativeBridgeMessage>()
        // Registered before dispatch, so the entry already exists by the time the listener
        // receives the envelope.
        pendingResponses[messageId] = response

        dispatch(envelope)

        return response
    }

    override fun sendNotification(notification: NativeBridgeMessage, channelId: NativeBridgeChannelId) {
        runSafely {
            val messageId = nextRequestId++

            val envelope = NativeBridgeEnvelope(
                messageId,
                NativeEnvelopeType.NOTIFICATION,
                notification,
                channelId
            )

            dispatch(envelope)
        }
    }

    fun dispatch(envelope: NativeBridgeEnvelope) {
        if (flushed) {
            envelopeListener?.invoke(envelope)
        } else {
            queuedEnvelopes.add(envelope)
        }
    }

    /**
     * Runs action on the bridge's (main) dispatcher, after the work already queued there.
     */
    fun post(action: () -> Unit) {
        launch { action() }
    }

    /**
     * While destroyed, also clears pending responses and skips the closure; the warning is logged
     * only in debug mode.
     */
    private fun runSafely(closure: () -> Unit) {
        if (destroyed) {
            pendingResponses.clear()

            val warningNotification = ConsoleNotification(
                ConsoleNotificationLogType.WARN,
                "Bridge was destroyed, create new instance of TelnetroReadingSystemView in order to use the reader!",
            )

            if (TelnetroReaderFramework.debugEnabled) {
                val writer = StringWriter()
                val generator = JsonSupport.factory.createGenerator(writer)

                generator.writeStartObject()
                warningNotification.serialize(generator)
                // Closing the generator flushes its output into the writer before it is read.
                generator.close()

                Log.d("TelnetroWebViewConsole", writer.toString())
            }

        } else {
            closure()
        }
    }
}
