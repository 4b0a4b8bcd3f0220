/*
 * A sync media player that keeps its state locally and turns each command into a
 * SyncMediaOutgoingNotification sent on a channel, tagged with its own playerId. Setters and
 * commands return silently once destroyed is true; setPlaybackRange is the exception and returns
 * an error. Play and pause change local state first, then send a numbered notification, then
 * notify the registered listeners. Read-only state such as position, readiness, seeking and
 * elapsed time has internal setters and is never changed by the commands here. Seek requests only
 * send a notification; they do not move timelinePosition.
 */
package app.reader

import app.channel.SyncMediaChannel
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeData
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeOptions
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener

class DefaultSyncMediaPlayer(
    override val timeline: ReaderTimeline,
    internal val options: SyncMediaPlayerInitOptions,
    private val channel: SyncMediaChannel
) : SyncMediaPlayer {


    /**
     * Set once in init and sent with every notification so the receiver can tell players apart.
     */
    internal val playerId: Int
    /**
     * Incremented before each Play or Pause is sent, so the first toggle carries 1, the next 2,
     * and so on.
     */
    internal var notificationSequence: Int = 0
    /**
     * Incremented only when setPlaybackRange succeeds, so each accepted range gets a higher
     * version than the one before.
     */
    internal var rangeVersion: Int = 0

    /**
     * Takes the counter's current value as this player's id and moves the counter one past it, so
     * the next player built gets the following number.
     */
    init {
        val currentPlayerId = PlayerIdCounter.next()
        playerId = currentPlayerId
        PlayerIdCounter.setNext(currentPlayerId + 1)
    }

    override var approximateElapsedTime: Int = 0
        internal set

    override var destroyed: Boolean = false
        internal set

    /**
     * Starts with default options. The setter stores and sends even null or unchanged values;
     * after destroy, assignments are dropped.
     */
    override var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions? =
        SyncMediaManagedReaderViewSynchronizationOptions()
        set(value) {
            if (destroyed) {
                return
            }
            field = value
            channel.send(
                SyncMediaOutgoingNotification.SetManagedReaderViewSynchronizationOptions(
                    playerId,
                    value
                )
            )
        }


    override var muted: Boolean = false
        set(value) {
            if (destroyed) {
                return
            }
            field = value
            channel.send(SyncMediaOutgoingNotification.SetMuted(playerId, value))
        }

    override var paused: Boolean = true
        internal set

    /**
     * Clamped to the range 0.25..5.0 before it is stored and sent. For example, 0.1 becomes 0.25,
     * 7.0 becomes 5.0 and 1.5 stays 1.5.
     */
    override var playbackRate: Double = 1.0
        set(value) {
            if (destroyed) {
                return
            }
            val clampedLowerField = if (value < 0.25) 0.25 else value
            val clampedRate = if (clampedLowerField > 5.0) 5.0 else clampedLowerField
            field = clampedRate
            channel.send(SyncMediaOutgoingNotification.SetPlaybackRate(playerId, clampedRate))
        }

    override var playbackRange: SyncMediaPlaybackRangeData? = null
        internal set

    override var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior =
        SyncMediaReaderViewSynchronizationWaitBehavior.WAIT_OUTSIDE_ADJACENT
        set(value) {
            if (destroyed) {
                return
            }
            field = value
            channel.send(
                SyncMediaOutgoingNotification.SetReaderViewSynchronizationWaitBehavior(
                    playerId,
                    value
                )
            )
        }

    /**
     * True when segmentIndex equals the number of segments, one past the last valid index. For
     * example, with 3 segments this holds at index 3.
     */
    override val atEnd: Boolean
        get() = timelinePosition.segmentIndex == timeline.segments.size

    /**
     * True only at segment 0 with an offset of 0 ms. Position (0, 10) or (1, 0) is not the start.
     */
    override val atStart: Boolean
        get() {
            val segmentIndex = timelinePosition.segmentIndex
            return if (segmentIndex != 0) {
                false
            } else {
                timelinePosition.offsetWithinSegmentMs == 0
            }
        }

    override var ready = false
        internal set

    /**
     * Both must hold: a player that is unpaused but not yet ready reports false.
     */
    override val playing: Boolean
        get() = !paused && ready

    override var seeking: Boolean = false
        internal set

    override var timelinePosition: SyncMediaTimelinePositionData = SyncMediaTimelinePositionData(0, 0)
        internal set

    /**
     * Clamped to 0.0..1.0. For example, -0.5 becomes 0.0 and 1.5 becomes 1.0. The clamped value is
     * the one sent.
     */
    override var volume: Double = 1.0
        set(value) {
            if (destroyed) {
                return
            }
            val clampedLowerField = if (value < 0.0) 0.0 else value
            val clampedVolume = if (clampedLowerField > 1.0) 1.0 else clampedLowerField
            field = clampedVolume
            channel.send(SyncMediaOutgoingNotification.SetVolume(playerId, clampedVolume))
        }

    override var waitingForMediaObjectRenderers: Boolean = false
        internal set

    override var waitingForViewSynchronization: Boolean = false
        internal set

    /**
     * Plain lists without synchronization. pause and play iterate over playerEventListeners
     * directly.
     */
    internal val playerEventListeners = arrayListOf<OnSyncMediaPlayerEventListener>()
    internal val rangeEventListeners = arrayListOf<OnSyncMediaRangeEventListener>()

    /**
     * Adding is ignored after destroy. Adding the same listener twice means it is called twice.
     */
    override fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
        if (destroyed) {
            return
        }
        playerEventListeners.add(listener)
    }

    override fun addOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener) {
        if (destroyed) {
            return
        }
        rangeEventListeners.add(listener)
    }

    /**
     * Passes the method and the optional position and locator through unchanged. Null values are
     * forwarded as they are.
     */
    override fun attemptReaderViewSynchronization(
        method: SyncMediaReaderViewSynchronizationMethod,
        timelinePosition: SyncMediaTimelinePositionData?,
        syncMediaLocator: SimpleLocatorData?
    ) {
        if (destroyed) {
            return
        }
        channel.send(
            SyncMediaOutgoingNotification.AttemptReaderViewSynchronization(
                playerId,
                method,
                timelinePosition,
                syncMediaLocator
            )
        )
    }

    /**
     * Acts only when currently playing, so a repeated pause neither sends a notification nor calls
     * onPaused again.
     */
    override fun pause() {
        if (destroyed) {
            return
        }
        if (!paused) {
            paused = true
            notificationSequence += 1
            channel.send(SyncMediaOutgoingNotification.Pause(playerId, notificationSequence))
            for (listener in playerEventListeners) {
                listener.onPaused()
            }
        }
    }

    /**
     * Mirror of pause: acts only when paused, and listeners see onPlay after the Play notification
     * has been sent.
     */
    override fun play() {
        if (destroyed) {
            return
        }
        if (paused) {
            paused = false
            notificationSequence += 1
            channel.send(SyncMediaOutgoingNotification.Play(playerId, notificationSequence))
            for (listener in playerEventListeners) {
                listener.onPlay()
            }
        }
    }

    /**
     * Removal still works after destroy, unlike adding.
     */
    override fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
        playerEventListeners.remove(listener)
    }

    override fun removeOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener) {
        rangeEventListeners.remove(listener)
    }

    /**
     * Clears the local range and notifies, even if no range was set.
     */
    override fun removePlaybackRange() {
        if (destroyed) {
            return
        }
        playbackRange = null
        channel.send(SyncMediaOutgoingNotification.RemovePlaybackRange(playerId))
    }

    override fun seekToApproximateTimeMs(timeMs: Int) {
        if (destroyed) {
            return
        }
        channel.send(
            SyncMediaOutgoingNotification.SeekToApproximateElapsedTime(
                playerId,
                timeMs
            )
        )
    }

    /**
     * force is passed through as it is. Its meaning rests with the receiver of the notification.
     */
    override fun seekToNextSegment(force: Boolean) {
        if (destroyed) {
            return
        }
        channel.send(SyncMediaOutgoingNotification.SeekToNextSegment(playerId, force))
    }

    override fun seekToPreviousSegment(force: Boolean) {
        if (destroyed) {
            return
        }
        channel.send(SyncMediaOutgoingNotification.SeekToPreviousSegment(playerId, force))
    }

    override fun seekToTimelinePosition(position: SyncMediaTimelinePositionData) {
        if (destroyed) {
            return
        }
        channel.send(SyncMediaOutgoingNotification.SeekToTimelinePosition(playerId, position))
    }

    /**
     * Checks that the end is not before the start: segment indexes are compared first, and offsets
     * only when the indexes are equal. For example, start (2, 500) with end (2, 400) is rejected,
     * while end (3, 0) is accepted. Equal start and end pass.
     */
    override fun setPlaybackRange(
        range: SyncMediaTimelineRangeData,
        options: SyncMediaPlaybackRangeOptions
    ): TelnetroResult<SyncMediaPlaybackRangeData> {
        if (destroyed) {
            return TelnetroResult.Error(TelnetroException("The SyncMediaPlayer is destroyed"))
        }
        val end = range.end
        val start = range.start
        if (end.segmentIndex < start.segmentIndex || end.segmentIndex == start.segmentIndex && end.offsetWithinSegmentMs < start.offsetWithinSegmentMs) {
            return TelnetroResult.Error(TelnetroException("Invalid range. End position is before start position"))
        }
        rangeVersion += 1
        // The returned data carries the new version together with the options and range, and the
        // same object becomes playbackRange.
        val value = SyncMediaPlaybackRangeData(rangeVersion, options, range)
        playbackRange = value
        channel.send(SyncMediaOutgoingNotification.SetPlaybackRange(playerId, range, options))
        return TelnetroResult.Success(value)
    }
}
