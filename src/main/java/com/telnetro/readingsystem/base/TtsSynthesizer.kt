package com.telnetro.readingsystem.base

/**
 * A speech synthesizer that speaks the utterances of a TTS Sync Media Timeline. The engine queues
 * utterances with addUtterance and controls playback; the synthesizer reports through the
 * callbacks given to init.
 */
interface TtsSynthesizer {
    /**
     * The callbacks given here receive every report on the utterances queued with addUtterance.
     */
    fun init(callbacks: TtsSynthesizerCallbacks)

    /**
     * Each utterance is reported later by its id.
     */
    fun addUtterance(speechData: TtsUtteranceData)

    /**
     * Stops speaking and drops every queued utterance.
     */
    fun clearAndPause()

    fun destroy()

    fun pause()

    fun play()

    fun setMuted(muted: Boolean)

    fun setPlaybackRate(value: Double)

    fun setVolume(value: Double)
}
