package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderDocument

/**
 * A search query created by ReaderDocumentSearch.
 */
interface ReaderDocumentSearchQuery {
    /**
     * Runs the query on the given reader documents; the iterator yields the hits in order.
     */
    fun execute(readerDocuments: List<ReaderDocument>): SearchResultItemIterator
}
