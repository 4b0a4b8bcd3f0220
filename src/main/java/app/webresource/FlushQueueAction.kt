/*
 * Delivers the envelopes queued before flushing to the listener in their order, once; later calls
 * do nothing.
 */
package app.webresource

internal class FlushQueueAction(private val bridge: ReadingSystemBridge) : () -> Unit {
    override fun invoke() {
        if (!bridge.flushed) {
            bridge.flushed = true
            for (envelope in bridge.queuedEnvelopes) {
                bridge.dispatch(envelope)
            }
            bridge.queuedEnvelopes.clear()
        }
    }
}
