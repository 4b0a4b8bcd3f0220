/*
 * Sends a resource-provider request through ReaderWebViewClient and its ResourceInterceptor with a
 * provider whose fetch throws. It checks that the client answers with HTTP 500 instead of letting
 * the exception escape.
 */
package app.webresource

import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.webkit.WebViewAssetLoader
import app.mediatype.ResourceMetadata
import app.reader.DataSourceRegistry
import app.reader.SourceId
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class ReaderWebViewClientTest {
    @Test
    fun aResourceThatFailsToLoadIsAnsweredWithAnInternalError() {
        val storage = DataSourceRegistry()
        // The provider is registered under id 1, the number in the request path's resourceprovider
        // segment, so the request reaches this provider. Both of its fetch methods throw
        // FileNotFoundException.
        storage.resourceProviders[SourceId.ResourceProviderId(1)] = object : ResourceProvider {
            override fun getResourceManifest(): List<ResourceMetadata>? = null
            override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse =
                throw FileNotFoundException("/sdcard/Unduhan/café.epub")
            override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata =
                throw FileNotFoundException("/sdcard/Unduhan/café.epub")
        }
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("https://appinternal.telnetro.com/resourceprovider/1/OEBPS/chapter.xhtml")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The asset loader has no path handlers added, and the WebView argument is null. The !!
        // also requires the client to return a response rather than null.
        val response = ReaderWebViewClient(WebViewAssetLoader.Builder().build(), ResourceInterceptor(storage))
            .shouldInterceptRequest(null, request)!!
        // 500 is the answer produced for the FileNotFoundException thrown by fetch.
        assertEquals(500, response.statusCode)
    }
}
