/*
 * Declares what a publication offers a reader: its spine, timeline units, sync media formats, a
 * default locator URL, the source publication and lookup of a content location from a locator.
 * Each asynchronous operation comes twice: as a suspend function returning Any?, and as a callback
 * form that reports failures as TelnetroException.
 */
package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.core.locator.SimpleLocatorData

interface ReaderPublication {
    val spine: List<ReaderDocument>
    val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>
    val availableSyncMediaFormats: List<SyncMediaFormat>
    val defaultLocatorUrl: String?
    val sourcePublication: Publication
    fun getContentLocation(locator: SimpleLocatorData): ContentLocation

    suspend fun fetchPublicationNavigation(): Any?

    fun fetchPublicationNavigation(successCallback: (ReaderPublicationNavigationData) -> Unit, errorCallback: (TelnetroException) -> Unit)

    suspend fun fetchResourceData(resourceUrl: String): Any?

    fun fetchResourceData(resourceUrl: String, successCallback: (ByteArray) -> Unit, errorCallback: (TelnetroException) -> Unit)

    /**
     * progressCallback defaults to a no-op in both forms, so callers may omit it.
     */
    suspend fun createTtsSyncMediaTimeline(readerDocuments: List<ReaderDocument>, config: TtsSyncMediaTimelineConfiguration, progressCallback: (Double) -> Unit = {}): Any?

    fun createTtsSyncMediaTimeline(readerDocuments: List<ReaderDocument>, config: TtsSyncMediaTimelineConfiguration, successCallback: (SyncMediaTimeline) -> Unit, errorCallback: (TelnetroException) -> Unit, progressCallback: (Double) -> Unit = {})
}
