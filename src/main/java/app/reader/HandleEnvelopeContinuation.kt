package app.reader

import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import kotlinx.coroutines.CoroutineScope

// Coroutine block that hands the envelope to the view.
internal class HandleEnvelopeContinuation(
    private val handler: TelnetroView,
    private val envelope: NativeBridgeEnvelope
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; the block only forwards this envelope to the view's web
     * view.
     */
    override suspend fun invoke(
        scope: CoroutineScope
    ) {
        handler.dispatchToWebView(envelope)
    }
}
