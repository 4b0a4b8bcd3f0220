/*
 * Wraps an Android TextToSpeech in the base synthesizer; onBeforeSpeak delegates to the base's
 * internal property, so reading or setting one reads or sets the other.
 */
package com.telnetro.readingsystem.base

import android.speech.tts.TextToSpeech

import app.reader.AndroidTtsSynthesizer
import tts.TtsText

class TelnetroTtsSynthesizer(textToSpeech: TextToSpeech) : AndroidTtsSynthesizer(textToSpeech) {
    var onBeforeSpeak: (TextToSpeech, TtsText) -> Unit by ::onBeforeSpeakInternal

    fun setTelnetroTtsSynthesizerConfigurationListener(listener: TelnetroTtsSynthesizerConfigurationListener?) =
        super.setTelnetroTtsSynthesizerConfigurationListenerInternal(listener)
}
