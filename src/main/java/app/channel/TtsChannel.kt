package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.readingsystem.base.TtsSynthesizer

/**
 * Holds the app's TTS synthesizers by the id the page knows them by; the page's TTS
 * notifications are handed to them, and their callbacks go back through this channel.
 */
class TtsChannel : BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.TTS

    /**
     * Keyed by the id that registerSynthesizer returned, which is the id the page uses.
     */
    val synthesizers = HashMap<Int, TtsSynthesizer>()

    private var nextSynthesizerId = 1

    /**
     * Returns the new synthesizer's id.
     */
    fun registerSynthesizer(synthesizer: TtsSynthesizer): Int {
        // Ids start at 1 and only grow, so this channel never hands out the same id twice.
        val id = nextSynthesizerId++
        synthesizers[id] = synthesizer
        return id
    }
}
