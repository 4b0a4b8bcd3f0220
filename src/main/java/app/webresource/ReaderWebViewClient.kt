/*
 * Routes WebView resource requests first to the asset loader, then, for one internal host, to the
 * resource interceptor, turning its HttpException subclasses into 405 or 400 responses and any
 * other exception into a 500. It also keeps navigation inside the page and lets a caller take over
 * when the render process dies.
 */
package app.webresource

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

internal class ReaderWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val interceptor: ResourceInterceptor
) : WebViewClientCompat() {

    /**
     * When set, a lost render process is reported as handled, so the system does not end the app;
     * when null the default behaviour applies.
     */
    var onRenderGone: (() -> Unit)? = null

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean =
        onRenderGone?.let {
            it()
            true
        } ?: super.onRenderProcessGone(view, detail)

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (request != null) {
            assetLoader.shouldInterceptRequest(request.url)?.let {
                return it
            }

            // If asset loader didn't return a response, try to check if we can use the resource interceptor
            interceptor.takeIf { request.url.host == "appinternal.telnetro.com" }?.let {
                try {
                    return it.handle(request)
                } catch (e: HttpException) {
                    return when (e) {
                        is MethodNotAllowedException -> it.errorResponse(
                            statusCode = 405,
                            reasonPhrase = "Method Not Allowed"
                        )
                        is BadRequestException -> it.errorResponse(
                            statusCode = 400,
                            reasonPhrase = "Bad request"
                        )
                        else -> it.errorResponse(
                            statusCode = 400,
                            reasonPhrase = "Bad request"
                        )
                    }
                } catch (e: Exception) {
                    // The exception message may be empty or not ASCII, which a reason phrase can't be.
                    return it.errorResponse(
                        statusCode = 500,
                        reasonPhrase = "Internal Error"
                    )
                }
            }
        }

        return null
    }

    /**
     * Returning true stops the WebView from navigating, so only blob: and data: URLs, and a null
     * URL, load in place.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return when {
            url == null -> false
            url.startsWith("blob:") -> false
            url.startsWith("data:") -> false
            else -> true
        }
    }
}
