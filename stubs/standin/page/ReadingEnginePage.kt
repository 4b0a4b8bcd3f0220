// Stand-in for the reading engine's web page, which TelnetroView loads and which is not served here.
// It speaks the project's envelope JSON ({"id", "type", "channel"?, "data": {"type", ...}}) in both
// directions, reads the book through the project's random access data source channel (an EPUB's files
// then through the app's zip resource provider URLs, as the page does), and answers only the messages
// the app's jobs send. Its licence server always refuses.
package standin.page

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipArchiveInformationParser
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import java.io.StringWriter
import java.security.MessageDigest

/**
 * The page's side of the bridge. [deliver] hands a JSON envelope to the object the app added under
 * `__telnetroAndroid`; [handle] takes each envelope the app evaluates with
 * `__telnetroHandleIncomingMessage(...)`. Everything runs on the main looper, and every answer is
 * posted, as a page answers after the call that sent the message has returned.
 *
 * A page of the view is one spine document of an EPUB or one page of a PDF. Locators are
 * `{sourceUrl, selectors}` with sourceUrl `<base><href>` (`<base>document.pdf` for a PDF, with the
 * selector `#page=N`) and, for a text range, the selector `#char=start,end`.
 */
class ReadingEnginePage(private val deliver: (String) -> Unit, private val readUrl: (String) -> ByteArray?) {
    private val mapper = ObjectMapper()
    private val main = Handler(Looper.getMainLooper())

    /** Every envelope the app sent, in order (the settings' options messages among them). */
    val received: MutableList<ObjectNode> = ArrayList()

    private var nextPageRequestId = 1
    private val pendingFetches = HashMap<Int, (ByteArray?, String?) -> Unit>()

    private class Publication(val id: Int, val book: PageBook, val base: String)
    private val publications = LinkedHashMap<Int, Publication>()
    private var nextPublicationId = 1

    /** The reader documents of the view, in order: (publication, index in spine). */
    private var documents: List<Pair<Publication, Int>> = emptyList()
    var currentPage: Int = -1
        private set

    /** Annotations per layer: annotation id to locator (the highlights the page draws). */
    val annotationLayers: MutableMap<Int, MutableMap<Int, ObjectNode>> = LinkedHashMap()
    /** The last view options, active renderer and renderers the app set. */
    var viewOptions: ObjectNode? = null
        private set
    var activeRendererId: Int? = null
        private set
    val renderers: MutableList<ObjectNode> = ArrayList()

    private val queries = HashMap<Int, String>()
    private val agentQueries = HashMap<Int, Int?>()
    private val iterators = HashMap<Int, ArrayList<ObjectNode>>()

    private class Timeline(val publication: Publication, val segments: List<SmilSegment>)
    private val timelines = HashMap<Int, Timeline>()
    class Player(val timelineId: Int) {
        var segmentIndex = 0
        var playing = false
    }
    val players: MutableMap<Int, Player> = LinkedHashMap()

    // Entry points

    /** The index page was loaded: the page's script runs and reports that the bridge is ready. */
    fun start() {
        post(envelope(0, "BRIDGE_READY", null, obj("type" to "IBridgeReadyNotification")))
    }

    /** One envelope from the app. */
    fun handle(json: String) {
        val envelope = mapper.readTree(json) as ObjectNode
        received.add(envelope)
        val id = envelope["id"].asInt()
        val data = envelope["data"] as ObjectNode
        when (envelope["type"].asText()) {
            "RESPONSE_SUCCESS", "RESPONSE_ERROR" -> pendingFetches.remove(id)?.let { callback ->
                if (envelope["type"].asText() == "RESPONSE_SUCCESS") {
                    callback(Base64.decode(data["data"].asText(), Base64.NO_WRAP), null)
                } else {
                    callback(null, data["message"]?.asText() ?: "data source fetch failed")
                }
            }
            "REQUEST" -> request(data["type"].asText(), data) { result, error ->
                if (error != null) {
                    post(envelope(id, "RESPONSE_ERROR", null, obj("type" to "INativeBridgeErrorResponse", "name" to error.first, "message" to error.second)))
                } else {
                    post(envelope(id, "RESPONSE_SUCCESS", null, result!!))
                }
            }
            "NOTIFICATION" -> notification(data["type"].asText(), data)
        }
    }

    /** A long press on the page selects the text at the current position (the active media overlay
     * segment while one plays, else the first word of the page) and reports the selection. */
    fun selectAtCurrentPosition() {
        val (publication, spineIndex) = documents.getOrNull(currentPage) ?: return
        val doc = publication.book.docs[spineIndex]
        val player = players.values.firstOrNull { it.playing }
        val segment = player?.let { timelines[it.timelineId]?.segments?.getOrNull(it.segmentIndex) }
        val text = segment?.text?.takeIf { it.isNotEmpty() } ?: doc.text.substringBefore(' ')
        val start = doc.text.indexOf(text).coerceAtLeast(0)
        val locator = locator(publication, spineIndex, start, start + text.length)
        notify("VIEW", obj("type" to "IViewSelectionChangedNotification", "selectionChangedEvent" to obj(
            "objectType" to "SELECTION_CHANGED_ENGINE_EVENT", "type" to "selectionChanged", "isRange" to true,
            "locator" to locator, "readerDocumentIndexInSpine" to spineIndex, "selectionText" to text)))
    }

    /** A tap on the page is a click with no publication resource under it. */
    fun click() = notify("VIEW", obj("type" to "IViewMouseEngineEventNotification", "mouseEngineEvent" to obj(
        "objectType" to "MOUSE_ENGINE_EVENT", "type" to "click", "mediaResource" to null)))

    // Requests

    private fun request(type: String, data: ObjectNode, answer: (ObjectNode?, Pair<String, String>?) -> Unit) {
        fun ok(result: ObjectNode) = answer(result, null)
        fun fail(name: String, message: String) = answer(null, name to message)
        when (type) {
            "IReadingSystemEngineLoadEpubRequest", "IReadingSystemEngineLoadPdfRequest" -> {
                val pdf = type == "IReadingSystemEngineLoadPdfRequest"
                fetch(data["dataSourceId"].asInt(), 0, data["dataSourceSize"].asLong()) { bytes, error ->
                    if (bytes == null) return@fetch fail("DataFetchFailureException", error ?: "no data")
                    val book = try {
                        PageBook.read(bytes, pdf)
                    } catch (e: Exception) {
                        return@fetch fail("InvalidReaderPublicationException", "The publication could not be read: ${e.message}")
                    }
                    ok(loadResponse(publication(book, sha1(bytes)), type.replace("Request", "Response")))
                }
            }
            "IResourceProviderFetchZipArchiveInformationRequest" ->
                fetch(data["dataSourceId"].asInt(), 0, data["dataSourceSize"].asLong()) { bytes, error ->
                    if (bytes == null) return@fetch fail("DataFetchFailureException", error ?: "no data")
                    val information = try {
                        ZipArchiveInformationParser.parse(object : RandomAccessDataSource {
                            override val size: Long = bytes.size.toLong()
                            override fun fetchChunk(start: Long, end: Long): ByteArray = bytes.copyOfRange(start.toInt(), end.toInt())
                        })
                    } catch (e: Exception) {
                        return@fetch fail("InvalidReaderPublicationException", "The publication could not be read: ${e.message}")
                    }
                    ok(message(ResourceProviderIncomingResponse.FetchZipArchiveInformation(information)))
                }
            "IReadingSystemEngineLoadEpubWithResourceProviderRequest" -> {
                // The page reads the book's files from the app's resource provider, over its URLs.
                val providerId = data["resourceProviderOptions"]["id"].asInt()
                val book = try {
                    PageBook.readEpub { path -> readUrl("https://appinternal.telnetro.com/resourceprovider/$providerId/$path") }
                } catch (e: Exception) {
                    return fail("InvalidReaderPublicationException", "The publication could not be read: ${e.message}")
                }
                val signature = data["ocfHashSignature"].asText() + book.docs.joinToString("") { it.href + it.text }
                ok(loadResponse(publication(book, sha1(signature.toByteArray())), "IReadingSystemEngineLoadEpubWithResourceProviderResponse")
                    .also { it.set<JsonNode>("xmlEncryptionEntries", mapper.createArrayNode()) })
            }
            "IViewGoToStartRequest" -> if (documents.isEmpty()) fail("TelnetroException", "No reader documents are set") else {
                ok(obj("type" to "IViewGotoStartResponse")); show(0)
            }
            "IViewNextRequest" -> {
                ok(obj("type" to "IViewNextResponse"))
                if (currentPage + 1 < documents.size) show(currentPage + 1)
            }
            "IViewPreviousRequest" -> {
                ok(obj("type" to "IViewPreviousResponse"))
                if (currentPage > 0) show(currentPage - 1)
            }
            "IViewGoToRequest" -> {
                val page = pageOf(data["locator"] as ObjectNode)
                if (page < 0) fail("TelnetroException", "The locator names no reader document of the view: ${data["locator"]}") else {
                    ok(obj("type" to "IViewGotoResponse")); show(page)
                }
            }
            "IViewFetchLocatorFromPageIndexRequest" -> {
                val page = data["pageIndex"].asInt()
                val (publication, spineIndex) = documents.getOrNull(page) ?: return fail("TelnetroException", "No page with index $page")
                ok(obj("type" to "IViewFetchLocatorFromPageIndexResponse", "locator" to locator(publication, spineIndex)))
            }
            "IViewFetchPositionFromLocatorRequest" -> {
                val page = pageOf(data["locator"] as ObjectNode)
                if (page < 0) fail("TelnetroException", "The locator names no reader document of the view")
                else ok(obj("type" to "IViewFetchPositionFromLocatorResponse", "position" to obj("pageIndex" to page)))
            }
            "IViewFocusOnReadingPositionRequest" -> ok(obj("type" to "IViewFocusOnReadingPositionResponse"))
            "IReaderPublicationNavigationRequest" -> {
                val publication = publications[data["publicationId"].asInt()] ?: return fail("TelnetroException", "Unknown publication")
                ok(obj("type" to "IReaderPublicationNavigationResponse", "publicationNavigation" to navigation(publication)))
            }
            "IReaderPublicationFetchNavigationItemReferencesRequest" -> {
                val publication = publications[data["publicationId"].asInt()] ?: return fail("TelnetroException", "Unknown publication")
                val spineIndex = spineIndexOf(publication, data["locator"] as ObjectNode)
                if (spineIndex < 0) return fail("TelnetroException", "The locator names no document of the publication")
                val items = mapper.createArrayNode()
                fun collect(entries: List<NavEntry>) {
                    for (entry in entries) {
                        if (entry.href != null && publication.book.indexOf(entry.href) == spineIndex) items.add(obj("navigationItemId" to entry.id))
                        collect(entry.children)
                    }
                }
                collect(publication.book.toc)
                ok(obj("type" to "IReaderPublicationFetchNavigationItemReferencesResponse", "result" to obj("itemsInRange" to items)))
            }
            "IReaderPublicationCreateEpubSyncMediaTimelineRequest" -> {
                val publication = publications[data["publicationId"].asInt()] ?: return fail("TelnetroException", "Unknown publication")
                val wanted = data["readerDocumentIndexes"]?.map { it.asInt() }?.toSet()
                val segments = publication.book.segments.filter { wanted == null || wanted.isEmpty() || it.docIndex in wanted }
                timelines[data["syncMediaTimelineId"].asInt()] = Timeline(publication, segments)
                val media = mapper.createArrayNode()
                segments.map { it.audio }.distinct().forEach { _ -> media.add(obj()) }
                ok(obj("type" to "IReaderPublicationCreateEpubSyncMediaTimelineResponse", "syncMediaTimelineData" to obj(
                    "approximateDurationMs" to segments.sumOf { it.durationMs },
                    "mediaObjects" to media,
                    "readerPublicationDefaultLocatorUrl" to publication.base,
                    "segments" to array(segments.map { obj("approximateDurationMs" to it.durationMs, "durationType" to "FIXED") }),
                    "syncMediaFormat" to "EPUB_MEDIA_OVERLAY")))
            }
            "ISearchIteratorTakeRemainingRequest", "ISearchIteratorTakeRequest", "ISearchIteratorNextRequest" -> {
                val items = iterators[data["iteratorId"].asInt()] ?: return fail("TelnetroException", "Unknown search iterator")
                when (type) {
                    "ISearchIteratorTakeRemainingRequest" -> {
                        val all = ArrayList(items); items.clear()
                        ok(obj("type" to "ISearchIteratorTakeRemainingResponse", "items" to array(all)))
                    }
                    "ISearchIteratorTakeRequest" -> {
                        val some = items.take(data["n"].asInt()); repeat(some.size) { items.removeAt(0) }
                        ok(obj("type" to "ISearchIteratorTakeResponse", "items" to array(some)))
                    }
                    else -> ok(obj("type" to "ISearchIteratorNextResponse", "item" to items.removeFirstOrNull()))
                }
            }
            else -> fail("TelnetroException", "The stand-in page does not answer $type")
        }
    }

    // Notifications

    private fun notification(type: String, data: ObjectNode) {
        when (type) {
            "IReadingSystemEngineConfigurationNotification" -> notify("READING_SYSTEM_ENGINE", obj(
                "type" to "IReadingSystemEngineLicenseEventNotification",
                "licenseEvent" to obj("objectType" to "LICENSE_ENGINE_EVENT", "type" to "licenseReadingSessionBlocked",
                    "reason" to "The licence server refused the reading session: the licence key is not valid")))
            "IViewSetReaderDocumentsNotification" -> {
                documents = data["readerDocuments"].mapNotNull { item ->
                    val publication = publications[item["publicationIndex"].asInt()] ?: publications.values.lastOrNull()
                    publication?.let { it to item["indexInSpine"].asInt() }
                }
                currentPage = -1
            }
            "IViewClearContentSelectionNotification" -> notify("VIEW", obj("type" to "IViewSelectionChangedNotification",
                "selectionChangedEvent" to obj("objectType" to "SELECTION_CHANGED_ENGINE_EVENT", "type" to "selectionChanged",
                    "isRange" to false, "locator" to null, "readerDocumentIndexInSpine" to null, "selectionText" to null)))
            "IViewSetViewOptionsNotification" -> viewOptions = data["options"] as? ObjectNode
            "IViewSetActiveRendererNotification" -> activeRendererId = data["rendererId"]?.takeUnless { it.isNull }?.asInt()
            "IViewAddRendererNotification" -> (data["configuration"] as? ObjectNode)?.let { renderers.add(it) }
            "IViewCreateAnnotationLayerNotification" -> annotationLayers[data["layerId"].asInt()] = LinkedHashMap()
            "IViewDestroyAnnotationLayerNotification" -> annotationLayers.remove(data["layerId"].asInt())
            "IAnnotationLayerCreateViewAnnotationsNotification" -> annotationLayers[data["layerId"].asInt()]?.let { layer ->
                for (def in data["viewAnnotationDefs"]) layer[def["viewAnnotationId"].asInt()] = def["locator"] as ObjectNode
            }
            "IAnnotationLayerDestroyViewAnnotationNotification" -> annotationLayers[data["layerId"].asInt()]?.remove(data["viewAnnotationId"].asInt())
            "IAnnotationLayerDestroyAllViewAnnotationsNotification" -> annotationLayers[data["layerId"].asInt()]?.clear()
            "ISearchCreateTextQueryNotification" -> queries[data["queryId"].asInt()] = data["queryString"].asText()
            "ISearchCreateAgentNotification" -> agentQueries[data["agentId"].asInt()] = null
            "ISearchAgentSetQueryNotification" -> {
                val agentId = data["agentId"].asInt()
                val queryId = data["queryId"]?.takeUnless { it.isNull }?.asInt()
                agentQueries[agentId] = queryId
                val query = queryId?.let { queries[it] }
                for ((publication, spineIndex) in documents) {
                    val hits = if (query == null) emptyList() else hits(publication, spineIndex, query)
                    if (hits.isEmpty()) {
                        notify("READER_DOCUMENT_SEARCH", obj("type" to "ISearchAgentRemoveAnnotationsNotification",
                            "agentId" to agentId, "publicationId" to publication.id, "readerDocumentIndex" to spineIndex))
                    } else {
                        notify("READER_DOCUMENT_SEARCH", obj("type" to "ISearchAgentReplaceAnnotationsNotification",
                            "agentId" to agentId, "publicationId" to publication.id, "readerDocumentIndex" to spineIndex, "items" to array(hits)))
                    }
                }
            }
            "ISearchExecuteQueryNotification" -> {
                val query = queries[data["queryId"].asInt()] ?: ""
                val items = ArrayList<ObjectNode>()
                for (indexes in data["readerDocumentIndexes"]) {
                    val publication = publications[indexes["publicationIndex"].asInt()] ?: publications.values.lastOrNull() ?: continue
                    items.addAll(hits(publication, indexes["indexInSpine"].asInt(), query))
                }
                iterators[data["iteratorId"].asInt()] = items
            }
            "ISearchDestroyQueryNotification" -> queries.remove(data["queryId"].asInt())
            "ISearchDestroyAgentNotification" -> agentQueries.remove(data["agentId"].asInt())
            "ISearchDestroyIteratorNotification" -> iterators.remove(data["iteratorId"].asInt())
            "IReadingSystemEngineCreateSyncMediaPlayerNotification" -> {
                val playerId = data["playerId"].asInt()
                players[playerId] = Player(data["timelineId"].asInt())
                notify("SYNC_MEDIA_TIMELINE", obj("type" to "ISyncMediaReadyNotification", "playerId" to playerId))
            }
            "IReadingSystemEngineDestroySyncMediaPlayerNotification" -> players.remove(data["playerId"].asInt())
            "ISyncMediaPlayNotification", "ISyncMediaPauseNotification" -> {
                val playerId = data["playerId"].asInt()
                val player = players[playerId] ?: return
                player.playing = type == "ISyncMediaPlayNotification"
                notify("SYNC_MEDIA_TIMELINE", obj("type" to if (player.playing) "ISyncMediaPlayEventNotification" else "ISyncMediaPausedEventNotification",
                    "playerId" to playerId, "pausedStateCounter" to data["pausedStateCounter"].asInt()))
                if (player.playing) segmentActive(playerId, player)
            }
            "ISyncMediaSeekToNextSegmentNotification", "ISyncMediaSeekToPreviousSegmentNotification" -> {
                val playerId = data["playerId"].asInt()
                val player = players[playerId] ?: return
                val count = timelines[player.timelineId]?.segments?.size ?: 0
                val step = if (type == "ISyncMediaSeekToNextSegmentNotification") 1 else -1
                val target = player.segmentIndex + step
                if (target in 0 until count) {
                    player.segmentIndex = target
                    segmentActive(playerId, player)
                }
            }
            "IReadingSystemEngineUnloadPublicationNotification" -> data["publicationId"]?.asInt()?.let { publications.remove(it) }
        }
    }

    // What the page computes

    private fun show(page: Int) {
        currentPage = page
        val (publication, spineIndex) = documents[page]
        val locator = locator(publication, spineIndex)
        val visiblePage = obj("boundingClientRect" to null, "pageIndexInReflowedDocument" to 0, "pageSpreadSlot" to "CENTER",
            "rangeLocator" to locator, "readerDocumentIndexInSpine" to spineIndex, "startLocator" to locator)
        val viewData = obj(
            "activeGestureType" to null, "activeNavigationAction" to null, "activeTransform" to null,
            "allowedGestureTypes" to mapper.createArrayNode(),
            "atEnd" to (page == documents.size - 1), "atStart" to (page == 0),
            "canPerformGoTo" to true, "canPerformNext" to (page < documents.size - 1), "canPerformPrevious" to (page > 0),
            "canTransform" to false, "contentSelectionEnabled" to true, "destroyed" to false, "offscreenContentRendering" to false,
            "pageProgressionDirection" to "LTR", "readingPosition" to locator, "responsiveRendererSelectionEnabled" to false,
            "scriptedContentDocumentEventHandlersEnabled" to false, "scrollState" to null, "visibleContentRendering" to false,
            "visiblePages" to array(listOf(visiblePage)), "visibleRange" to locator)
        notify("VIEW", obj("type" to "IViewModelStateDataChangedNotification", "viewData" to viewData,
            "activeRendererId" to activeRendererId, "readingPositionChanged" to true, "activeTransformChanged" to false,
            "visiblePagesChanged" to true, "visibleRangeChanged" to true))
        val position = obj("pageIndex" to page)
        notify("VIEW", obj("type" to "IViewPageProgressionTimelineRecalculatedNotification", "pageProgressionTimeline" to obj(
            "timelineType" to "FIXED_PAGES", "totalNumberOfPages" to documents.size,
            "visibleTimelineRange" to obj("start" to position, "end" to position))))
    }

    /** The active segment of a player: the view follows it to its document. */
    private fun segmentActive(playerId: Int, player: Player) {
        val timeline = timelines[player.timelineId] ?: return
        val segment = timeline.segments.getOrNull(player.segmentIndex) ?: return
        val elapsed = timeline.segments.take(player.segmentIndex).sumOf { it.durationMs }
        val position = obj("segmentIndex" to player.segmentIndex, "offsetWithinSegmentMs" to 0)
        notify("SYNC_MEDIA_TIMELINE", obj("type" to "ISyncMediaTimelinePositionChangedNotification", "playerId" to playerId,
            "event" to obj("objectType" to "SYNC_MEDIA_ENGINE_EVENT", "type" to "syncMediaTimelinePositionChanged",
                "approximateElapsedTimeMs" to elapsed, "syncMediaTimelinePosition" to position)))
        notify("SYNC_MEDIA_TIMELINE", obj("type" to "ISyncMediaSegmentActiveNotification", "playerId" to playerId,
            "event" to obj("objectType" to "SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT", "type" to "syncMediaSegmentActive",
                "approximateElapsedTimeMs" to elapsed, "syncMediaTimelinePosition" to position)))
        val page = documents.indexOfFirst { it.first === timeline.publication && it.second == segment.docIndex }
        if (page >= 0 && page != currentPage) show(page)
    }

    /** Each occurrence of [query] (ignoring case) in a document, with the text around it. */
    private fun hits(publication: Publication, spineIndex: Int, query: String): List<ObjectNode> {
        val text = publication.book.docs.getOrNull(spineIndex)?.text ?: return emptyList()
        if (query.isBlank()) return emptyList()
        val result = ArrayList<ObjectNode>()
        var at = text.indexOf(query, ignoreCase = true)
        while (at >= 0) {
            val end = at + query.length
            result.add(obj("locator" to locator(publication, spineIndex, at, end), "matchingText" to text.substring(at, end),
                "readerDocumentIndexInSpine" to spineIndex,
                "textAfter" to text.substring(end, minOf(text.length, end + AROUND)),
                "textBefore" to text.substring(maxOf(0, at - AROUND), at)))
            at = text.indexOf(query, end, ignoreCase = true)
        }
        return result
    }

    private fun navigation(publication: Publication): ObjectNode {
        fun items(entries: List<NavEntry>): ArrayNode = array(entries.map { entry ->
            val spineIndex = entry.href?.let { publication.book.indexOf(it) } ?: -1
            obj("children" to items(entry.children), "id" to entry.id, "isTargetingReaderDocumentInSpine" to (spineIndex >= 0),
                "locator" to if (spineIndex >= 0) locator(publication, spineIndex) else null,
                "parentId" to entry.parentId, "textContent" to entry.title)
        })
        val collections = mapper.createArrayNode()
        if (publication.book.toc.isNotEmpty()) collections.add(obj("children" to items(publication.book.toc), "title" to "Contents", "type" to "TOC"))
        if (publication.book.landmarks.isNotEmpty()) collections.add(obj("children" to items(publication.book.landmarks), "title" to "Landmarks", "type" to "LANDMARKS"))
        return obj("navigationCollections" to collections)
    }

    private fun sha1(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }.take(16)

    private fun publication(book: PageBook, digest: String): Publication =
        Publication(nextPublicationId++, book, "https://appinternal.telnetro.com/publication/$digest/").also { publications[it.id] = it }

    /** A message of the project's own classes as the JSON object the page sends. */
    private fun message(message: NativeBridgeMessage): ObjectNode {
        val out = StringWriter()
        mapper.factory.createGenerator(out).use { g -> g.writeStartObject(); message.serialize(g); g.writeEndObject() }
        return mapper.readTree(out.toString()) as ObjectNode
    }

    private fun loadResponse(publication: Publication, type: String): ObjectNode {
        val book = publication.book
        val overlayDocs = book.segments.map { it.docIndex }.toSet()
        val spine = array(book.docs.indices.map { i ->
            obj("availableSyncMediaFormats" to array(if (i in overlayDocs) listOf("EPUB_MEDIA_OVERLAY") else emptyList()),
                "indexInSpine" to i, "locator" to locator(publication, i), "reflowable" to !book.pdf,
                "sourceContentDocumentIndexInSpine" to i)
        })
        val readerPublication = obj(
            "availableContentPositionTimelineUnits" to array(listOf("DOCUMENTS")),
            "availableSyncMediaFormats" to array(if (overlayDocs.isEmpty()) emptyList() else listOf("EPUB_MEDIA_OVERLAY")),
            "defaultLocatorUrl" to publication.base + (if (book.pdf) "document.pdf" else book.docs[0].href),
            "spine" to spine)
        val metadata = obj("all" to mapper.createArrayNode(), "identifierIndexes" to mapper.createArrayNode(),
            "languageIndexes" to mapper.createArrayNode(), "titleIndexes" to mapper.createArrayNode(), "uniqueIdentifier" to null)
        // PdfPublicationData and EpubPublicationData share the descriptor fields; their metadata differ.
        val layout = if (book.pdf) "PRE_PAGINATED" else "REFLOWABLE"
        val publicationData = obj("defaultLayout" to layout, "hashSignature" to publication.base, "pageProgressionDirection" to "LTR",
            "preferredFlowMode" to "PAGINATED", "preferredOrientation" to "AUTO", "preferredSyntheticSpreadBehavior" to "AUTO",
            "spine" to array(book.docs.mapIndexed { i, doc ->
                obj("contentUrl" to if (book.pdf) publication.base + "document.pdf" else publication.base + doc.href,
                    "hasRemoteResources" to false, "inLinearContent" to true,
                    "indexInSpine" to i, "layout" to layout, "mediaType" to if (book.pdf) "application/pdf" else "application/xhtml+xml",
                    "pageSpreadSlot" to "AUTO", "scripted" to false, "syntheticSpreadBehavior" to "AUTO")
            }),
            "metadata" to metadata)
        if (!book.pdf) publicationData.set<JsonNode>("coverImageUrl", mapper.nullNode())
        return obj("type" to type, "readerPublication" to readerPublication, "publication" to publicationData, "publicationId" to publication.id)
    }

    private fun locator(publication: Publication, spineIndex: Int, start: Int? = null, end: Int? = null): ObjectNode {
        val selectors = ArrayList<String>()
        val url = if (publication.book.pdf) {
            selectors.add("#page=${spineIndex + 1}"); publication.base + "document.pdf"
        } else publication.base + publication.book.docs[spineIndex].href
        if (start != null && end != null) selectors.add("#char=$start,$end")
        return obj("sourceUrl" to url, "selectors" to array(selectors))
    }

    /** The spine index a locator names in [publication], or -1. */
    private fun spineIndexOf(publication: Publication, locator: ObjectNode): Int {
        val url = locator["sourceUrl"]?.asText() ?: return -1
        if (!url.startsWith(publication.base)) return -1
        val href = url.removePrefix(publication.base).substringBefore('#')
        if (publication.book.pdf) {
            if (href != "document.pdf") return -1
            val page = locator["selectors"]?.map { it.asText() }?.firstOrNull { it.startsWith("#page=") }
                ?.removePrefix("#page=")?.toIntOrNull() ?: 1
            return (page - 1).takeIf { it in publication.book.docs.indices } ?: -1
        }
        return publication.book.indexOf(href)
    }

    /** The view's page a locator names, or -1. */
    private fun pageOf(locator: ObjectNode): Int = documents.indexOfFirst { (publication, spineIndex) ->
        spineIndexOf(publication, locator) == spineIndex
    }

    // The bridge

    private fun fetch(sourceId: Int, start: Long, end: Long, callback: (ByteArray?, String?) -> Unit) {
        val id = nextPageRequestId++
        pendingFetches[id] = callback
        post(envelope(id, "REQUEST", "RANDOM_ACCESS_DATA_SOURCE",
            obj("type" to "IRandomAccessDataSourceFetchRequest", "sourceId" to sourceId, "start" to start, "end" to end)))
    }

    private fun notify(channel: String, data: ObjectNode) {
        post(envelope(nextPageRequestId++, "NOTIFICATION", channel, data))
    }

    private fun envelope(id: Int, type: String, channel: String?, data: ObjectNode): ObjectNode =
        obj("id" to id, "type" to type, "channel" to channel, "data" to data).also { if (channel == null) it.remove("channel") }

    private fun post(envelope: ObjectNode) {
        val json = mapper.writeValueAsString(envelope)
        // What the page sends must read as the project's own message classes.
        checkNotNull(NativeBridgeEnvelope.parse(envelope)) { "No message class for $json" }
        main.post { deliver(json) }
    }

    private fun array(items: List<Any?>): ArrayNode = mapper.createArrayNode().also { array -> items.forEach { array.add(node(it)) } }

    private fun obj(vararg fields: Pair<String, Any?>): ObjectNode =
        mapper.createObjectNode().also { o -> for ((k, v) in fields) o.set<JsonNode>(k, node(v)) }

    private fun node(value: Any?): JsonNode = when (value) {
        null -> mapper.nullNode()
        is JsonNode -> value
        is String -> mapper.nodeFactory.textNode(value)
        is Boolean -> mapper.nodeFactory.booleanNode(value)
        is Int -> mapper.nodeFactory.numberNode(value)
        is Long -> mapper.nodeFactory.numberNode(value)
        is Double -> mapper.nodeFactory.numberNode(value)
        else -> throw IllegalArgumentException("Not a JSON value: $value")
    }

    companion object {
        /** Characters of text shown before and after a search hit. */
        const val AROUND = 30
    }
}
