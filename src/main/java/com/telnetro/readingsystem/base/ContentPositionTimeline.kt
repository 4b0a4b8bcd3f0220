package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Operations come in callback and suspend TelnetroResult pairs. Integer positions and length are measured
 * in the timeline's unit.
 */
interface ContentPositionTimeline {

    val length: Int

    val readerDocuments: List<ReaderDocument>

    val serializedData: String

    val unit: ContentPositionTimelineUnit

    fun fetchLocator(timelinePosition: Int, onSuccess: (SimpleLocatorData) -> Unit, onError: (TelnetroException) -> Unit)

    suspend fun fetchLocator(timelinePosition: Int): TelnetroResult<SimpleLocatorData>

    fun fetchLocatorAsRange(
        start: Int,
        end: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * The range comes back as a locator.
     */
    suspend fun fetchLocatorAsRange(start: Int, end: Int): TelnetroResult<SimpleLocatorData>

    fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (ContentPositionTimelineRangeData) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * A failure is reported through onError or as TelnetroResult.Error.
     */
    suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<ContentPositionTimelineRangeData>

    fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (ContentPositionTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * A failure is reported as with fetchTimelineRange.
     */
    suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<ContentPositionTimelinePositionData>

    fun intersectsLocator(locator: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit)

    suspend fun intersectsLocator(locator: SimpleLocatorData): TelnetroResult<Boolean>
}
