/*
 * Drives MainActivity's method-channel handler by invoking methods on its Flutter engine's binary
 * messenger, as the Dart side would. It checks the replies, the stored fields, the files written
 * and the ReaderActivity intent started. Koin and the licence config are process-wide, so setUp
 * clears both and builds a fresh activity for each test. Book files are built here, a one-page PDF
 * with PDFBox and a minimal EPUB zip, and packed by BookServer with passwords and salts. Each open
 * test calls getFlutterPayload first, so its fields can be checked in the reader intent.
 */
package com.alravex.saas

import android.content.Intent
import android.net.Uri
import com.telnetro.readingsystem.exception.ConfigAlreadyInitializedException
import io.flutter.plugin.common.BinaryMessenger.Reply
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import preferences.SharedPreferencesManager
import reader.LicenseConfig
import standin.BookServer
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** MainActivity's channel jobs, called through the Flutter embedding stand-in as Dart calls them. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Holds the book files. newFile fails on a name that already exists, so pdf() and epub() are
     * each used at most once per test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Koin and the licence options are global: each test starts with neither.
        stopKoin()
        LicenseConfig.apiKey = null
        LicenseConfig.apiSecret = null
        // setup() drives the activity through create, start and resume. call relies on
        // flutterEngine being non-null afterwards.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Stops Koin where initialize_key_reader started it, so later tests start without it.
        stopKoin()
    }

    /**
     * Invokes a method on the channel MainActivity handles and returns the Reply the messenger
     * captured, with its kind and result.
     */
    private fun call(method: String, arguments: Map<String, Any?>? = null): Reply =
        activity.flutterEngine!!.dartExecutor.binaryMessenger.invokeMethod("samples.flutter.dev/battery", method, arguments)

    /**
     * These are the fields getFlutterPayload stores. The same values reappear as extras in the
     * reader intent.
     */
    private val payload = mapOf(
        "clientID" to "3", "clientVersion" to "1.0", "datetime" to "2026-01-01 00:00:00", "deviceID" to "device-1",
        "deviceModel" to "model-1", "osVersion" to "15", "sessionName" to "session-1"
    )

    /** The reader arguments both open calls take (placeholders). */
    private val readerArguments = mapOf(
        "watermark" to "reader@example.test", "token" to "token-1", "itemId" to "42", "userid" to "7",
        "bookTitle" to "The Harbour", "organizationId" to "1",
        "Cek koneksi internet kamu dan silakan muat ulang laman ini" to "offline",
        "borrowId" to "5", "deviceID" to "device-1", "deviceModel" to "model-1", "baseUrl" to "http://127.0.0.1:9"
    )

    /**
     * Writes one page with the text at (72, 700) in 14 pt Helvetica, so that PDFTextStripper can
     * find it later in the unlocked copy.
     */
    private fun pdf(text: String): File {
        val file = folder.newFile("plain.pdf")
        PDDocument().use { document ->
            val page = PDPage()
            document.addPage(page)
            PDPageContentStream(document, page).use {
                it.beginText()
                it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 14f)
                it.newLineAtOffset(72f, 700f)
                it.showText(text)
                it.endText()
            }
            document.save(file)
        }
        return file
    }

    /**
     * The chapter is compared character for character after decryption, so this must be the exact
     * string packed.
     */
    private val chapter = """<?xml version="1.0" encoding="UTF-8"?><html xmlns="http://www.w3.org/1999/xhtml"><head><title>One</title></head><body><p>The harbour was quiet at dawn.</p></body></html>"""

    private fun epub(): File {
        val file = folder.newFile("plain.epub")
        // linkedMapOf keeps insertion order, so container.xml, content.opf and the chapter follow
        // mimetype in this order.
        val files = linkedMapOf(
            "META-INF/container.xml" to """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""",
            "OEBPS/content.opf" to """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">urn:test:harbour</dc:identifier><dc:title>The Harbour</dc:title></metadata><manifest><item id="c1" href="chapter1.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c1"/></spine></package>""",
            "OEBPS/chapter1.xhtml" to chapter
        )
        ZipOutputStream(file.outputStream()).use { zip ->
            val mimetype = "application/epub+zip".toByteArray()
            // The mimetype entry is written first and STORED. ZipOutputStream needs size and CRC
            // set on a STORED entry before putNextEntry.
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED; size = mimetype.size.toLong(); crc = CRC32().apply { update(mimetype) }.value
            })
            zip.write(mimetype)
            for ((name, text) in files) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
            }
        }
        return file
    }

    private fun openEpub(bookId: String): Pair<Reply, Intent?> {
        // Packs the EPUB with a zip password, two salts and an edition code. The same values, with
        // bookId, are passed to getTelnetroReaderEPub below.
        val packed = BookServer.packEpub(epub(), File(folder.root, "book.zip"), "zip-pw", bookId, "salt-a", "salt-b", "edition-1")
        call("getFlutterPayload", payload)
        val reply = call("getTelnetroReaderEPub", readerArguments + mapOf(
            "filePath" to packed.path, "zipPassword" to "zip-pw", "bookId" to bookId,
            "saltEpub" to "salt-a", "saltLastEpub" to "salt-b", "editionCode" to "edition-1"
        ))
        // Returns the reply together with the next activity started, which is null when none was
        // started.
        return reply to shadowOf(activity).nextStartedActivity
    }

    @Test
    fun initializeKeyReaderSetsTheLicenceOptionsOnceAndStartsKoin() {
        assertEquals(Reply.Kind.SUCCESS, call("initialize_key_reader").kind)
        assertEquals("YOUR_TELNETRO_LICENSE_ID", LicenseConfig.apiKey)
        assertEquals("YOUR_TELNETRO_LICENSE_KEY", LicenseConfig.apiSecret)
        // Koin is running: the preferences manager resolves from its global context.
        assertNotNull(GlobalContext.get().get<SharedPreferencesManager>())

        // The second call throws ConfigAlreadyInitializedException, a checked exception: MethodChannel's
        // handler lets it pass and the messenger logs it (Flutter's then answers empty).
        assertEquals(Reply.Kind.NONE, call("initialize_key_reader").kind)
        // The last BinaryMessenger log entry carries the exception thrown by the handler.
        val logged = ShadowLog.getLogsForTag("BinaryMessenger").last().throwable
        assertTrue(logged is ConfigAlreadyInitializedException)
        assertEquals("The license options have already been set.", logged.message)
    }

    @Test
    fun getFlutterPayloadStoresTheFieldsAndAcknowledges() {
        val reply = call("getFlutterPayload", payload)
        assertEquals(Reply.Kind.SUCCESS, reply.kind)
        // getFlutterPayload acknowledges with the same text the PDF open call returns.
        assertEquals("TEST SUCCESS PDF", reply.result)
        // One reply only: a second one would fail in the messenger, which logs it.
        assertEquals(emptyList<ShadowLog.LogItem>(), ShadowLog.getLogsForTag("BinaryMessenger"))
        // Maps Dart keys to MainActivity's field names: clientID and deviceID are stored as
        // clientId and deviceId. The fields are read by reflection with isAccessible set.
        for ((field, key) in listOf("clientId" to "clientID", "clientVersion" to "clientVersion", "datetime" to "datetime",
            "deviceId" to "deviceID", "deviceModel" to "deviceModel", "osVersion" to "osVersion", "sessionName" to "sessionName")) {
            val stored = MainActivity::class.java.getDeclaredField(field).apply { isAccessible = true }.get(activity)
            assertEquals(payload[key], stored)
        }
    }

    @Test
    fun getTelnetroReaderUnlocksThePdfIntoTheCacheAndStartsTheReader() {
        // The PDF has its own password and sits inside a password-protected zip. getTelnetroReader
        // receives both passwords and must leave a decrypted copy.
        val packed = BookServer.packPdf(pdf("Tides of the north harbour"), File(folder.root, "book.zip"), "zip-pw", "pdf-pw")
        call("getFlutterPayload", payload)
        val reply = call("getTelnetroReader", readerArguments + mapOf("filePath" to packed.path, "zipPassword" to "zip-pw", "pdfPassword" to "pdf-pw"))
        assertEquals("TEST SUCCESS PDF", reply.result)

        // The unlocked copy is written to cacheDir/magazine.pdf, and the reader receives it as the
        // uri_key extra.
        val unlocked = File(activity.cacheDir, "magazine.pdf")
        Loader.loadPDF(unlocked).use {
            assertFalse(it.isEncrypted)
            assertTrue(PDFTextStripper().getText(it).contains("Tides of the north harbour"))
        }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, intent.component!!.className)
        assertEquals(Uri.fromFile(unlocked), intent.getParcelableExtra<Uri>("uri_key"))
        assertEquals("getTelnetroReader", intent.getStringExtra("fileType"))
        // Keys are renamed on the way: userid becomes userId, and the value stored under the long
        // sentence key becomes offlineWarning. The payload fields are added alongside.
        val expected = mapOf(
            "watermark" to "reader@example.test", "token" to "token-1", "itemId" to "42", "userId" to "7",
            "clientID" to "3", "clientVersion" to "1.0", "datetime" to "2026-01-01 00:00:00", "deviceID" to "device-1",
            "deviceModel" to "model-1", "osVersion" to "15", "sessionName" to "session-1", "bookTitle" to "The Harbour",
            "organizationId" to "1", "offlineWarning" to "offline", "borrowId" to "5", "baseUrl" to "http://127.0.0.1:9"
        )
        // key doubles as the assertion message, naming the extra that differs.
        for ((key, value) in expected) assertEquals(key, value, intent.getStringExtra(key))
    }

    @Test
    fun wrongZipPasswordOrMissingArgumentIsAnsweredWithTheErrorAndNoReader() {
        val packed = BookServer.packPdf(pdf("Tides"), File(folder.root, "book.zip"), "zip-pw", "pdf-pw")
        call("getFlutterPayload", payload)

        // A failure comes back as the exception's text in a successful reply, not as a channel
        // error.
        val wrong = call("getTelnetroReader", readerArguments + mapOf("filePath" to packed.path, "zipPassword" to "not-it", "pdfPassword" to "pdf-pw"))
        assertEquals(Reply.Kind.SUCCESS, wrong.kind)
        assertEquals("net.lingala.zip4j.exception.ZipException: Wrong Password", wrong.result)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Without token, the handler fails with a NullPointerException, which is answered the same
        // way.
        val missing = call("getTelnetroReader", readerArguments - "token" + mapOf("filePath" to packed.path, "zipPassword" to "zip-pw", "pdfPassword" to "pdf-pw"))
        assertEquals("java.lang.NullPointerException", missing.result)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun getTelnetroReaderEPubDecryptsTheMarkupAndStartsTheReaderOnTheUnlockedEpub() {
        // bookId 12345: xor index 3 + 45; BookServer packed with the key of that index.
        assertEquals(48, BookServer.xorIndex("12345"))
        // openEpub packs the book with this bookId, then calls getFlutterPayload and
        // getTelnetroReaderEPub.
        val (reply, intent) = openEpub("12345")
        assertEquals("SUCCESS EPUB", reply.result)

        assertNotNull(intent)
        val unlocked = File(intent!!.getParcelableExtra<Uri>("uri_key")!!.path!!)
        // The unlocked EPUB goes under the app's generated directory, at
        // ePub/archive_<bookId>/unlocked_magazine.epub.
        assertEquals(File(activity.getDir("generated", 0), "ePub/archive_12345/unlocked_magazine.epub"), unlocked)
        assertEquals("getTelnetroReaderEPub", intent.getStringExtra("fileType"))
        assertEquals(ReaderActivity::class.java.name, intent.component!!.className)
        // The chapter read back equals the plain markup, so decryption restored it exactly.
        ZipFile(unlocked).use { zip ->
            assertEquals(chapter, zip.getInputStream(zip.getEntry("OEBPS/chapter1.xhtml")).readBytes().toString(Charsets.UTF_8))
        }
    }

    @Test
    fun aBookIdShorterThanThreeCharactersGivesThreePlusItsValue() {
        // bookId 7: xor index 3 + 7; the book opens only when MainActivity derives the same key.
        assertEquals(10, BookServer.xorIndex("7"))
        // Even a one-character id yields a key that opens the book.
        val (reply, intent) = openEpub("7")
        assertEquals("SUCCESS EPUB", reply.result)
        ZipFile(intent!!.getParcelableExtra<Uri>("uri_key")!!.path!!).use { zip ->
            assertEquals(chapter, zip.getInputStream(zip.getEntry("OEBPS/chapter1.xhtml")).readBytes().toString(Charsets.UTF_8))
        }
    }

    @Test
    fun anyOtherMethodIsNotImplemented() {
        // A method name the handler doesn't handle, getBatteryLevel included, is answered
        // NOT_IMPLEMENTED.
        assertEquals(Reply.Kind.NOT_IMPLEMENTED, call("getBatteryLevel").kind)
    }
}
