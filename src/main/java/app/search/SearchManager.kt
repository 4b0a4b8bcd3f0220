/*
 * Serves two sides: the public calls that create and destroy agents and text queries, and the
 * channel callbacks that add and remove an agent's annotations for one publication document. Each
 * agent is registered under its id in agents and announced over the channel, and callbacks for an
 * id not in agents return without effect. A document's annotations are replaced as a whole: the
 * old ones are destroyed, then new ones are made from the items' locators with whatever options
 * the agent already holds for those items.
 */
package app.search

import android.util.Log
import app.channel.SearchChannel
import app.channel.SearchInteractor
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import com.telnetro.readingsystem.search.ReaderDocumentSearchQuery
import com.telnetro.readingsystem.search.ReaderViewSearchAgent

internal class SearchManager(private val searchChannel: SearchChannel) : ReaderDocumentSearch,
    SearchInteractor {
    /**
     * Agent id to agent, filled in createReaderViewSearchAgent and emptied in
     * destroyReaderViewSearchAgent; every callback finds its agent here.
     */
    private val agents = mutableMapOf<Int, SearchAgent>()

    /**
     * Drops each annotation from annotationItems and destroys it in the layer, then forgets the
     * whole group; a second call for the same document finds no group and changes nothing.
     */
    override fun removeAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int) {
        val agent = agents[agentId] ?: return
        // Same key replaceAnnotations stores under, e.g. ItemRangeKey(2, 5) for reader document 5
        // of publication 2.
        val key = ItemRangeKey(publicationId, readerDocumentIndex)
        val annotations = agent.itemAnnotations[key]
        annotations?.values?.forEach { annotation ->
            agent.annotationItems.remove(annotation)
            agent.annotationLayer.destroyAnnotation(annotation)
        }
        agent.itemAnnotations.remove(key)
    }

    override fun replaceAnnotations(
        agentId: Int,
        publicationId: Int,
        readerDocumentIndex: Int,
        items: List<SearchResultItem>
    ) {
        val agent = agents[agentId] ?: return
        try {
            // The document's earlier annotations go first, so that they do not stay in the layer.
            removeAnnotations(agentId, publicationId, readerDocumentIndex)
            val annotations: MutableMap<SearchResultItem, ReaderViewAnnotation> = mutableMapOf()
            // Stored under the same publication and document before any is created, so a later
            // removeAnnotations call for that document removes exactly these annotations, even
            // those created before a failure.
            agent.itemAnnotations[ItemRangeKey(publicationId, readerDocumentIndex)] = annotations
            // An empty items list leaves an empty group under the key, so the document shows no
            // annotations.
            items.forEach { item ->
                val annotation = agent.annotationLayer.createAnnotation(item.locator)
                // Null when no options were set for this item, so the annotation uses no options
                // of its own.
                annotation.options = agent.itemOptions[item]
                agent.annotationItems[annotation] = item
                annotations[item] = annotation
            }
        } catch (exception: ViewAnnotationLayerDestroyedException) {
            // Logs only when the configured level comes at or before ERROR in WebViewLogLevel's
            // declaration order.
            if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                Log.e("TelnetroReaderFramework", "Cannot use a destroyed annotation layer with a search agent")
            }
        } catch (exception: Exception) {
            // Do nothing.
        }
    }

    override fun createReaderViewSearchAgent(annotationLayer: ReaderViewAnnotationLayer): ReaderViewSearchAgent {
        val agent = SearchAgent(searchChannel, annotationLayer)
        // Registered before CreateAgent is sent, so the agent can be found by its id by the time
        // the other side knows of it.
        agents[agent.id] = agent
        searchChannel.send(SearchOutgoingNotification.CreateAgent(agent.id))
        return agent
    }

    override fun createTextQuery(
        queryString: String,
        options: TextSearchQueryOptions
    ): ReaderDocumentSearchQuery {
        // The query object keeps only its id; the string and options travel in the notification,
        // tied to that id.
        val query = SearchQuery(searchChannel)
        searchChannel.send(
            SearchOutgoingNotification.CreateTextQuery(
                queryId = query.id,
                queryString = queryString,
                options = options
            )
        )
        return query
    }

    override fun destroyReaderViewSearchAgent(agent: ReaderViewSearchAgent) {
        // Agents not created by this manager are ignored.
        if (agent !is SearchAgent) return
        // The agent's maps are not cleared here, but once it leaves agents, every later callback
        // for its id returns early.
        agents[agent.id]?.annotationLayer?.destroyAllAnnotations()
        agents.remove(agent.id)
        searchChannel.send(SearchOutgoingNotification.DestroyAgent(agentId = agent.id))
    }
}
