/*
 * Shuts the bridge down: later requests fail, queued envelopes and pending responses are dropped,
 * and channels are destroyed.
 */
package app.webresource

internal class DestroyAction(private val bridge: ReadingSystemBridge) : () -> Unit {
    override fun invoke() {
        bridge.destroyed = true
        bridge.queuedEnvelopes.clear()
        bridge.pendingResponses.clear()
        bridge.envelopeListener = null

        bridge.channels.destroy()
    }
}
