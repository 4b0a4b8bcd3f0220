/*
 * Keeps a sync media timeline's segment list and approximate duration in memory and converts
 * between timeline positions and millisecond offsets locally. Locator lookups go to the sync media
 * channel, keyed by timelineId. Each lookup has a suspend form that turns any thrown failure into
 * a TelnetroResult.Error. Each also has a callback form that hands the suspend form to
 * launchDataCallback, passing this object as the scope. That scope's context is Dispatchers.Main.
 */
package app.reader

import app.archive.launchDataCallback
import app.channel.SyncMediaChannel
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * A [SyncMediaTimeline] that delegates timeline lookups to a [SyncMediaChannel].
 */
class SyncMediaTimelineImpl(
    val timelineId: Int,
    timelineData: SyncMediaTimelineData,
    private val syncMediaChannel: SyncMediaChannel,
) : SyncMediaTimeline, CoroutineScope {

    private val _syncMediaFormat = timelineData.syncMediaFormat
    /**
     * A var so that durationMs can change it; approximateDurationMs and the past-end case of
     * getApproximateOffsetMs both read it.
     */
    private var _durationMs = timelineData.approximateDurationMs
    private var _readerPublicationDefaultLocatorUrl = timelineData.readerPublicationDefaultLocatorUrl
    private val _mediaObjects = timelineData.mediaObjects
    /**
     * Copied into a new mutable list that the segments property hands out directly, so edits made
     * through that property change the results of both offset conversions.
     */
    private var _segments = timelineData.segments.toMutableList()

    override val syncMediaFormat: SyncMediaFormat get() = _syncMediaFormat
    override val approximateDurationMs: Int get() = _durationMs
    override val readerPublicationDefaultLocatorUrl: String? get() = _readerPublicationDefaultLocatorUrl
    override val mediaObjects: List<SyncMediaObjectData> get() = _mediaObjects
    override val segments: MutableList<SyncMediaSegmentData> get() = _segments

    /**
     * The approximate duration; adjusted when the engine reports that a segment's duration changed.
     */
    var durationMs: Int by ::_durationMs

    /**
     * Sums the approximate durations of every segment before the position's segment, then adds the
     * offset inside it. Example: with segments of 1000, 2000 and 1500 ms, segmentIndex 2 and
     * offset 300 give 1000 + 2000 + 300 = 3300.
     */
    override fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int {
        val index = position.segmentIndex
        // Negative indexes clamp to 0. An index past the last segment returns the stored duration,
        // which is kept separately and may differ from the sum of segment durations.
        if (index < 0) return 0
        if (index > _segments.lastIndex) return _durationMs

        var approximateOffsetMs = 0
        for (i in 0 until index) {
            approximateOffsetMs += _segments[i].approximateDurationMs
        }
        // The offset within the segment is added as given, without checking it against that
        // segment's duration.
        approximateOffsetMs += position.offsetWithinSegmentMs
        return approximateOffsetMs
    }

    /**
     * Subtracts each segment's duration in turn until the remaining offset falls inside a segment.
     * With segments of 1000, 2000 and 1500 ms, 3300 drops to 2300 and then to 300, giving segment
     * 2 at 300 ms. An offset exactly on a boundary, such as 1000, maps to the start of the next
     * segment.
     */
    override fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData {
        // Zero and negative offsets map to segment 0 at 0 ms, even when the list is empty.
        if (approximateOffsetMs <= 0) {
            return SyncMediaTimelinePositionData(segmentIndex = 0, offsetWithinSegmentMs = 0)
        }

        var offsetMs = approximateOffsetMs
        var segmentIndex = 0
        for (segment in _segments) {
            if (offsetMs < segment.approximateDurationMs) {
                return SyncMediaTimelinePositionData(
                    segmentIndex = segmentIndex,
                    offsetWithinSegmentMs = offsetMs,
                )
            }
            offsetMs -= segment.approximateDurationMs
            segmentIndex++
        }
        // Past end — return position equal to segments.size
        return SyncMediaTimelinePositionData(segmentIndex = _segments.size, offsetWithinSegmentMs = 0)
    }

    /**
     * The context holds no Job, so coroutines started in this scope have no shared parent job that
     * could cancel them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * The onSuccess and onError callbacks are handed unchanged to launchDataCallback, together
     * with the suspend overload to run.
     */
    override fun fetchLocator(position: SyncMediaTimelinePositionData, onSuccess: (SimpleLocatorData) -> Unit, onError: (TelnetroException) -> Unit) {
        launchDataCallback(this, { fetchLocator(position) }, onSuccess, onError)
    }

    override suspend fun fetchLocator(data: SyncMediaTimelinePositionData): TelnetroResult<SimpleLocatorData> {
        // Any failure from the channel, including unchecked ones, comes back as
        // TelnetroResult.Error, so callers never get an exception from this method.
        return try {
            // timelineId tells the channel which timeline the position belongs to.
            val result = syncMediaChannel.fetchLocator(timelineId, data)
            TelnetroResult.Success(result)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun fetchTimelinePosition(locator: SimpleLocatorData, onSuccess: (SyncMediaTimelinePositionData) -> Unit, onError: (TelnetroException) -> Unit) {
        launchDataCallback(this, { fetchTimelinePosition(locator) }, onSuccess, onError)
    }

    /**
     * Follows the same pattern as fetchLocator: any Throwable from the channel becomes a
     * TelnetroResult.Error.
     */
    override suspend fun fetchTimelinePosition(data: SimpleLocatorData): TelnetroResult<SyncMediaTimelinePositionData> {
        return try {
            val result = syncMediaChannel.fetchTimelinePosition(timelineId, data)
            TelnetroResult.Success(result)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun fetchTimelineRange(locator: SimpleLocatorData, onSuccess: (SyncMediaTimelineRangeData) -> Unit, onError: (TelnetroException) -> Unit) {
        launchDataCallback(this, { fetchTimelineRange(locator) }, onSuccess, onError)
    }

    /**
     * Follows the same wrapping, so a range lookup also reports failures only through the result.
     */
    override suspend fun fetchTimelineRange(data: SimpleLocatorData): TelnetroResult<SyncMediaTimelineRangeData> {
        return try {
            val result = syncMediaChannel.fetchTimelineRange(timelineId, data)
            TelnetroResult.Success(result)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

}
