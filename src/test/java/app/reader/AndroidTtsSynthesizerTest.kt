/*
 * Drives the synthesizer over a TextToSpeech subclass that records each speak call with its
 * utterance id. The test then feeds word ranges back through onRangeStart and checks which offsets
 * reach the boundary callback. Both tests add an utterance, play ranges, and then read the spoken
 * text and the recorded offsets.
 */
package app.reader

import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.telnetro.readingsystem.base.TelnetroTtsSynthesizer
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks
import com.telnetro.readingsystem.base.TtsUtteranceData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tts.TtsText

/** The synthesizer over a TextToSpeech that records what it is asked to speak, with the engine's word ranges played by the test. */
@RunWith(RobolectricTestRunner::class)
class AndroidTtsSynthesizerTest {
    /**
     * Each speak call is stored as (text, utterance id). wordStartsAt replays ranges against the
     * id of the last entry, so ranges always refer to the chunk spoken most recently.
     */
    private val spoken = mutableListOf<Pair<String, String>>()
    /**
     * This holds the charOffset of every boundary callback. The assertions compare these offsets
     * with positions in the whole utterance text, not in the chunk.
     */
    private val boundaries = mutableListOf<Int>()

    private val synthesizer = TelnetroTtsSynthesizer(object : TextToSpeech(RuntimeEnvironment.getApplication(), null) {
        override fun speak(text: CharSequence, queueMode: Int, params: Bundle?, utteranceId: String?): Int {
            spoken += text.toString() to utteranceId!!
            return SUCCESS
        }
    }).apply {
        init(object : TtsSynthesizerCallbacks {
            override fun onUtteranceBoundary(utteranceId: Int, charOffset: Int, charLength: Int?) { boundaries += charOffset }
            override fun onUtteranceEnd(utteranceId: Int) {}
            override fun onUtteranceError(utteranceId: Int, errorMessage: String) {}
            override fun onUtterancePaused(utteranceId: Int) {}
        })
        // play is called before any utterance exists, so in both tests addUtterance leads straight
        // to a speak call with no further play.
        play()
    }

    private fun wordStartsAt(vararg starts: Int) {
        // Each start becomes the one-character range [start, start + 1) relative to the last
        // chunk. Idling the main looper lets anything the synthesizer posted there run before the
        // assertions.
        starts.forEach { synthesizer.onRangeStart(spoken.last().second, it, it + 1, 0) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun resumingAfterSeveralWordsSpeaksOnFromTheLastWord() {
        synthesizer.addUtterance(TtsUtteranceData(0, 1, TtsText(emptyMap(), null, "one two three four")))
        wordStartsAt(4, 8)
        synthesizer.pause()
        synthesizer.play()
        // The last word reported began at offset 8, so resuming speaks from 8 onwards, which is
        // "three four".
        assertEquals("three four", spoken.last().first)
        wordStartsAt(6)
        // Offsets 4 and 8 were in the first chunk. Offset 6 in the resumed chunk is 8 + 6 = 14 in
        // the full text, where "four" begins.
        assertEquals(listOf(4, 8, 14), boundaries)
    }

    @Test
    fun aWordPastTheFirstChunkIsReportedAtItsPlaceInTheText() {
        val text = "x".repeat(TextToSpeech.getMaxSpeechInputLength()) + " one two"
        // The start is text.length - 3, where "two" begins, which lies past
        // getMaxSpeechInputLength. The chunk spoken is therefore only "two".
        synthesizer.addUtterance(TtsUtteranceData(text.length - 3, 2, TtsText(emptyMap(), null, text)))
        assertEquals("two", spoken.last().first)
        wordStartsAt(0)
        // Offset 0 in that chunk is reported as text.length - 3, its place in the whole text.
        assertEquals(listOf(text.length - 3), boundaries)
    }
}
