/*
 * Builds the books the reader tests open and starts ReaderActivity on them. epub writes an EPUB 3
 * zip from chapters, pdf writes one pdfbox page per text, and brokenEpub writes a zip with no
 * container. open then puts the extras and runs the activity through Robolectric's setup.
 * setUpReader has to run before open: it grants INTERNET, sets the licence options once per
 * sandbox and restarts Koin with readerModule. waitFor runs the main looper until a condition
 * holds, while page and viewModelOf reach the newest engine page shadow and the activity's private
 * view model.
 */
package com.alravex.saas

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import reader.ReaderViewModel
import reader.readerModule
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.exception.ConfigAlreadyInitializedException
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.page.ReadingEnginePage
import standin.page.ShadowReadingEngineWebView
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Books the reader tests make, and ReaderActivity started on them as MainActivity starts it. */
object ReaderTestBooks {
    /**
     * Each pair is a title and its text, split into sentences on ". ". Chapters One and Two give
     * two sentences and Chapter Three gives one. "storm" appears in Chapter One and Chapter Two,
     * which is what the search test counts on.
     */
    val chapters = listOf(
        "Chapter One" to "The lighthouse keeper counted the ships. A storm came from the north.",
        "Chapter Two" to "Morning brought calm water. The keeper wrote in his log about the storm.",
        "Chapter Three" to "Years later the lighthouse was painted white again.",
    )

    /** An EPUB 3 with a navigation document (toc and landmarks), three chapters and, when
     * [mediaOverlay], a media overlay for each chapter (two segments each). */
    fun epub(file: File, mediaOverlay: Boolean = true): File {
        // LinkedHashMap keeps insertion order, so the zip entries are written in the order they
        // are added here.
        val files = LinkedHashMap<String, String>()
        files["META-INF/container.xml"] = """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>"""
        val manifest = StringBuilder("""<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>""")
        val spine = StringBuilder()
        chapters.forEachIndexed { i, (title, text) ->
            val n = i + 1
            // Splitting on ". " drops the period from every piece but the last. trimEnd plus "."
            // gives each sentence exactly one, so "...the ships" becomes "...the ships." and
            // "...north." stays as it is.
            val sentences = text.split(". ").map { it.trimEnd('.') + "." }
            // Span ids follow c{n}s{s}; Chapter One's second sentence is c1s2. These are the
            // fragments the SMIL text elements point at.
            val body = sentences.mapIndexed { s, sentence -> """<span id="c${n}s${s + 1}">$sentence</span>""" }.joinToString(" ")
            files["OEBPS/chapter$n.xhtml"] = """<?xml version="1.0" encoding="UTF-8"?><html xmlns="http://www.w3.org/1999/xhtml"><head><title>$title</title></head><body><h1>$title</h1><p>$body</p></body></html>"""
            // The chapter's manifest item gets media-overlay pointing at smil{n} only when
            // overlays are on.
            val overlay = if (mediaOverlay) """ media-overlay="smil$n"""" else ""
            manifest.append("""<item id="c$n" href="chapter$n.xhtml" media-type="application/xhtml+xml"$overlay/>""")
            if (mediaOverlay) {
                // One par per sentence, each clip two seconds long: sentence s runs from 2s to
                // 2s+2 seconds, so Chapter One's clips are 0s–2s and 2s–4s.
                val pars = sentences.indices.joinToString("") { s ->
                    """<par><text src="chapter$n.xhtml#c${n}s${s + 1}"/><audio src="audio/chapter$n.mp3" clipBegin="${s * 2}s" clipEnd="${s * 2 + 2}s"/></par>"""
                }
                files["OEBPS/chapter$n.smil"] = """<?xml version="1.0"?><smil xmlns="http://www.w3.org/ns/SMIL" version="3.0"><body><seq>$pars</seq></body></smil>"""
                // Each SMIL and its MP3 get their own manifest items beside the chapter's item.
                manifest.append("""<item id="smil$n" href="chapter$n.smil" media-type="application/smil+xml"/><item id="a$n" href="audio/chapter$n.mp3" media-type="audio/mpeg"/>""")
            }
            // The spine follows the order of chapters, so reading goes chapter one, two, three.
            spine.append("""<itemref idref="c$n"/>""")
        }
        // Written after the loop because manifest and spine are complete only then. Its path must
        // match the full-path in container.xml.
        files["OEBPS/content.opf"] = """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">urn:test:lighthouse</dc:identifier><dc:title>The Lighthouse</dc:title><dc:language>en</dc:language></metadata><manifest>$manifest</manifest><spine>$spine</spine></package>"""
        // The toc hrefs are relative to OEBPS, the folder that holds nav.xhtml.
        val toc = chapters.indices.joinToString("") { """<li><a href="chapter${it + 1}.xhtml">${chapters[it].first}</a></li>""" }
        files["OEBPS/nav.xhtml"] = """<?xml version="1.0" encoding="UTF-8"?><html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><body><nav epub:type="toc"><ol>$toc</ol></nav><nav epub:type="landmarks"><ol><li><a epub:type="bodymatter" href="chapter1.xhtml">Start of Content</a></li></ol></nav></body></html>"""
        file.parentFile?.mkdirs()
        // Overwrites any existing file, so opening the same name twice gives an identical book.
        ZipOutputStream(file.outputStream()).use { zip ->
            val mimetype = "application/epub+zip".toByteArray()
            // The EPUB container format wants mimetype first and uncompressed. A STORED entry
            // needs its size and CRC set before writing, or ZipOutputStream throws.
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED; size = mimetype.size.toLong(); crc = CRC32().apply { update(mimetype) }.value
            })
            zip.write(mimetype)
            for ((name, text) in files) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
            }
            // Each audio entry holds sixteen zero bytes, so every audio manifest item has a
            // matching entry in the zip.
            if (mediaOverlay) for (n in 1..chapters.size) {
                zip.putNextEntry(ZipEntry("OEBPS/audio/chapter$n.mp3"))
                zip.write(ByteArray(16))
            }
        }
        return file
    }

    /** A two-page PDF made with pdfbox; [pageTexts] are the pages' lines. */
    fun pdf(file: File, pageTexts: List<String> = listOf("First page about harbours", "Second page about tides")): File {
        file.parentFile?.mkdirs()
        // use closes the document after saving, even if building a page throws.
        PDDocument().use { document ->
            for (text in pageTexts) {
                val page = PDPage()
                document.addPage(page)
                PDPageContentStream(document, page).use { content ->
                    content.beginText()
                    // Helvetica is a Standard 14 font, so nothing is embedded; showText can draw
                    // only characters that font encodes.
                    content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 14f)
                    // The text starts 72 points from the left and 700 points up, near the top of
                    // the default page.
                    content.newLineAtOffset(72f, 700f)
                    content.showText(text)
                    content.endText()
                }
            }
            // The file has one page per entry in pageTexts, so the defaults give two pages, shown
            // as "1 / 2" in the PDF test.
            document.save(file)
        }
        return file
    }

    /** A file named like an EPUB that is not one (no container.xml). */
    fun brokenEpub(file: File): File {
        file.parentFile?.mkdirs()
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("readme.txt"))
            zip.write("not a book".toByteArray())
        }
        return file
    }

    /** Licence options as MainActivity sets them (placeholders: the stand-in's licence server refuses
     * every key), and Koin with the reader module. */
    fun setUpReader() {
        // Android grants the manifest's INTERNET permission at install; Robolectric leaves it to the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        // A second call in the same sandbox throws ConfigAlreadyInitializedException, so later
        // tests keep the first setting.
        try {
            TelnetroReaderFramework.setLicenseOptions("tests-app-id", "tests-api-secret")
        } catch (e: ConfigAlreadyInitializedException) {
            // Set by an earlier test in this sandbox.
        }
        // Stopping first means a context left by a test that failed before tearDown cannot make
        // startKoin throw.
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(readerModule)
        }
    }

    /** ReaderActivity started with the extras MainActivity.openReader puts. */
    fun open(book: File, itemId: String = "42"): ActivityController<ReaderActivity> {
        // The file type is chosen only by the .epub suffix; any other name, PDFs included, is sent
        // as the non-EPUB type.
        val epub = book.name.endsWith(".epub")
        val intent = Intent(RuntimeEnvironment.getApplication(), ReaderActivity::class.java)
            .putExtra("uri_key", Uri.fromFile(book))
            .putExtra("watermark", "reader@example.test")
            .putExtra("token", "token")
            .putExtra("itemId", itemId)
            .putExtra("userId", "7")
            .putExtra("clientID", "3")
            .putExtra("clientVersion", "1.0")
            .putExtra("datetime", "2024-01-01 00:00:00")
            .putExtra("deviceID", "device")
            .putExtra("deviceModel", "model")
            .putExtra("osVersion", "15")
            .putExtra("sessionName", "session")
            .putExtra("bookTitle", "The Lighthouse")
            .putExtra("fileType", if (epub) "getTelnetroReaderEPub" else "getTelnetroReader")
            .putExtra("organizationId", "1")
            .putExtra("offlineWarning", "offline")
            .putExtra("borrowId", "5")
            .putExtra("baseUrl", "http://127.0.0.1:9")
        // setup() runs create, start, post-create, resume and visible before returning. The book
        // may still be loading afterwards, which is why callers use waitFor.
        return Robolectric.buildActivity(ReaderActivity::class.java, intent).setup()
    }

    /** Runs the main looper (and lets the engine's background work finish) until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is wall-clock time, since the engine's work also runs off the looper.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // idle runs every task queued on the paused main looper, and the condition is checked
            // after each pass.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // On timeout the error lists the data of the last six messages the page received,
            // showing where the exchange stopped.
            if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out waiting for $what; the page got " +
                ShadowReadingEngineWebView.current?.received?.takeLast(6)?.map { it["data"] })
            // The short sleep gives background threads time to post results before the next idle.
            Thread.sleep(5)
        }
    }

    /** The stand-in page of the newest reading view. */
    val page: ReadingEnginePage get() = ShadowReadingEngineWebView.current!!

    /** The activity's view model (ReaderActivity keeps it private). */
    internal fun viewModelOf(activity: ReaderActivity): ReaderViewModel {
        // by lazy stores a Lazy in a field named viewModel$delegate. Reading value creates the
        // view model if it does not exist yet.
        val field = ReaderActivity::class.java.getDeclaredField("viewModel\$delegate")
        field.isAccessible = true
        return (field.get(activity) as Lazy<*>).value as ReaderViewModel
    }
}
