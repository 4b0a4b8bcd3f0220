package app.reader

import com.telnetro.readingsystem.base.TtsUtteranceData
import tts.TtsText

/**
 * A section of text to synthesize as part of a TTS utterance.
 *
 * @property sectionOrderInFullData Position within the full [TtsUtteranceData] text sections.
 * @property charOffset Character offset within the full text to synthesize.
 * @property text Section text to synthesize.
 * @property shouldSkip Whether this section should be skipped.
 * @property originTtsUtteranceData The parent [TtsUtteranceData] this section originates from.
 */
data class TtsUtteranceSection(
    val sectionOrderInFullData: Int,
    val charOffset: Int,
    val text: TtsText,
    val shouldSkip: Boolean,
    val originTtsUtteranceData: TtsUtteranceData,
)
