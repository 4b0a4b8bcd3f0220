/*
 * Answers requests for text at, after and before one fixed locator by passing each request, tagged
 * with sourceId, to the publication bridge. The resolver keeps no state beyond its three
 * constructor values.
 */
package app.reader

import app.channel.ReaderPublicationBridge
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentLocationContentResolver

/**
 * Resolves text content at and around a locator through a [ReaderPublicationBridge].
 */
internal class ContentLocationResolver(
    private val sourceId: Int,
    private val locator: SimpleLocatorData,
    private val channel: ReaderPublicationBridge
) : ContentLocationContentResolver {

    override suspend fun fetchTextContent(): String? = channel.fetchTextContent(sourceId, locator)
    /**
     * characterLength is passed through unchanged, so limits and null results are left to the
     * bridge.
     */
    override suspend fun fetchTextContentAfter(characterLength: Int): String? =
        channel.fetchTextContentAfter(sourceId, locator, characterLength)

    override suspend fun fetchTextContentBefore(characterLength: Int): String? =
        channel.fetchTextContentBefore(sourceId, locator, characterLength)
}
