/*
 * Parses URIs on one fixed host whose path segments are resourceprovider, an integer id, then the
 * resource path, and returns null for anything else. For example, the segments resourceprovider,
 * 7, css and a.css give id 7 and path css/a.css.
 */
package app.webresource

import android.net.Uri

data class ResourceProviderUrl(val path: String, val resourceProviderId: Int) {
    companion object {
        val parser = Parser()
    }

    class Parser {
        /**
         * Too few segments make first() or the index throw, and the catch turns that into null;
         * the scheme is not checked.
         */
        fun parse(uri: Uri): ResourceProviderUrl? = try {
            if (uri.host != "appinternal.telnetro.com") {
                null
            } else {
                if (uri.pathSegments.first() != "resourceprovider") {
                    null
                } else {
                    val resourceProviderId =
                        uri.pathSegments[1].toIntOrNull() ?: return null
                    val path = uri.pathSegments.drop(2).joinToString("/")
                    ResourceProviderUrl(path, resourceProviderId)
                }
            }
        } catch (_: Exception) {
            null
        }

        fun parseUrl(url: String): ResourceProviderUrl? {
            return try {
                val uri = Uri.parse(url)
                parse(uri)
            } catch (_: Exception) {
                null
            }
        }
    }
}
