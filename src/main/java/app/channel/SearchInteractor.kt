package app.channel

import com.telnetro.readingsystem.base.SearchResultItem

/**
 * Replaces and removes a search agent's annotations in one reader document (SearchManager).
 */
interface SearchInteractor {
    /**
     * The agent, publication and reader document index together pick which annotations items
     * replace.
     */
    fun replaceAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int, items: List<SearchResultItem>)

    fun removeAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int)
}
