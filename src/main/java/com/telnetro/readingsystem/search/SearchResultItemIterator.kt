package com.telnetro.readingsystem.search

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.SearchResultItem

/**
 * Used to iterate items in a search result.
 */
interface SearchResultItemIterator {

    /**
     * Returns the next item in the search result; a failure comes back as [TelnetroResult.Error].
     */
    suspend fun next(): TelnetroResult<SearchResultItem>

    /**
     * Returns the `numberOfItems` items in the search result, from the current iterator position.
     *
     * If there are not enough items remaining in the search result to fill `numberOfItems`, the list will be
     * filled up with all remaining items in the search result.
     */
    suspend fun take(numberOfItems: Int): TelnetroResult<List<SearchResultItem>>

    /**
     * Returns all items that are remaining in the search result.
     */
    suspend fun takeRemaining(): TelnetroResult<List<SearchResultItem>>

}
