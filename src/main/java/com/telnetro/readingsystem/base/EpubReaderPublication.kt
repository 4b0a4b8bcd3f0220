package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * # EPUBReaderPublication
 *
 * Generic interface representing an EPUB publication.
 */
public interface EpubReaderPublication : ReaderPublication{
    /**
     * Cover image url of this EPUB publication. This is the URL that points to the cover image resource so it can be rendered.
     */
    public val coverImageUrl: String?

    /**
     * Options that can recreate the Reader Publication.
     */
    public var options: EpubReaderPublicationOptions

    /**
     * Resource provider that provides access to resources contained in the EPUB publication
     */
    public val resourceProvider: ResourceProvider?

    /**
     * The primary default metadata of the source EPUB publication.
     */
    public val sourcePublicationMetadata: EpubPublicationMetadata

    /**
     * Creates a content position timeline for the current EPUB publication.
     *
     * @param readerDocuments Reader documents to create a content position timeline for.
     * @param options Options used to configure the created timeline
     * @param progressCallback Progress callback that can be used to report the progress of the operation.
     */
    public suspend fun createContentPositionTimeline(readerDocuments: List<ReaderDocument>, options: EpubContentPositionTimelineOptions = EpubContentPositionTimelineOptions.Characters(), progressCallback: (Double) -> Unit = {}): TelnetroResult<ContentPositionTimeline>
    public fun createContentPositionTimeline(readerDocuments: List<ReaderDocument>, options: EpubContentPositionTimelineOptions = EpubContentPositionTimelineOptions.Characters(), onSuccess: (ContentPositionTimeline) -> Unit, onFailure: (TelnetroError) -> Unit, progressCallback: (Double) -> Unit = {})
	
    /**
     * Creates a Media Overlay Synchronized Media Timeline for the current EPUB publication.
     *
     * @param readerDocuments Reader documents to create a timeline for.
     * @param config Configuration used when creating the timeline.
     * @param progressCallback Progress callback that can be used to report the progress of the operation.
     */
    public suspend fun createMediaOverlaySyncMediaTimeline(readerDocuments: List<ReaderDocument>, progressCallback: (Double) -> Unit = {}): TelnetroResult<SyncMediaTimeline>
    public suspend fun createMediaOverlaySyncMediaTimeline(readerDocuments: List<ReaderDocument>, config: MediaOverlaySyncMediaTimelineConfiguration, progressCallback: (Double) -> Unit = {}): TelnetroResult<SyncMediaTimeline>
    public fun createMediaOverlaySyncMediaTimeline(readerDocuments: List<ReaderDocument>, onSuccess: (SyncMediaTimeline) -> Unit, onFailure: (TelnetroError) -> Unit, progressCallback: (Double) -> Unit = {})
    /**
     * Each timeline builder comes as a suspend function plus a callback overload; the callback
     * form reports through onSuccess or onFailure instead of suspending. A failure comes as
     * TelnetroResult.Error or through onFailure, and no timeline is made. Timelines obtained here are
     * to be released with destroySyncMediaTimeline once finished, which frees their memory and
     * resources.
     */
    public fun createMediaOverlaySyncMediaTimeline(readerDocuments: List<ReaderDocument>, configuration: MediaOverlaySyncMediaTimelineConfiguration, onSuccess: (SyncMediaTimeline) -> Unit, onFailure: (TelnetroError) -> Unit, progressCallback: (Double) -> Unit = {})

    /**
     * Destroy a previously created `SyncMediaTimeline`. This should always be called when you are finished working with
     * the timeline, which will free up memory/resources.
     */
    public fun destroySyncMediaTimeline(mediaTimeline: SyncMediaTimeline)

    /**
     * Fetch the content location for a particular href.
     *
     * @param href The href to fetch the content location for.
     * @param baseUrl Base URL that a relative `href` is resolved against, or null.
     */
    public suspend fun fetchContentLocationFromHref(href: String, baseUrl: String? = null): TelnetroResult<ContentLocation?>
    public fun fetchContentLocationFromHref(href: String, baseUrl: String? = null, onSuccess: (ContentLocation?) -> Unit, onFailure: (TelnetroError) -> Unit)
}
