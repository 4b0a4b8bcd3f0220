package com.telnetro.readingsystem.base

/**
 * Unlike ContentLocation, only suspend Result forms exist here.
 */
interface ContentLocationContentResolver {
    suspend fun fetchTextContent(): Result<Array<TextContentFragmentData>>

    suspend fun fetchTextContentAfter(textLength: Int): Result<AfterTextContentFragmentData>

    suspend fun fetchTextContentBefore(textLength: Int): Result<BeforeTextContentFragmentData>
}
