/*
 * Starts ReaderActivity with the extras MainActivity passes, pointing baseUrl at a
 * ReadActivityServer. It checks the read-activity reports sent when the reader opens and when it
 * pauses, the UTC start time of the analytics entries, and that a server that is down yields one
 * offline dialog. setUp grants INTERNET, sets the licence options once per JVM and restarts Koin
 * with readerModule; tearDown closes the server and stops Koin. Reports arrive asynchronously, so
 * the tests wait on server.next with a timeout or poll the main looper.
 */
package com.alravex.saas

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import reader.readerModule
import com.google.gson.JsonParser
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.exception.ConfigAlreadyInitializedException
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import reader.ReadActivities
import standin.ReadActivityServer
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Issue 8: ReaderActivity's read-activity reports on open and on pause, and the offline dialog. */
@RunWith(RobolectricTestRunner::class)
class ReadActivityReportTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The server records each request it receives. Its baseUrl is passed to the reader so the
     * reports go there.
     */
    private val server = ReadActivityServer()

    /**
     * This text is passed as the offlineWarning extra, and the offline dialog must show it as its
     * message.
     */
    private val offline = "Cek koneksi internet kamu dan silakan muat ulang laman ini"

    @Before
    fun setUp() {
        // A normal permission that the manifest declares: granted on install, here by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        // Licence options as MainActivity sets them, placeholder values (the engine's licence server refuses them).
        try {
            // setLicenseOptions throws ConfigAlreadyInitializedException on a second call in the
            // JVM. The catch lets every test in the class run setUp.
            TelnetroReaderFramework.setLicenseOptions("YOUR_TELNETRO_LICENSE_ID", "YOUR_TELNETRO_LICENSE_KEY")
        } catch (e: ConfigAlreadyInitializedException) {
            // Set by an earlier test in this JVM.
        }
        // stopKoin runs first because an earlier test may have left Koin running, and startKoin
        // fails while it is.
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(readerModule)
        }
    }

    @After
    fun tearDown() {
        server.close()
        stopKoin()
    }

    /**
     * A minimal EPUB: container.xml names content.opf at the archive root, with one chapter in the
     * spine. Every entry, mimetype included, uses the default compression.
     */
    private fun epub(): File = tmp.newFile("book.epub").also { file ->
        ZipOutputStream(file.outputStream()).use { zip ->
            mapOf(
                "mimetype" to "application/epub+zip",
                "META-INF/container.xml" to """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""",
                "content.opf" to """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">urn:test:report</dc:identifier><dc:title>Report</dc:title><dc:language>en</dc:language></metadata><manifest><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c1"/></spine></package>""",
                "c1.xhtml" to """<?xml version="1.0" encoding="UTF-8"?><html xmlns="http://www.w3.org/1999/xhtml"><head><title>One</title></head><body><p>One page.</p></body></html>"""
            ).forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
            }
        }
    }

    /**
     * A single blank page is enough, since the reports need no text.
     */
    private fun pdf(): File = tmp.newFile("book.pdf").also { file ->
        PDDocument().use { it.addPage(PDPage()); it.save(file) }
    }

    /** ReaderActivity started with the extras MainActivity.openReader puts. */
    private fun open(book: File, baseUrl: String): ActivityController<ReaderActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReaderActivity::class.java)
            .putExtra("uri_key", Uri.fromFile(book))
            .putExtra("watermark", "reader@example.test")
            .putExtra("token", "Bearer test-token")
            .putExtra("itemId", "42")
            .putExtra("userId", "7")
            .putExtra("clientID", "3")
            .putExtra("clientVersion", "1.0")
            .putExtra("datetime", "2024-01-01 00:00:00")
            .putExtra("deviceID", "device-1")
            .putExtra("deviceModel", "Test Model")
            .putExtra("osVersion", "15")
            .putExtra("sessionName", "session")
            .putExtra("bookTitle", "Report")
            .putExtra("fileType", if (book.name.endsWith(".epub")) "getTelnetroReaderEPub" else "getTelnetroReader")
            .putExtra("organizationId", "1")
            .putExtra("offlineWarning", offline)
            .putExtra("borrowId", "5")
            .putExtra("baseUrl", baseUrl)
        // setup() drives create, start and resume. The report sent on open is then waited for by
        // server.next.
        return Robolectric.buildActivity(ReaderActivity::class.java, intent).setup()
    }

    /** The reports sent on open and on pause, each checked for its headers and body keys. */
    private fun reportsOnOpenAndPause(book: File, keys: Set<String>) {
        val reader = open(book, server.baseUrl)
        // Waits up to 10,000 ms for the next request. A missing report shows as null in the
        // assertNotNull below.
        val opened = server.next(10_000)
        reader.pause()
        val paused = server.next(10_000)
        // Both reports must share the method, a path built from itemId 42, the token as given, the
        // user agent and the device headers.
        for (report in listOf(opened, paused)) {
            assertNotNull(report)
            report!!
            assertEquals("PUT", report.method)
            assertEquals("/saas/mobile/content/42/read-activity", report.path)
            assertEquals("Bearer test-token", report.authorization)
            assertEquals("ebook reader ios/v1.2.3", report.userAgent)
            assertEquals("device-1", report.deviceId)
            assertEquals("Test Model", report.deviceModel)
            val body = JsonParser.parseString(report.body).asJsonObject
            // The exact key set is compared, so an extra or missing field fails. The EPUB report
            // adds last_percentage.
            assertEquals(keys, body.keySet())
            // borrowId is passed as the string "5" but arrives in the body as the number 5.
            assertEquals(5, body["borrowing_id"].asInt)
        }
        // stop and destroy end the activity before tearDown closes the server.
        reader.stop().destroy()
    }

    @Test
    fun epubReportsReachTheServer() =
        reportsOnOpenAndPause(epub(), setOf("duration", "last_page", "last_percentage", "borrowing_id"))

    @Test
    fun pdfReportsReachTheServer() =
        reportsOnOpenAndPause(pdf(), setOf("duration", "last_page", "borrowing_id"))

    @Test
    fun analyticsTimesAreLabelledAndTakenInUtc() {
        val reader = open(epub(), server.baseUrl)
        // readActivities is read by reflection. Its first item's start_time carries a numeric zone
        // offset.
        val activities = ReaderActivity::class.java.getDeclaredField("readActivities").apply { isAccessible = true }.get(reader.get()) as ReadActivities
        // The Z pattern requires an offset such as +0000 after the seconds. The 60-second window
        // catches a clock time labelled with the wrong offset whenever the JVM zone is not UTC.
        val start = OffsetDateTime.parse(activities.items.first().start_time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssZ"))
        assertTrue(Duration.between(start.toInstant(), Instant.now()).abs().seconds < 60)
        reader.stop().destroy()
    }

    @Test
    fun offlineDialogShowsOnceWhenTheServerIsDown() {
        val baseUrl = server.baseUrl
        // The address is taken before closing, so the reader's requests go to a port nothing
        // listens on.
        server.close()
        val reader = open(pdf(), baseUrl)
        reader.pause()
        // Four reports fail (analytics and read-activity, on open and on pause); wait for them all.
        val deadline = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < deadline) {
            // Each round runs the main-looper work left by the failed requests, and the sleep
            // gives the remaining requests time to fail.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val shown = ShadowDialog.getShownDialogs()
        assertEquals(1, shown.size)
        // The dialog's message is the offlineWarning extra.
        assertEquals(offline, shadowOf(shown[0] as AlertDialog).message)
        reader.stop().destroy()
    }
}
