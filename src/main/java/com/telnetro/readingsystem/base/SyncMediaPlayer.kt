package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener

/**
 * SyncMediaPlayer is responsible for managing playback of synchronized media (such as audiobooks and
 * content block text-to-speech), and to communicate this playback to the [ReaderView] so that users may
 * follow along the media in the text.
 */
public interface SyncMediaPlayer {
  /**
   * `true` if there currently is media playing. `false` otherwise.
   */
  public val playing: Boolean

  /**
   * `true` if the media player currently is paused. `false` otherwise.
   */
  public val paused: Boolean

  /**
   * `true` if the media is currently muted. `false` otherwise.
   */
  public var muted: Boolean

  /**
   * The current volume of the player.
   */
  public var volume: Double

  /**
   * The current playback rate for the media.
   */
  public var playbackRate: Double

  /**
   * `true` if the [SyncMediaPlayer] is waiting for reader view synchronization. `false` otherwise.
   */
  public val waitingForViewSynchronization: Boolean

  /**
   * `true` if the [SyncMediaPlayer] is currently waiting for media object renderers. `false` otherwise.
   */
  public val waitingForMediaObjectRenderers: Boolean

  /**
   * `true` if the [SyncMediaPlayer] is ready to play back media. `false` otherwise.
   */
  public val ready: Boolean

  /**
   * `true` if the player is at the start of its [SyncMediaTimeline]. `false` otherwise.
   */
  public val atStart: Boolean

  /**
   * `true` if the player has reached the end of its [SyncMediaTimeline]. `false` otherwise.
   */
  public val atEnd: Boolean

  /**
   * `true` if there is an ongoing seek operation. `false` otherwise.
   */
  public val seeking: Boolean

  /**
   * The approximate elapsed playback time of the currently active [SyncMediaTimeline] in milliseconds.
   */
  public val approximateElapsedTime: Int

  /**
   * The current position in the current [SyncMediaTimeline].
   */
  public val timelinePosition: SyncMediaTimelinePositionData

  /**
   * The selected [SyncMediaTimeline], or `null` if none is set.
   */
  public val timeline: SyncMediaTimeline?

  /**
   * `true` if [SyncMediaPlayer] has been destroyed, and should no longer be used.
   */
  public val destroyed: Boolean

  /**
   * The current playback range, or `null` if none is set. See [SyncMediaPlaybackRangeData] for more information.
   */
  public val playbackRange: SyncMediaPlaybackRangeData?

  /**
   * Add a [OnSyncMediaPlayerEventListener] event listener handler.
   */
  public fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

  /**
   * Remove a [OnSyncMediaPlayerEventListener] event listener handler.
   */
  public fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

  /**
   * Add a [OnSyncMediaRangeEventListener] event listener handler.
   */
  public fun addOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener)

  /**
   * Remove a [OnSyncMediaRangeEventListener] event listener handler.
   */
  public fun removeOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener)

  /**
   * Call this method to start, or resume playback.
   */
  public fun play()

  /**
   * Call this method to pause playback.
   */
  public fun pause()

  /**
   * Seek to the provided approximate timeline time in milliseconds.
   */
  public fun seekToApproximateTimeMs(timeMs: Int)

  /**
   * Seek to the provided [SyncMediaTimelinePositionData].
   */
  public fun seekToTimelinePosition(position: SyncMediaTimelinePositionData)

  /**
   * Seek to the next segment in the timeline.
   */
  public fun seekToNextSegment(ignoreRange: Boolean = false)

  /**
   * Seek to the previous segment in the timeline.
   */
  public fun seekToPreviousSegment(ignoreRange: Boolean = false)

  /**
   * Set the time range that [SyncMediaPlayer] should be allowed to play. See [SyncMediaPlaybackRangeData] for more
   * details.
   *
   * @param range The range where playback should be allowed.
   */
  public fun setPlaybackRange(range: SyncMediaTimelineRangeData, options: SyncMediaPlaybackRangeOptions = SyncMediaPlaybackRangeOptions()): TelnetroResult<SyncMediaPlaybackRangeData>

  /**
   * Remove the current playback range from the timeline.
   */
  public fun removePlaybackRange()

  /**
   * Options for the reader view synchronization that [SyncMediaPlayer] manages during playback.
   */
  public var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions?

  /**
   * Manually trigger a reader view synchronization attempt.
   */
  public fun attemptReaderViewSynchronization(
    method: SyncMediaReaderViewSynchronizationMethod,
    data: SyncMediaTimelinePositionData? = null,
    locator: SimpleLocatorData? = null,
  )

  /**
   * How the [SyncMediaPlayer] waits on reader view synchronization.
   */
  public var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior
}
