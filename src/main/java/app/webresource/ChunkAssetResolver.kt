/*
 * Serves byte ranges of registered data sources to the WebView as octet-stream responses, taking
 * the source id and the start and end offsets from the request path. Every failure, from a
 * malformed path or unknown source to an exception while reading, becomes the same 404 response,
 * while a chunk of the wrong length is only logged.
 */
package app.webresource

import android.util.Log
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel
import app.reader.DataSourceRegistry
import app.reader.SourceId
import java.io.ByteArrayInputStream

/**
 * Registered as a WebViewAssetLoader path handler, so the path it receives is what follows the
 * handler's prefix.
 */
internal class ChunkAssetResolver(private val storage: DataSourceRegistry) : WebViewAssetLoader.PathHandler {

    companion object {
        /**
         * Used by both success and error responses; they allow any origin to GET and let scripts
         * read Content-Length.
         */
        private val defaultHeaders = mapOf(
            "Cache-Control" to "no-cache",
            "Access-Control-Allow-Methods" to "GET",
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Expose-Headers" to "Content-Length"
        )
    }

    override fun handle(path: String): WebResourceResponse {
        // A leading or trailing slash yields an extra empty part, so "/7/0/100" fails the size
        // check below.
        val pathParts = path.split("/")

        // The path is expected to be a string with three parts separated by a slash.
        // 1. The data source ID
        // 2. The offset where the chunk begins
        // 3. The offset where the chunk ends
        if (pathParts.size != 3) {
            return errorResponse()
        }

        val dataSourceId = pathParts[0].toIntOrNull()
        val fromOffset = pathParts[1].toLongOrNull()
        val toOffset = pathParts[2].toLongOrNull()

        if (dataSourceId == null || fromOffset == null || toOffset == null) {
            return errorResponse()
        }

        val dataSource = storage.getDataSource(SourceId.DataSourceId(dataSourceId))
            ?: return errorResponse()

        return try {
            val bytes = dataSource.fetchChunk(fromOffset, toOffset)

            // For "7/100/300", 200 bytes are expected; a shorter or longer array is still sent
            // with status 200 after logging.
            if (bytes.size.toLong() != toOffset - fromOffset) {
                val message =
                    "Expected RandomAccessDataSource.fetchChunk($fromOffset, $toOffset) to return ${toOffset - fromOffset} " +
                            "bytes of data. Actually got ${bytes.size} bytes."
                if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                    Log.e("TelnetroReaderFramework", message)
                }
            }

            WebResourceResponse(
                "application/octet-stream",
                null,
                200,
                "OK",
                ChunkAssetResolver.defaultHeaders,
                ByteArrayInputStream(bytes)
            )
        } catch (e: Exception) {
            errorResponse()
        }
    }

    private fun errorResponse(): WebResourceResponse {
        return WebResourceResponse(
            "text/plain",
            "utf-8",
            404,
            "ERROR",
            ChunkAssetResolver.defaultHeaders,
            null
        )
    }
}
