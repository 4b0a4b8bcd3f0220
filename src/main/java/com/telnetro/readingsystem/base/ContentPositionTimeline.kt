package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/**
 * Operations come in callback and suspend Result pairs. Integer positions and length are measured
 * in the timeline's unit.
 */
interface ContentPositionTimeline {

    val length: Int

    val readerDocuments: List<ReaderDocument>

    val serializedData: String

    val unit: ContentPositionTimelineUnit

    fun fetchLocator(timelinePosition: Int, onSuccess: (SimpleLocatorData) -> Unit, onError: (Error) -> Unit)

    suspend fun fetchLocator(timelinePosition: Int): Result<SimpleLocatorData>

    fun fetchLocatorAsRange(
        start: Int,
        end: Int,
        onSuccess: (ContentRangeLike) -> Unit,
        onError: (Error) -> Unit,
    )

    /**
     * This range result is non-null, unlike fetchTimelineRange.
     */
    suspend fun fetchLocatorAsRange(start: Int, end: Int): Result<ContentRangeLike>

    fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (ContentPositionTimelineRangeData?) -> Unit,
        onError: (Error) -> Unit,
    )

    /**
     * Null is a successful result, distinct from a failure reported through onError or Result.
     */
    suspend fun fetchTimelineRange(locator: SimpleLocatorData): Result<ContentPositionTimelineRangeData?>

    fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (ContentPositionTimelinePositionData?) -> Unit,
        onError: (Error) -> Unit,
    )

    /**
     * Null is a successful result, as with fetchTimelineRange.
     */
    suspend fun fetchTimelinePosition(locator: SimpleLocatorData): Result<ContentPositionTimelinePositionData?>

    fun intersectsLocator(locator: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (Error) -> Unit)

    suspend fun intersectsLocator(locator: SimpleLocatorData): Result<Boolean>
}
