/*
 * Wraps another response and decrypts its bytes on each read, using the given method and
 * encryption.xml entry; abort passes straight through.
 */
package app.archive

import app.encryption.XmlEncryptionEntry
import app.mediatype.ResourceMetadata
import com.telnetro.core.io.ResourceResponse
import com.telnetro.readingsystem.base.EncryptionMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.io.InputStream
import kotlin.coroutines.CoroutineContext

class DecryptingResourceResponse(
    private val backingResourceResponse: ResourceResponse,
    private val encryptionMethod: EncryptionMethod,
    private val xmlEncryptionEntry: XmlEncryptionEntry,
) : ResourceResponse, CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    override fun abort() {
        backingResourceResponse.abort()
    }

    override fun asBytes(): ByteArray {
        // Reads the whole backing body and decrypts it again on every call, and asInputStream
        // buffers this full result.
        return encryptionMethod.decrypt(backingResourceResponse.asBytes(), metadata, xmlEncryptionEntry)
    }

    override fun asInputStream(): InputStream {
        return asBytes().inputStream()
    }

    override val metadata: ResourceMetadata get() {
        // The decrypted length is not known from the backing size, so the size is cleared and the
        // resource is reported as not stored.
        return backingResourceResponse.metadata.copy(
            isStored = false,
            size = null
        )
    }
}
