package com.telnetro.core.io

import app.mediatype.ResourceMetadata
import java.io.InputStream

/**
 * One fetched resource; its data can be read once, as bytes or as a stream.
 */
interface ResourceResponse {
    val metadata: ResourceMetadata

    /**
     * Only one of asBytes and asInputStream can be used, and only once.
     */
    fun asBytes(): ByteArray

    fun asInputStream(): InputStream

    /**
     * Stops reading; later reads fail.
     */
    fun abort()
}
