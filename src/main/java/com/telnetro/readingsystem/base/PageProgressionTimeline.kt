package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData

/**
 * ## PageProgressionTimeline
 * 
 * This interface describes a page progression timeline.
 *
 * The page progression timeline helps you translate between page positions and locators.
 */
public interface PageProgressionTimeline {
    /**
     * The number of navigable pages this page progression timeline contains.
     */
    public val totalNumberOfPages: Int

    /**
     * The visible range of this page progression timeline.
     */
    public val visibleTimelineRange: PageProgressionTimelineRangeData

    /**
     * The type of timeline.
     */
    public val timelineType: PageProgressionTimelineType

    /**
     * Retrieve the text document location associated with a page index.
     *
     * @param pageIndex - Index of the navigable page to resolve to a position.
     */
    public suspend fun fetchLocatorFromPageIndex(pageIndex: Int): TelnetroResult<SimpleLocatorData>
    public fun fetchLocatorFromPageIndex(pageIndex: Int, onSuccess: (SimpleLocatorData) -> Unit, onFailure: (TelnetroError) -> Unit)

    /**
     * Retrieve a reader document location and in document offset (content location) associated with a position in the page progression timeline.
     *
     * @param position - A position in the page progression timeline to resolve to a locator.
     */
    public suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): TelnetroResult<SimpleLocatorData>
    public fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData, onSuccess: (SimpleLocatorData) -> Unit, onFailure: (TelnetroError) -> Unit)

    /**
     * Retrieve the page progression timeline position associated with a text document location and in document offset (content location).
     *
     * @param locator - Locator or partial locator to resolve to a position in the page progression timeline.
     */
    public suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): TelnetroResult<PageProgressionTimelinePositionData>
    public fun fetchPositionFromLocator(locator: SimpleLocatorData, onSuccess: (PageProgressionTimelinePositionData) -> Unit, onFailure: (TelnetroError) -> Unit)
}
