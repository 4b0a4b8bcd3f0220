package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.TextSearchQueryOptions

/**
 * Searches the reader documents of the reading system: creates text queries, and agents that
 * show a query's hits in a reader view.
 */
interface ReaderDocumentSearch {
    /**
     * Without options, each call gets a new default TextSearchQueryOptions, so callers may pass
     * only the query string.
     */
    fun createTextQuery(queryString: String, options: TextSearchQueryOptions = TextSearchQueryOptions()): ReaderDocumentSearchQuery

    /**
     * Creates an agent that shows search hits as annotations in annotationLayer.
     */
    fun createReaderViewSearchAgent(annotationLayer: ReaderViewAnnotationLayer): ReaderViewSearchAgent

    fun destroyReaderViewSearchAgent(agent: ReaderViewSearchAgent)
}
