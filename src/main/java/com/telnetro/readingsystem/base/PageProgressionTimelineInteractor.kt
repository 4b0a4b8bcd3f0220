package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/**
 * This Interface describes how to interact with the data in a page progression timeline.
 */
public interface PageProgressionTimelineInteractor {
    
    /**
     * Retrieve the text document location associated with a page index.
     *
     * @param pageIndex - Index of the navigable page to resolve to a position.
     */
    public suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData?

    /**
     * Retrieve a reader document location and in document offset (content location) associated with a position in the page progression timeline.
     *
     * @param position - A position in the page progression timeline to resolve to a locator.
     */
    public suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): SimpleLocatorData?

    /**
     * Retrieve the page progression timeline position associated with a text document location and in document offset (content location).
     *
     * @param locator - Locator or partial locator to resolve to a position in the page progression timeline.
     */
    public suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): PageProgressionTimelinePositionData?
    
}
