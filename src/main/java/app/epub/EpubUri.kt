package app.epub

import app.webresource.ResourceProviderUrl

/**
 * A resource of an EPUB package as a resource provider URL names it: the provider (package) index
 * and the path inside the package.
 */
class EpubUri(val packageIndex: Int, val path: String) {
    /**
     * The URL's resourceProviderId becomes packageIndex.
     */
    companion object {
        /** Null when [uri] is not a resource provider URL. */
        fun parseOrNull(uri: String): EpubUri? =
            ResourceProviderUrl.parser.parseUrl(uri)?.let { EpubUri(it.resourceProviderId, it.path) }
    }
}
