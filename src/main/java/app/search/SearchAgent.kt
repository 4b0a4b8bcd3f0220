/*
 * Holds one search agent's state: the id used in its channel notifications, the annotation layer
 * it draws on, and three maps linking search result items, their annotations and their display
 * options. SearchManager fills itemAnnotations and annotationItems when results for a document
 * arrive. The option methods here style annotations that already exist and, through itemOptions,
 * those created later. setSearchQuery only forwards the query id over the channel.
 */
package app.search

import app.channel.SearchChannel
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.ReaderViewSearchAgent

internal class SearchAgent(
    private val searchChannel: SearchChannel,
    val annotationLayer: ReaderViewAnnotationLayer,
) : ReaderViewSearchAgent {
    val id: Int

    /**
     * Grouped by publication and reader document index so that a document's annotations can be
     * replaced or removed together, with one annotation per item inside each group.
     */
    val itemAnnotations =
        mutableMapOf<ItemRangeKey, MutableMap<SearchResultItem, ReaderViewAnnotation>>()
    /**
     * Reverse of itemAnnotations, answering getSearchResultItemByAnnotation; SearchManager adds
     * and removes entries in step with itemAnnotations.
     */
    val annotationItems = mutableMapOf<ReaderViewAnnotation, SearchResultItem>()
    /**
     * Options remembered per item, so annotations created later by
     * SearchManager.replaceAnnotations start with them.
     */
    val itemOptions = mutableMapOf<SearchResultItem, ReaderViewAnnotationOptions>()

    init {
        // Reads the counter and advances it by one, so the next agent built gets the following id.
        val nextId = AgentIdCounter.nextId()
        AgentIdCounter.setNextId(nextId + 1)
        id = nextId
    }

    override fun clearAllSearchResultItemAnnotationOptions() {
        val items = itemOptions.keys

        // Only annotations whose items have stored options are reset to null; the others are left
        // as they are.
        itemAnnotations.values.forEach { rangeAnnotations ->
            val annotations = rangeAnnotations.filter { items.contains(it.key) }.values

            annotations.forEach { annotation ->
                annotation.options = null
            }
        }

        // Cleared after the loop because items is a live view of these keys, so clearing first
        // would leave nothing to match.
        itemOptions.clear()
    }

    override fun getSearchResultItemByAnnotation(annotation: ReaderViewAnnotation): SearchResultItem? {
        return annotationItems[annotation]
    }

    override fun setSearchQuery(query: ReaderDocumentSearchQuery?) {
        // A null query, or one not created as a SearchQuery, sends a null queryId.
        val queryId = (query as? SearchQuery)?.id

        searchChannel.send(
            SearchOutgoingNotification.AgentSetQuery(
                agentId = id,
                queryId = queryId,
            )
        )
    }

    override fun setSearchResultItemAnnotationOptions(
        searchResultItems: List<SearchResultItem>,
        options: ReaderViewAnnotationOptions
    ) {
        // Stored first so items without annotations yet still get these options when their
        // annotations are created.
        searchResultItems.forEach { item ->
            itemOptions[item] = options
        }

        // Only annotations for the listed items change; all other annotations keep their current
        // options.
        itemAnnotations.values.forEach { rangeAnnotations ->
            val annotations =
                rangeAnnotations.filter { searchResultItems.contains(it.key) }.values
            annotations.forEach {
                it.options = options
            }
        }
    }
}
