/*
 * Answers WebView requests for resource-provider URLs. handle parses the URL, reads the optional
 * X-Telnetro-Range header and the Accept list, then looks up the provider by id in storage. HEAD
 * asks the provider only for metadata, while GET fetches the content stream. Both turn the
 * metadata into headers through buildHeaders and reply 200 OK, and failures surface as thrown
 * exceptions rather than error responses.
 */
package app.webresource

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.mediatype.ByteRange
import app.mediatype.ResourceMetadata
import app.reader.DataSourceRegistry
import app.reader.SourceId
import com.telnetro.core.io.ResourceRequestOptions

/**
 * Serves HEAD and GET for resource-provider URLs by looking up the provider id in
 * storage.resourceProviders. A bad URL, an unknown provider or any other method throws instead of
 * returning a response.
 */
internal class ResourceInterceptor(
    private val storage: DataSourceRegistry
) {
    companion object {
        private val parser = ResourceProviderUrl.parser
    }

    /**
     * Builds a plain-text response with the given status and no body.
     */
    fun errorResponse(
        statusCode: Int,
        reasonPhrase: String,
        headers: Map<String, String>? = null
    ): WebResourceResponse =
        WebResourceResponse("text/plain", "utf-8", statusCode, reasonPhrase, headers, null)

    /**
     * Splits the Accept header on commas and trims each entry, so parameters such as ;q=0.9 stay
     * attached; returns null when the header is absent.
     */
    private fun getAcceptList(request: WebResourceRequest): ArrayList<String>? {
        val acceptString = request.getRequestHeaders()["Accept"]

        return acceptString?.run {
            val acceptList = arrayListOf<String>()
            this.run { this.split(",").forEach { acceptList.add(it.trim()) } }
            acceptList
        }
    }

    private fun buildHeaders(
        metadata: ResourceMetadata,
        path: String,
        range: ByteRange?,
        options: ResourceRequestOptions
    ): MutableMap<String, String> {
        // Accept-Ranges is bytes only when acceptsRanges is exactly true; false and null both give
        // none.
        val headers: MutableMap<String, String> = mutableMapOf(
            "Cache-Control" to "no-store",
            "Accept-Ranges" to if (metadata.acceptsRanges == true) "bytes" else "none"
        )

        // Falls back to the text after the last dot of the path; a path without a dot uses the
        // whole path as the lookup key.
        val mimeType =
            metadata.mediaType ?: mimeTypesByExtension[path.split(".").last()]

        mimeType?.let {
            headers["Content-Type"] = mimeType
        }

        // A range with start 100 and end 200 gives a length of 100; with no range, or a range
        // without an end, the metadata size is used.
        val contentLength = range?.let {
            range.end?.minus(range.start)
        } ?: metadata.size

        contentLength?.let {
            headers["Content-Length"] = contentLength.toString()
        }

        // Start 0, end 500 and size 1000 give bytes 0-499/1000; an unknown size prints *, and with
        // neither an end nor a size the header is left out.
        val contentRange = options.range?.let { range ->
            (range.end ?: metadata.size)?.let { endOffset ->
                "bytes " + range.start + "-" + (endOffset - 1) + "/" + (metadata.size
                    ?.toString() ?: "*")
            }
        }

        contentRange?.let { headers["X-Telnetro-Content-Range"] = it }

        return headers
    }

    private fun parseRange(request: WebResourceRequest): ByteRange? {
        val xTelnetroRangeHeader = request.getRequestHeaders()["X-Telnetro-Range"]

        if (xTelnetroRangeHeader != null) {
            if (xTelnetroRangeHeader.contains("bytes")) {
                val cleanedRange = xTelnetroRangeHeader.removePrefix("bytes=")
                val rangeParts =
                    cleanedRange.split("-")

                // bytes=0-499 yields start 0 and exclusive end 500; a form like bytes=500- leaves
                // an empty last part, and toLong then throws NumberFormatException.
                val startRange = rangeParts.first().toLong()
                val endRangeExclusive = rangeParts.last().toLong() + 1

                return ByteRange(
                    startRange, endRangeExclusive,
                )
            } else {
                throw BadRequestException("The request does not contain the correct data")
            }
        } else {
            return null
        }
    }

    fun handle(request: WebResourceRequest): WebResourceResponse? {
        // Every branch either returns a non-null response or throws, so callers never get null
        // here.
        return when (request.getMethod()) {
            "HEAD" -> {
                val url = parser.parse(request.getUrl()) ?: run {
                    throw BadRequestException("Invalid URL ${request.getUrl()}")
                }

                val resourceProviderId = url.resourceProviderId
                val path = url.path

                val range = parseRange(request)
                val acceptList = getAcceptList(request)

                val options = ResourceRequestOptions(
                    acceptList,
                    range
                )

                // An unregistered id makes let skip, which leaves headers null and reaches the
                // not-found throw below.
                val headers = storage.resourceProviders[SourceId.ResourceProviderId(resourceProviderId)]?.let {
                    val metadata = it.fetchMetadata(path, ResourceRequestOptions(acceptList, range))
                    buildHeaders(metadata, path, range, options)
                }

                headers?.let {
                    // Status stays 200 even for ranged requests, and the range is reported only
                    // through X-Telnetro-Content-Range; the MIME type travels in the headers
                    // rather than the constructor.
                    return WebResourceResponse(
                        null,
                        null,
                        200,
                        "OK",
                        headers,
                        null
                    )
                }

                throw ResourceNotFoundException("Resource provider not found")
            }
            "GET" -> {
                val url = parser.parse(request.getUrl()) ?: run {
                    throw BadRequestException("Invalid URL ${request.getUrl()}")
                }

                val resourceProviderId = url.resourceProviderId
                val path = url.path

                val range = parseRange(request)
                val acceptList = getAcceptList(request)

                val options = ResourceRequestOptions(
                    acceptList,
                    range
                )

                val response = storage.resourceProviders[SourceId.ResourceProviderId(resourceProviderId)]?.let {
                    // The metadata on the provider's fetch response, rather than a separate
                    // metadata call, drives the headers, and its stream becomes the body.
                    val response = it.fetch(path, options)
                    val headers = buildHeaders(response.metadata, path, range, options)
                    WebResourceResponse(
                        null,
                        null,
                        200,
                        "OK",
                        headers,
                        response.asInputStream(),
                    )
                }

                response?.let { return response }

                throw ResourceNotFoundException("Resource provider not found")
            }
            else -> {
                throw MethodNotAllowedException("Method was not either get or head")
            }
        }
    }
}
