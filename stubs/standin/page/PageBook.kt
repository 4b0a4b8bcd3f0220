// Stand-in for the reading engine's web page (part of it): what the page reads from a book. Not the
// engine; see ReadingEnginePage.
package standin.page

import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URI
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory

/**
 * One page of the stand-in: a spine document of an EPUB (its [href] inside the package, the text of
 * its body, the text of each element with an id) or one page of a PDF.
 */
class PageDoc(val href: String, val text: String, val textById: Map<String, String>)

/** An entry of the navigation document: [href] is the spine document it targets, without fragment. */
class NavEntry(val id: Int, val title: String, val href: String?, val parentId: Int?, val children: List<NavEntry>)

/** One `par` of a media overlay: the text element it shows and the audio clip it plays. */
class SmilSegment(val docIndex: Int, val fragment: String, val text: String, val audio: String, val durationMs: Int)

/**
 * A book as the stand-in page reads it: EPUB (container.xml, package document, spine, navigation
 * document with toc and landmarks, media overlays) or PDF (pages and their text, through pdfbox).
 */
class PageBook(
    val pdf: Boolean,
    val docs: List<PageDoc>,
    val toc: List<NavEntry>,
    val landmarks: List<NavEntry>,
    val segments: List<SmilSegment>,
) {
    /** The spine index of the document that [href] names (fragment and base dropped), or -1. */
    fun indexOf(href: String): Int = docs.indexOfFirst { it.href == href }

    companion object {
        /** Reads the book; a book the page cannot read raises IOException with the reason. */
        @Throws(IOException::class)
        fun read(bytes: ByteArray, pdf: Boolean): PageBook = try {
            if (pdf) readPdf(bytes) else readEpub(bytes)
        } catch (e: IOException) {
            throw e
        } catch (e: Exception) {
            throw IOException(e.message ?: e.toString(), e)
        }

        private fun readPdf(bytes: ByteArray): PageBook {
            Loader.loadPDF(bytes).use { document ->
                val stripper = PDFTextStripper()
                val docs = (1..document.numberOfPages).map { n ->
                    stripper.startPage = n
                    stripper.endPage = n
                    PageDoc("page-$n", normalize(stripper.getText(document)), emptyMap())
                }
                return PageBook(true, docs, emptyList(), emptyList(), emptyList())
            }
        }

        private fun readEpub(bytes: ByteArray): PageBook {
            val entries = HashMap<String, ByteArray>()
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (!entry.isDirectory) entries[entry.name] = zip.readBytes()
                }
            }
            return readEpub { entries[it] }
        }

        /** Reads an EPUB whose files [entries] gives by path (null for a missing file). */
        @Throws(IOException::class)
        fun readEpub(entries: (String) -> ByteArray?): PageBook = try {
            readEpubFiles(entries)
        } catch (e: IOException) {
            throw e
        } catch (e: Exception) {
            throw IOException(e.message ?: e.toString(), e)
        }

        private fun readEpubFiles(entries: (String) -> ByteArray?): PageBook {
            val container = entries("META-INF/container.xml") ?: throw IOException("Not an EPUB: META-INF/container.xml is missing")
            val opfPath = elements(xml(container), "rootfile").firstOrNull()?.getAttribute("full-path")
                ?: throw IOException("Not an EPUB: container.xml names no package document")
            val opf = xml(entries(opfPath) ?: throw IOException("Package document $opfPath is missing"))

            class Item(val href: String, val mediaType: String, val properties: String, val overlay: String?)
            val items = HashMap<String, Item>()
            for (e in elements(opf, "item")) {
                items[e.getAttribute("id")] = Item(
                    resolve(opfPath, e.getAttribute("href")), e.getAttribute("media-type"),
                    e.getAttribute("properties"), e.getAttribute("media-overlay").ifEmpty { null }
                )
            }
            val spineItems = elements(opf, "itemref").mapNotNull { items[it.getAttribute("idref")] }
            if (spineItems.isEmpty()) throw IOException("The package document has no spine")
            val docs = spineItems.map { item ->
                val doc = xml(entries(item.href) ?: throw IOException("Spine document ${item.href} is missing"))
                val body = elements(doc, "body").firstOrNull() ?: doc.documentElement
                val byId = HashMap<String, String>()
                for (e in elements(doc, "*")) {
                    val id = e.getAttribute("id")
                    if (id.isNotEmpty()) byId[id] = normalize(e.textContent)
                }
                PageDoc(item.href, normalize(body.textContent), byId)
            }
            val hrefs = docs.map { it.href }

            var nextNavId = 1
            fun navList(list: Element?, navPath: String, parentId: Int?): List<NavEntry> {
                if (list == null) return emptyList()
                return childElements(list, "li").map { li ->
                    val id = nextNavId++
                    val a = childElements(li, "a").firstOrNull() ?: childElements(li, "span").firstOrNull()
                    val target = a?.getAttribute("href")?.takeIf { it.isNotEmpty() }?.let { resolve(navPath, it.substringBefore('#')) }
                    NavEntry(id, normalize(a?.textContent ?: ""), target?.takeIf { it in hrefs }, parentId,
                        navList(childElements(li, "ol").firstOrNull(), navPath, id))
                }
            }
            var toc = emptyList<NavEntry>()
            var landmarks = emptyList<NavEntry>()
            items.values.firstOrNull { it.properties.split(' ').contains("nav") }?.let { navItem ->
                val nav = xml(entries(navItem.href) ?: throw IOException("Navigation document ${navItem.href} is missing"))
                for (e in elements(nav, "nav")) {
                    val type = e.getAttributeNS(EPUB_NS, "type").ifEmpty { e.getAttribute("epub:type") }
                    val list = childElements(e, "ol").firstOrNull()
                    when (type) {
                        "toc" -> toc = navList(list, navItem.href, null)
                        "landmarks" -> landmarks = navList(list, navItem.href, null)
                    }
                }
            }

            val segments = ArrayList<SmilSegment>()
            spineItems.forEachIndexed { index, item ->
                val smilPath = item.overlay?.let { items[it]?.href } ?: return@forEachIndexed
                val smil = xml(entries(smilPath) ?: throw IOException("Media overlay $smilPath is missing"))
                for (par in elements(smil, "par")) {
                    val text = childElements(par, "text").firstOrNull() ?: continue
                    val audio = childElements(par, "audio").firstOrNull() ?: continue
                    val src = text.getAttribute("src")
                    val fragment = src.substringAfter('#', "")
                    val docIndex = hrefs.indexOf(resolve(smilPath, src.substringBefore('#'))).takeIf { it >= 0 } ?: index
                    val begin = clock(audio.getAttribute("clipBegin"))
                    val end = clock(audio.getAttribute("clipEnd"))
                    segments.add(SmilSegment(docIndex, fragment, docs[docIndex].textById[fragment] ?: "",
                        resolve(smilPath, audio.getAttribute("src")), ((end - begin) * 1000).toInt()))
                }
            }
            return PageBook(false, docs, toc, landmarks, segments)
        }

        private const val EPUB_NS = "http://www.idpf.org/2007/ops"

        private fun xml(bytes: ByteArray): Document {
            val factory = DocumentBuilderFactory.newInstance()
            factory.isNamespaceAware = true
            return factory.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
        }

        private fun elements(doc: Document, localName: String): List<Element> {
            val list = doc.getElementsByTagNameNS("*", localName)
            return (0 until list.length).map { list.item(it) as Element }
        }

        private fun childElements(parent: Element, localName: String): List<Element> {
            val nodes = parent.childNodes
            return (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }
                .filter { (it.localName ?: it.nodeName) == localName }
        }

        /** [href] relative to the file at [base], both paths inside the package. */
        private fun resolve(base: String, href: String): String =
            URI("file:///$base").resolve(href).path.removePrefix("/")

        /** A SMIL clock value (`12.5s`, `500ms`, `0:00:02.5`) in seconds. */
        private fun clock(value: String): Double = when {
            value.isEmpty() -> 0.0
            value.endsWith("ms") -> value.removeSuffix("ms").toDouble() / 1000
            value.endsWith("s") -> value.removeSuffix("s").toDouble()
            value.contains(':') -> value.split(':').fold(0.0) { acc, part -> acc * 60 + part.toDouble() }
            else -> value.toDouble()
        }

        private fun normalize(text: String): String = text.replace(Regex("\\s+"), " ").trim()
    }
}
