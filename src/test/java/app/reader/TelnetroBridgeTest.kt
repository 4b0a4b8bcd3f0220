/*
 * Exercises the reader view's bridge to its page under Robolectric. The test plays the page by
 * calling the JavaScript interface object the view registers, and reads what the native side sends
 * back from the scripts recorded by RecordingWebViewShadow. Incoming messages go through
 * pageSends, which idles the main looper so posted work runs. Outgoing envelopes are unwrapped
 * from their __telnetroHandleIncomingMessage(...) call by sent. Coroutine requests run on the main
 * dispatcher and finish only once the page's answer has been handled.
 */
package app.reader

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.util.Base64
import app.channel.ChannelRegistry
import app.webresource.MessageBridge
import app.zip.ZipResourceProviderOptions
import serialization.JsonSupport
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import reader.LicenseConfig

/**
 * The reader view and its bridge, with the page played by the test through the JavaScript
 * interface object the view adds (as the engine's page would call it).
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebViewShadow::class])
class TelnetroBridgeTest {

    private lateinit var view: TelnetroReadingSystemView
    /**
     * This is the shadow of the view's WebView, holding every script evaluated on it. sent() reads
     * from here.
     */
    private lateinit var page: RecordingWebViewShadow
    /**
     * Coroutines started here run only when the test idles the main looper. SupervisorJob stops
     * one failed request from cancelling its siblings, which the error-response test relies on.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    @Before
    fun createView() {
        // As MainActivity's initialize_key_reader sets them (once per process).
        if (LicenseConfig.apiKey == null) {
            TelnetroReaderFramework.setLicenseOptions("YOUR_TELNETRO_LICENSE_ID", "YOUR_TELNETRO_LICENSE_KEY")
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = TelnetroReadingSystemView(activity)
        activity.setContentView(view)
        // Shadow.extract returns the RecordingWebViewShadow named in @Config, so scripts evaluated
        // from here on are captured.
        page = Shadow.extract(view.getWebView())
    }

    /**
     * Reaches the engine's channel registry through casts to the concrete types. The tests send on
     * these channels directly to see what goes out towards the page.
     */
    private val channels: ChannelRegistry
        get() = (view.getReadingSystemEngine() as ReadingSystemEngineImpl).readingSystemChannels as ChannelRegistry

    /** The page calls the native side, and the main looper runs what that posts. */
    private fun pageSends(json: String) {
        (page.getJavascriptInterface("__telnetroAndroid") as MessageBridge).handleMessage(json)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The envelopes handed to the page so far. */
    private fun sent(): List<ObjectNode> = page.scripts.map {
        // Every outgoing script must be exactly one call of the page's handler with one argument.
        // The script itself is the failure message when it isn't.
        assertTrue(it, it.startsWith("__telnetroHandleIncomingMessage(") && it.endsWith(")"))
        JsonSupport.mapper.readTree(it.removePrefix("__telnetroHandleIncomingMessage(").removeSuffix(")")) as ObjectNode
    }

    /**
     * The page's ready message, with id 0. Answering it produces the configuration notification
     * and releases anything held.
     */
    private fun ready() = pageSends("""{"id":0,"type":"BRIDGE_READY","data":{"type":"BRIDGE_READY"}}""")

    @Test
    fun loadsTheIndexPageAndSendsTheEngineConfigurationOnBridgeReady() {
        idle()
        assertEquals("https://appinternal.telnetro.com/assets/com_telnetro/index.html", page.lastLoadedUrl)
        // The index page is loaded, but nothing has been sent to the page before it reports ready.
        assertEquals(emptyList<ObjectNode>(), sent())

        ready()

        // single(): with nothing queued, the configuration is the only envelope sent in answer to
        // ready.
        val configuration = sent().single()
        assertEquals("NOTIFICATION", configuration["type"].asText())
        assertEquals("READING_SYSTEM_ENGINE", configuration["channel"].asText())
        assertEquals("IReadingSystemEngineConfigurationNotification", configuration["data"]["type"].asText())
        // The key and secret are the licence options set in createView.
        assertEquals("YOUR_TELNETRO_LICENSE_ID", configuration["data"]["options"]["apiKey"].asText())
        assertEquals("YOUR_TELNETRO_LICENSE_KEY", configuration["data"]["options"]["apiSecret"].asText())
    }

    @Test
    fun envelopesSentBeforeBridgeReadyAreHeldThenFlushedInOrder() {
        channels.viewChannel.send(ViewOutgoingNotification.ClearContentSelection())
        channels.ttsChannel.send(TtsOutgoingNotification.OnUtteranceEnd(3, 4))
        idle()
        // Idling first shows that these envelopes are held until ready, not merely waiting to run.
        assertEquals(emptyList<ObjectNode>(), sent())

        ready()

        val envelopes = sent()
        assertEquals(
            listOf(
                "IReadingSystemEngineConfigurationNotification",
                "IViewClearContentSelectionNotification",
                "ITtsOnUtteranceEndNotification",
            ),
            envelopes.map { it["data"]["type"].asText() },
        )
        val ids = envelopes.map { it["id"].asInt() }
        // Ids must rise in the order the page receives them, configuration included, although the
        // configuration is created after the two queued notifications.
        assertEquals(ids.sorted(), ids)
        assertEquals(listOf("READING_SYSTEM_ENGINE", "VIEW", "TTS"), envelopes.map { it["channel"].asText() })
    }

    @Test
    fun aResponseCompletesItsRequestAndAnErrorResponseFailsIt() {
        ready()
        val taken = scope.async { channels.searchChannel.takeItems(7, 3) }
        // Both requests name iterator 7 and stay suspended until a response carrying their own id
        // arrives.
        val remaining = scope.async { channels.searchChannel.takeRemainingItems(7) }
        idle()
        // The two requests are the last two envelopes, in the order their coroutines started.
        val (takeRequest, remainingRequest) = sent().takeLast(2)
        assertEquals("ISearchIteratorTakeRequest", takeRequest["data"]["type"].asText())
        assertEquals("ISearchIteratorTakeRemainingRequest", remainingRequest["data"]["type"].asText())

        // Answered out of order: each answer goes to the request with its id.
        pageSends("""{"id":${remainingRequest["id"]},"type":"RESPONSE_ERROR","data":{"type":"INativeBridgeErrorResponse","name":"Error","message":"Iterator 7 is gone"}}""")
        assertTrue(remaining.isCompleted)
        assertTrue(!taken.isCompleted)
        val failure = remaining.getCompletionExceptionOrNull()
        // RESPONSE_ERROR becomes the reader's exception type, carrying the message the page sent.
        assertTrue(failure.toString(), failure is TelnetroException)
        assertEquals("Iterator 7 is gone", failure!!.message)

        pageSends("""{"id":${takeRequest["id"]},"type":"RESPONSE_SUCCESS","data":{"type":"ISearchIteratorTakeResponse","items":[]}}""")
        // An empty items array completes the take with an empty list.
        assertEquals(emptyList<Any>(), taken.getCompleted())
    }

    @Test
    fun aDataSourceFetchRequestIsAnsweredWithTheRequestedBytesInBase64() {
        // Byte i is 3i, and 3 × 63 = 189 fits in a byte. Each offset therefore holds a distinct
        // value, so a shifted or wrong range would show.
        val bytes = ByteArray(64) { (it * 3).toByte() }
        val dataSource = object : RandomAccessDataSource {
            override val size: Long = bytes.size.toLong()
            override fun fetchChunk(start: Long, end: Long): ByteArray = bytes.copyOfRange(start.toInt(), end.toInt())
        }
        ready()
        // The engine registers the data source and asks the page to read the archive through it.
        scope.async { view.getReadingSystemEngine().createZipResourceProvider(dataSource, ZipResourceProviderOptions()) }
        idle()
        val archiveRequest = sent().last()
        assertEquals("IResourceProviderFetchZipArchiveInformationRequest", archiveRequest["data"]["type"].asText())
        // This is the id under which the engine registered dataSource. The page's fetch below must
        // name it.
        val sourceId = archiveRequest["data"]["dataSourceId"].asInt()

        // The page chooses id 41, and the response must echo it. The range runs from start 10 to
        // end 30.
        pageSends("""{"id":41,"type":"REQUEST","channel":"RANDOM_ACCESS_DATA_SOURCE","data":{"type":"IRandomAccessDataSourceFetchRequest","sourceId":$sourceId,"start":10,"end":30}}""")

        val response = sent().last()
        assertEquals(41, response["id"].asInt())
        assertEquals("RESPONSE_SUCCESS", response["type"].asText())
        assertEquals("IRandomAccessDataSourceFetchResponse", response["data"]["type"].asText())
        // The expected bytes are 10 until 30 (20 bytes), as copyOfRange takes them, Base64-encoded
        // with no line breaks.
        assertArrayEquals(bytes.copyOfRange(10, 30), Base64.decode(response["data"]["data"].asText(), Base64.NO_WRAP))
    }
}
