// The start's example (not part of the app): it plays the Flutter side under Robolectric and does that
// side's part and no more. It packs the book that the start names through the book server stand-in, starts
// MainActivity, sends initialize_key_reader, getFlutterPayload and the open call with the book's arguments
// over the method channel as Dart would, starts the ReaderActivity that MainActivity asked for, prints each
// reply and what the reader screen shows (title, page indicator, contents entries) and writes a PNG of the
// screen. Run it with standin.start.Start (see README.md, "Start").
package standin.start

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alravex.saas.MainActivity
import com.alravex.saas.R
import com.alravex.saas.ReaderActivity
import navitems.DrawerItemBase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.BookServer
import standin.ReadActivityServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlutterSideExample {

    @Test
    fun start() {
        val book = File(System.getProperty(Start.BOOK_PROPERTY) ?: error("No book named"))
        val work = File(System.getProperty(Start.OUT_PROPERTY) ?: "target/start").apply { mkdirs() }
        val epub = book.name.endsWith(".epub", ignoreCase = true)
        val server = ReadActivityServer()

        // The Flutter side's arguments: the protected book and what the app's server would send with it.
        val packed = File(work, "book.zip")
        val open = linkedMapOf<String, Any?>("filePath" to packed.path, "zipPassword" to ZIP_PASSWORD)
        if (epub) {
            BookServer.packEpub(book, packed, ZIP_PASSWORD, BOOK_ID, SALT_EPUB, SALT_LAST_EPUB, EDITION_CODE)
            open += mapOf("bookId" to BOOK_ID, "saltEpub" to SALT_EPUB, "saltLastEpub" to SALT_LAST_EPUB, "editionCode" to EDITION_CODE)
        } else {
            BookServer.packPdf(book, packed, ZIP_PASSWORD, PDF_PASSWORD)
            open["pdfPassword"] = PDF_PASSWORD
        }
        open += mapOf(
            "watermark" to "reader@example.test", "token" to "example-token", "itemId" to "42", "userid" to "7",
            "bookTitle" to book.nameWithoutExtension, "organizationId" to "1",
            // MainActivity reads the offline message under this argument name.
            OFFLINE_MESSAGE to OFFLINE_MESSAGE,
            "borrowId" to "5", "deviceID" to "example-device", "deviceModel" to "Robolectric", "baseUrl" to server.baseUrl
        )
        val payload = mapOf(
            "clientID" to "3", "clientVersion" to "1.0.0", "datetime" to "2026-01-01 00:00:00", "deviceID" to "example-device",
            "deviceModel" to "Robolectric", "osVersion" to "15", "sessionName" to "example-session"
        )

        // As Android does at install: the permissions the manifest asks for (INTERNET) are granted.
        val application = RuntimeEnvironment.getApplication()
        val requested = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(application).grantPermissions(*requested.orEmpty())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = main.flutterEngine!!.dartExecutor.binaryMessenger
        fun send(method: String, arguments: Map<String, Any?>?) {
            val reply = messenger.invokeMethod(CHANNEL, method, arguments)
            println("$method -> $reply")
        }
        send("initialize_key_reader", null)
        send("getFlutterPayload", payload)
        send(if (epub) "getTelnetroReaderEPub" else "getTelnetroReader", open)

        val intent = shadowOf(main).nextStartedActivity
        if (intent == null) {
            println("MainActivity started no reader")
            server.close()
            throw AssertionError("MainActivity started no reader")
        }
        println("MainActivity started ${intent.component?.className} on ${intent.extras?.get("uri_key")} (fileType ${intent.getStringExtra("fileType")})")

        val reader = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get()
        val pageIndicator = reader.findViewById<TextView>(R.id.page_indicator_text)!!
        val contents = reader.findViewById<ListView>(R.id.navigation_drawer)
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline &&
            (!pageIndicator.text.toString().matches(SHOWING_A_PAGE) || (epub && (contents?.adapter?.count ?: 0) == 0))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        println("Reader screen:")
        val toolbar = reader.findViewById<Toolbar>(R.id.toolbar)!!
        // The reader hides its app bar until the page is tapped.
        println("  title: ${toolbar.title}${if (toolbar.isShown) "" else " (app bar hidden until the page is tapped)"}")
        println("  page indicator: ${pageIndicator.text}")
        val entries = contents?.adapter?.let { adapter -> (0 until adapter.count).map { adapter.getItem(it) } }
            ?.filterIsInstance<DrawerItemBase>()?.mapNotNull { it.name }.orEmpty()
        println("  contents entries: ${if (entries.isEmpty()) "none" else entries.joinToString(" | ")}")

        val decor = reader.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File(work, "screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen (${decor.width}x${decor.height}) written to ${png.absolutePath}")
        server.close()
    }

    companion object {
        /** The page indicator once a page shows: "page / pages (percent)%". */
        val SHOWING_A_PAGE = Regex("[1-9][0-9]* / [1-9].*")
        const val CHANNEL = "samples.flutter.dev/battery"
        const val OFFLINE_MESSAGE = "Cek koneksi internet kamu dan silakan muat ulang laman ini"
        const val ZIP_PASSWORD = "example-zip-password"
        const val PDF_PASSWORD = "example-pdf-password"
        const val BOOK_ID = "12345"
        const val SALT_EPUB = "example-salt"
        const val SALT_LAST_EPUB = "example-salt-last"
        const val EDITION_CODE = "example-edition"
    }
}
