package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.SearchResultItem

/**
 * Used to iterate items in a search result.
 */
interface SearchResultItemIterator {

    /**
     * Returns the next item in the search result or null if we have reached the end of the search result.
     */
    suspend fun next(): SearchResultItem?

    /**
     * Returns the `numberOfItems` items in the search result, from the current iterator position.
     *
     * If there are not enough items remaining in the search result to fill `numberOfItems`, the array will be
     * filled up with all remaining items in the search result.
     */
    suspend fun take(numberOfItems: Int): Array<SearchResultItem>?

    /**
     * Returns all items that are remaining in the search result.
     */
    suspend fun takeRemaining(): Array<SearchResultItem>?

}
