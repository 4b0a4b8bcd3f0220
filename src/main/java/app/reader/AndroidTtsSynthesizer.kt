package app.reader

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.telnetro.readingsystem.base.TelnetroTtsSynthesizerConfigurationListener
import com.telnetro.readingsystem.base.TtsSynthesizer
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks
import com.telnetro.readingsystem.base.TtsUtteranceData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tts.TtsText
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import kotlin.coroutines.CoroutineContext

abstract class AndroidTtsSynthesizer(private val textToSpeech: TextToSpeech) :
  UtteranceProgressListener(), TtsSynthesizer, CoroutineScope {

  /**
   * The android text to speech library has a limit for how long a text it can
   * process at a time.
   */
  private val maxSpeechInputLength = TextToSpeech.getMaxSpeechInputLength()
  private var callbacks: TtsSynthesizerCallbacks? = null

  /**
   * Used for keeping track if the tts is actively playing.
   * The tts may be waiting for additional utterances, but still be
   * conceptually playing.
   */
  private var playing = false

  private var currentVolume: Double = 1.0
  private var muted: Boolean = false

  /**
   * Utterances may be split into several chunks before passing it to the tts engine.
   * This queue keeps track of which chunks are in which order for playing.
   */
  private val utteranceQueue: Queue<TtsUtteranceSection> = LinkedList()

  /**
   * Returns true if the ttsSynthesizer is currently playing.
   * Returns false if stopped or paused.
   */
  private val isPlaying: Boolean
    get() = playing

  /**
   * Used for keeping track of where in an utterance to continue.
   */
  private var currentOffset = 0

  /**
   * Where the text last passed to speak begins, counted like [currentOffset].
   */
  private var speakOffset = 0

  /**
   * Used for keeping track of the utterance that the Android tts is currently working on.
   * We make a unique utterance id, so that we can provide events for the same utterance in a row.
   */
  private var activeUtteranceId: String? = null

  private var configurationListener: TelnetroTtsSynthesizerConfigurationListener? = null

  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Main

  private fun remainingText(section: TtsUtteranceSection): String {
    val text = section.text.text

    // Position in the chunk where speaking continues. The already spoken text is dropped,
    // so when resuming, any word that is half spoken will be spoken again.
    val currentSpeechOffset = currentOffset + section.charOffset

    // Check if we need to cut the text in case playback has been stopped halfway through
    return if (currentSpeechOffset > text.length) ""
    else if (currentSpeechOffset >= 0) text.removeRange(0 until currentSpeechOffset) else text
  }

  // The utterance id part of the unique id, without the appended counter
  private val activeUtteranceNumber: Int?
    get() = activeUtteranceId?.let { it.substringBeforeLast(uniqueUtteranceIdDelimiter, it) }?.toInt()

  override fun init(callbacks: TtsSynthesizerCallbacks) {
    textToSpeech.setOnUtteranceProgressListener(this)
    this.callbacks = callbacks
  }

  override fun onError(utteranceId: String?) {
    onErrorOccurred(utteranceId)
  }

  override fun onError(utteranceId: String?, errorCode: Int) {
    onErrorOccurred(utteranceId, errorCode)
  }

  override fun addUtterance(speechData: TtsUtteranceData) {
    // Checked before offering, since the queue is no longer empty afterwards.
    val wasEmpty = utteranceQueue.isEmpty()

    val shouldSkip = configurationListener?.onShouldSkipUtterance(speechData) ?: false

    splitIntoChunks(speechData, shouldSkip).forEach { section ->
      utteranceQueue.offer(section)
    }

    // If it was empty earlier, we must kick things off
    // (play-button has already been pushed). Otherwise, onDone moves on to the next chunk.
    val shouldKickOff = isPlaying && wasEmpty && utteranceQueue.size > 0
    if (shouldKickOff) {
      playNextUtterance()
    }
  }

  override fun clearAndPause() {
    playing = false
    // Clearing the id first makes callbacks from the stopped speech fail isActiveUtterance.
    setActiveUtteranceId(null)
    textToSpeech.stop()
    utteranceQueue.clear()
    currentOffset = 0
  }

  override fun destroy() {
    pause()
    textToSpeech.shutdown()
  }

  override fun onDone(utteranceId: String?) {
    // Engine callbacks arrive on another thread; state changes run in this scope instead.
    launch {
      // Callbacks for a stopped or replaced utterance carry an older id and are ignored.
      if (isActiveUtterance(utteranceId)) {
        // Read before clearing the active id, because the number is parsed from that id.
        val activeUtteranceNumber = activeUtteranceNumber!!
        setActiveUtteranceId(null)

        // Remove current chunk that we're finished reading from the queue
        utteranceQueue.poll()

        val nextUtteranceData = utteranceQueue.peek()?.originTtsUtteranceData
        // Chunks of one utterance share the origin id, so a matching next chunk means the
        // utterance is not finished yet.
        val utteranceMatchesNext = nextUtteranceData?.id == activeUtteranceNumber

        // When there are more chunks remaining, do NOT onUtteranceEnd the full Utterance
        if (!utteranceMatchesNext) {
          callbacks?.onUtteranceEnd(activeUtteranceNumber)
        }

        // Reset offset since a new chunk is read next
        currentOffset = 0

        playNextUtterance()
      }
    }
  }

  override fun onRangeStart(
    utteranceId: String?,
    start: Int,
    end: Int,
    frame: Int
  ) {
    super.onRangeStart(utteranceId, start, end, frame)
    launch {
      if (isActiveUtterance(utteranceId)) {
        val activeUtteranceNumber = activeUtteranceNumber!!
        val lengthToUtteranceBoundary = end - start

        callbacks?.onUtteranceBoundary(
          activeUtteranceNumber,
          calculateIndex(start),
          lengthToUtteranceBoundary
        )

        // Offsets reported by the engine are relative to the text passed to speak, which already
        // had the spoken part removed, so they are added to where that text begins.
        currentOffset = speakOffset + start
      }
    }
  }

  override fun onStart(utteranceId: String?) {
    launch {
    }
  }

  override fun onStop(utteranceId: String?, interrupted: Boolean) {
    launch {
      if (isActiveUtterance(utteranceId)) {
        val activeUtteranceNumber = activeUtteranceNumber!!
        // Reports the pause only once, and only when the stop came during playback.
        if (isPlaying) {
          callbacks?.onUtterancePaused(activeUtteranceNumber)
          playing = false
        }
      }
    }
  }

  override fun pause() {
    // Stopping triggers onStop, which sees playing already false and sends no pause callback.
    textToSpeech.stop()
    playing = false
  }

  override fun play() {
    playing = true
    playNextUtterance()
  }

  fun setTelnetroTtsSynthesizerConfigurationListenerInternal(configurationListener: TelnetroTtsSynthesizerConfigurationListener?) {
    this.configurationListener = configurationListener
  }

  override fun setMuted(muted: Boolean) {
    this.muted = muted
  }

  override fun setPlaybackRate(value: Double) {
    textToSpeech.setSpeechRate(value.toFloat())
  }

  override fun setVolume(value: Double) {
    // Takes effect from the next chunk spoken, since the volume is sent with each speak call.
    currentVolume = value
  }

  private fun calculateIndex(sectionOffset: Int): Int =
    utteranceQueue.peek().run {
      val sectionBaseOffset =
        this?.let { it.sectionOrderInFullData * maxSpeechInputLength + it.charOffset + speakOffset } ?: 0

      sectionBaseOffset + sectionOffset
    }

  private fun createVolumeBundle(): Bundle = Bundle().apply {
    // Muting sends volume 0 and keeps currentVolume for when unmuted.
    putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, if (muted) 0f else currentVolume.toFloat())
  }

  private fun isActiveUtterance(utteranceId: String?): Boolean = utteranceId != null && utteranceId == activeUtteranceId

  private fun notifyBeforeSpeak(section: TtsUtteranceSection, remainingText: String) {
    // Since we split the utterances into several chunks they all get the same base utterance
    // Let's create a new TtsText for this chunk, with only the text that is going to be read
    val sectionData = TtsText(
      section.text.attributes,
      section.text.language,
      remainingText
    )
    configurationListener?.onBeforeSpeak(textToSpeech, sectionData, section.originTtsUtteranceData)
    onBeforeSpeakInternal(textToSpeech, sectionData)
  }

  private fun onErrorOccurred(utteranceId: String?, errorCode: Int? = null) {
    launch {
      if (isActiveUtterance(utteranceId)) {
        val activeUtteranceNumber = activeUtteranceNumber!!
        callbacks?.onUtteranceError(activeUtteranceNumber, "Error while playing utterance id: $activeUtteranceNumber. System error code: $errorCode")
      }
    }
  }

  private fun playNextUtterance() {
    val utterance = utteranceQueue.peek() ?: return
    // A pause keeps the queue, so a later play resumes from the head chunk.
    if (!isPlaying) {
      return
    }
    if (activeUtteranceId != null) {
      // If there is already an active utterance, make sure the queue hasn't moved on to a new one
      val activeUtteranceNumber = activeUtteranceNumber!!
      if (activeUtteranceNumber != utterance.originTtsUtteranceData.id) {
        return // Wait for the queue to catch up before resuming playback
      }
    }
    speakUtterance(utterance)
  }

  private fun setActiveUtteranceId(utteranceId: String?) {
    activeUtteranceId =
      utteranceId?.let {
        "$it$uniqueUtteranceIdDelimiter${uniqueUtteranceIdIncrement++}"
      }
  }

  private fun applyLanguage(section: TtsUtteranceSection) {
    val language = section.text.language?.let(Locale::forLanguageTag) ?: Locale.getDefault()
    textToSpeech.setLanguage(language)
  }

  private fun speakUtterance(section: TtsUtteranceSection) {
    applyLanguage(section)

    // Add id for each speakUtterance so that we can count which section we're speaking
    // This is needed to ensure the correct index is used
    setActiveUtteranceId(section.originTtsUtteranceData.id.toString())

    activeUtteranceId!!.let { id ->
      speakOffset = currentOffset
      val textToRead = remainingText(section)
      if (textToRead.isEmpty() || section.shouldSkip) {
        // If there is no text remaining, we still want to call the onDone
        // to ensure queue gets kicked off again.
        onDone(id)
      } else {
        notifyBeforeSpeak(section, textToRead)
        // QUEUE_FLUSH drops anything the engine still holds; ordering is kept by this queue only.
        textToSpeech.speak(textToRead, TextToSpeech.QUEUE_FLUSH, createVolumeBundle(), id)
      }
    }
  }

  private fun splitIntoChunks(
    data: TtsUtteranceData,
    shouldSkip: Boolean
  ): List<TtsUtteranceSection> {
    val longText = data.text.text
    if (longText.isEmpty()) {
      // Data has no text, create a section with characterOffset as index
      return listOf(TtsUtteranceSection(0, data.charOffset, data.text, shouldSkip, data))
    }

    val sections = mutableListOf<TtsUtteranceSection>()
    var textRemaining: String = longText

    // Start at the chunk holding charOffset: with a limit of 4000, charOffset 9500 gives chunk 2,
    // starting 1500 characters into it.
    val section = data.charOffset / maxSpeechInputLength
    val charOffset = data.charOffset % maxSpeechInputLength
    // Dropping whole chunks keeps sectionOrderInFullData equal to the chunk's position in the full
    // text, which calculateIndex relies on.
    textRemaining = textRemaining.drop(section * maxSpeechInputLength)

    var sectionNumber = section
    while (textRemaining.length > maxSpeechInputLength) {
      // Only the first produced chunk starts mid-text; later chunks start at their beginning.
      val startOffset = if (sectionNumber == section) charOffset else 0
      val text = textRemaining.take(maxSpeechInputLength)
      // For each chunk of text, make a new TtsText with that text
      val sectionData = data.text.copy(text = text)
      sections.add(TtsUtteranceSection(sectionNumber, startOffset, sectionData, shouldSkip, data))
      textRemaining = textRemaining.drop(maxSpeechInputLength)
      sectionNumber += 1
    }

    if (textRemaining.isNotEmpty()) {
      val startOffset = if (sectionNumber == section) charOffset else 0
      // For the last chunk of text, make a new TtsText with that text
      val sectionData = data.text.copy(text = textRemaining)
      sections.add(TtsUtteranceSection(sectionNumber, startOffset, sectionData, shouldSkip, data))
    }

    return sections
  }

  companion object {
    private const val uniqueUtteranceIdDelimiter = "-"
    /**
     * Shared by all instances, so ids stay distinct across synthesizers.
     */
    private var uniqueUtteranceIdIncrement = 0
  }

  // Called with the engine and the chunk text right before each chunk is spoken.
  var onBeforeSpeakInternal: (TextToSpeech, TtsText) -> Unit = { _, _ -> }
}
