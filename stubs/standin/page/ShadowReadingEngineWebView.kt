// Stand-in for the reading engine's web page: a Robolectric shadow of android.webkit.WebView,
// registered in src/test/resources/robolectric.properties (shadows=), so that the tests and the start
// both get it. Loading the engine's index page starts a ReadingEnginePage, which stands for the page's
// script; the rest of WebView stays Robolectric's ShadowWebView.
package standin.page

import android.webkit.JavascriptInterface
import android.net.Uri
import android.view.MotionEvent
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowReadingEngineWebView : ShadowWebView() {

    /** The page loaded in this WebView, or null before the index page is loaded. */
    var page: ReadingEnginePage? = null
        private set

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        if (url.endsWith(INDEX_PATH)) {
            page = ReadingEnginePage({ json -> callPage(json) }, ::readUrl).also {
                pages.add(it)
                it.start()
            }
        } else {
            page = null
        }
    }

    @Implementation
    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        super.evaluateJavascript(script, resultCallback)
        val page = page ?: return
        if (script.startsWith(HANDLER_CALL) && script.endsWith(")")) {
            page.handle(script.substring(HANDLER_CALL.length, script.length - 1))
        }
    }

    /** A long press (performLongClick, which WebView overrides) selects text at the current position, as in a page. */
    @Implementation(methodName = "performLongClick")
    fun pageLongClick(): Boolean {
        page?.selectAtCurrentPosition()
        return true
    }

    /** A tap (a touch down and up, through onTouchEvent, which WebView overrides) is a click on the page. */
    @Implementation(methodName = "onTouchEvent")
    fun pageTouch(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) page?.click()
        return true
    }

    /** Calls the method the app marked @JavascriptInterface on its object, with the envelope JSON. */
    private fun callPage(json: String) {
        val target = getJavascriptInterface(INTERFACE_NAME) ?: return
        val method = target.javaClass.methods.first {
            it.isAnnotationPresent(JavascriptInterface::class.java) && it.parameterTypes.contentEquals(arrayOf(String::class.java))
        }
        method.invoke(target, json)
    }

    /** What the page gets for a GET of [url]: the app's WebViewClient answers it, as in a WebView. */
    private fun readUrl(url: String): ByteArray? {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
        // A missing WebViewClient, a null answer or any status but 200 gives the page null here,
        // where a WebView would load the URL from the network itself when the client returns null.
        val response = webViewClient?.shouldInterceptRequest(realView as WebView, request) ?: return null
        return if (response.statusCode == 200) response.data?.use { it.readBytes() } else null
    }

    companion object {
        const val INDEX_PATH = "/assets/com_telnetro/index.html"
        const val HANDLER_CALL = "__telnetroHandleIncomingMessage("
        const val INTERFACE_NAME = "__telnetroAndroid"

        /** Every page started since the last reset, the newest last. */
        @JvmStatic
        val pages: MutableList<ReadingEnginePage> = ArrayList()

        /** The newest page. */
        @JvmStatic
        val current: ReadingEnginePage? get() = pages.lastOrNull()

        @Resetter
        @JvmStatic
        fun resetPages() {
            pages.clear()
            ShadowWebView.reset()
        }
    }
}
