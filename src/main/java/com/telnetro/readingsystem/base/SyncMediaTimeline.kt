package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/** Represents the sync media timeline and provides methods to get locators, timeline positions and timeline ranges. */
interface SyncMediaTimeline {
    /** The SyncMedia Format used by the publication that provided this timeline. */
    val syncMediaFormat: SyncMediaFormat
    
    /** The media objects of the timeline. */
    val mediaObjects: List<SyncMediaObjectData>
    
    /** The segments of the timeline. */
    val segments: List<SyncMediaSegmentData>
    
    /** The default locator url of the reader publication. */
    val readerPublicationDefaultLocatorUrl: String?
    
    /** The approximate duration of the Sync Media Timeline, in milliseconds. */
    val approximateDurationMs: Int

    
    /**
     * Resolves and returns the timeline position data for the provided locator.
     */
    suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelinePositionData>
    
    /**
     * Resolves and returns the timeline position data for the provided locator.
     */
    fun fetchTimelinePosition(locator: SimpleLocatorData, onSuccess: (value: SyncMediaTimelinePositionData) -> Unit, onError: (error: TelnetroException) -> Unit)
    
    /**
     * Resolves and returns the timeline range for the provided locator.
     */
    suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelineRangeData>
    
    /**
     * Resolves and returns the timeline range for the provided locator.
     */
    fun fetchTimelineRange(locator: SimpleLocatorData, onSuccess: (value: SyncMediaTimelineRangeData) -> Unit, onError: (error: TelnetroException) -> Unit)
    
    /**
     * Resolves and returns a locator for the provided timeline position data.
     */
    suspend fun fetchLocator(position: SyncMediaTimelinePositionData): TelnetroResult<SimpleLocatorData>
    
    /**
     * Resolves and returns a locator for the provided timeline position data.
     */
    fun fetchLocator(position: SyncMediaTimelinePositionData, onSuccess: (value: SimpleLocatorData) -> Unit, onError: (error: TelnetroException) -> Unit)
    
    /**
     * Returns a timeline position for the provided approximate offset, in milliseconds, from the beginning of the timeline.
     *
     * @param approximateOffsetMs The approximate offset from the beginning of the timeline, in milliseconds.
     */
    fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData
    
    /**
     * Returns the approximate offset, in milliseconds, of the provided timeline position from the beginning of the timeline.
     */
    fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int
}
