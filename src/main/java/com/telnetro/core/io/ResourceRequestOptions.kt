package com.telnetro.core.io

import app.mediatype.ByteRange

/**
 * How a resource is asked for: the accepted media types (as in an Accept header) and an optional
 * byte range.
 */
data class ResourceRequestOptions(
    val acceptList: List<String>? = null,
    val range: ByteRange? = null,
)
