package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.SearchResultItem

/**
 * Shows the hits of a search query in a reader view, as annotations in the annotation layer it
 * was created with.
 */
interface ReaderViewSearchAgent {
    /**
     * The query whose hits are shown; null shows none.
     */
    fun setSearchQuery(query: ReaderDocumentSearchQuery?)

    /**
     * The search result item that an annotation of this agent shows, or null.
     */
    fun getSearchResultItemByAnnotation(annotation: ReaderViewAnnotation): SearchResultItem?

    /**
     * Sets the annotation options of the given items' annotations, also of those created later.
     */
    fun setSearchResultItemAnnotationOptions(searchResultItems: List<SearchResultItem>, options: ReaderViewAnnotationOptions)

    /**
     * Removes the options that setSearchResultItemAnnotationOptions set.
     */
    fun clearAllSearchResultItemAnnotationOptions()
}
