package com.telnetro.readingsystem.base

/**
 * Unlike ContentLocation, only suspend forms exist here; null means no text was returned.
 */
interface ContentLocationContentResolver {
    suspend fun fetchTextContent(): String?

    suspend fun fetchTextContentAfter(textLength: Int): String?

    suspend fun fetchTextContentBefore(textLength: Int): String?
}
