package com.telnetro.readingsystem.base

import android.speech.tts.TextToSpeech
import tts.TtsText

/**
 * Lets the app adjust a TelnetroTtsSynthesizer: skip utterances, and configure the TextToSpeech
 * engine before each text is spoken.
 */
interface TelnetroTtsSynthesizerConfigurationListener {
    /**
     * True to skip the utterance: it is then reported as spoken without being spoken.
     */
    fun onShouldSkipUtterance(utteranceData: TtsUtteranceData): Boolean

    /**
     * Called right before text, a part of utteranceData's text, is spoken by textToSpeech.
     */
    fun onBeforeSpeak(textToSpeech: TextToSpeech, text: TtsText, utteranceData: TtsUtteranceData)
}
