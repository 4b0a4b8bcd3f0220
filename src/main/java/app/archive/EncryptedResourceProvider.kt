/*
 * Adds decryption on top of another resource provider for the resources listed in encryption.xml.
 * The init block keeps only entries whose URI parses and points into this provider's package,
 * keyed by path. It also indexes methods by name and rewrites manifest entries for encrypted
 * paths. fetch and fetchMetadata always call the backing provider first, then decide by path
 * whether to wrap or adjust its result.
 */
package app.archive

import app.encryption.XmlEncryptionEntry
import app.webresource.WarningLogger
import app.epub.EpubUri
import app.mediatype.ResourceMetadata
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import com.telnetro.readingsystem.base.EncryptionMethod

class EncryptedResourceProvider(
    xmlEncryptionEntries: List<XmlEncryptionEntry>,
    encryptionMethods: List<EncryptionMethod>,
    private val backingResourceProvider: ResourceProvider,
    private val packageIndex: Int,
) : ResourceProvider {
    private val encryptedEntries: Map<String, XmlEncryptionEntry>
    private val encryptionMethods: Map<String, EncryptionMethod>
    private val resourceManifest: List<ResourceMetadata>?

    override fun getResourceManifest(): List<ResourceMetadata>? {
        return resourceManifest
    }

    init {
        // A later entry for the same path replaces an earlier one.
        encryptedEntries = buildMap {
            for (entry in xmlEncryptionEntries) {
                val resourceUri = EpubUri.parseOrNull(entry.resourceUri)
                if (resourceUri == null) {
                    WarningLogger.warn("The encryption.xml entry with URI '${entry.uri}' refers to a resource outside the EPUB package." )
                } else if (resourceUri.packageIndex != packageIndex) {
                    WarningLogger.warn("The encryption.xml entry with URI '${entry.uri}' refers to a resource outside the EPUB package.")
                } else {
                    put(resourceUri.path, entry)
                }
            }
        }

        this.encryptionMethods = encryptionMethods.associateBy { it.name }

        // A null backing manifest stays null.
        resourceManifest = backingResourceProvider.getResourceManifest()?.map {
            if (encryptedEntries.containsKey(it.path)) {
                it.copy(
                    isStored = false,
                    size = null
                )
            } else {
                it
            }
        }
    }

    override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse {
        // The backing fetch runs before the encryption lookup, so an unknown path fails there.
        val backingResponse: ResourceResponse = backingResourceProvider.fetch(path, options)

        val encryptedEntry = encryptedEntries[path]

        return if (encryptedEntry != null) {
            // Decryption needs the whole encrypted body, so byte ranges cannot be served for
            // encrypted resources.
            if (options.range != null) {
                throw RangeNotSupportedException()
            }

            // The method is resolved by name at fetch time, so an entry naming an unregistered
            // method fails only when that resource is requested.
            val encryptionMethod = encryptionMethods[encryptedEntry.encryptionMethodName]
                ?: throw UnsupportedEncryptionException(encryptedEntry.encryptionMethodName)

            DecryptingResourceResponse(backingResponse, encryptionMethod, encryptedEntry)
        } else {
            backingResponse
        }
    }

    override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata {
        val backingMetadata: ResourceMetadata = backingResourceProvider.fetchMetadata(
            path,
            options
        )

        val encryptedEntry = encryptedEntries[path]

        return if (encryptedEntry != null) {
            // The lookup result is unused; the lookup only makes metadata requests fail the same
            // way fetch does when the method is unknown.
            encryptionMethods[encryptedEntry.encryptionMethodName]
                ?: throw UnsupportedEncryptionException(encryptedEntry.encryptionMethodName)

            return backingMetadata.copy(
                isStored = false,
                size = null
            )
        } else {
            backingMetadata
        }
    }
}
