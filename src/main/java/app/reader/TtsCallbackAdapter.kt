/*
 * Turns each synthesizer event into the matching outgoing notification, tagged with the timelineId
 * given at construction, and sends it through the TTS channel straight away. The adapter keeps no
 * state besides that id and the channel, and it adds no checks of its own.
 */
package app.reader

import app.channel.TtsChannel
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks

/**
 * Forwards [TtsSynthesizerCallbacks] events as [TtsOutgoingNotification]s through a [TtsChannel].
 */
class TtsCallbackAdapter(private val timelineId: Int, private val ttsChannel: TtsChannel) : TtsSynthesizerCallbacks {
    /**
     * A null charLength is forwarded as null.
     */
    override fun onUtteranceBoundary(utteranceId: Int, charOffset: Int, charLength: Int?) {
        ttsChannel.send(TtsOutgoingNotification.OnUtteranceBoundary(timelineId, utteranceId, charOffset, charLength))
    }

    override fun onUtteranceEnd(utteranceId: Int) {
        ttsChannel.send(TtsOutgoingNotification.OnUtteranceEnd(timelineId, utteranceId))
    }

    override fun onUtteranceError(utteranceId: Int, errorMessage: String) {
        ttsChannel.send(TtsOutgoingNotification.OnUtteranceError(timelineId, utteranceId, errorMessage))
    }

    override fun onUtterancePaused(utteranceId: Int) {
        ttsChannel.send(TtsOutgoingNotification.OnUtterancePaused(timelineId, utteranceId))
    }
}
