/*
 * Sends publication-load requests and configuration to a native reading system engine over the
 * bridge, and turns the engine's replies into PublicationLoadedResponse values. Each load method
 * builds a typed outgoing request from its config and passes it to bridgeInput.request on the
 * READING_SYSTEM_ENGINE channel. It then suspends on await and casts the reply to the response
 * type that matches the request. EPUB and PDF each have two entry points that differ only in the
 * config type they read, so both methods of a pair produce the same request shape. The
 * resource-provider load is keyed by a ResourceProviderId instead of a data source id, and
 * configuration is a one-way notification with no reply.
 */
package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.readingsystemengine.NativeResourceProviderOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.WebClientOptions
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import app.reader.PublicationLoadedResponse
import app.reader.SourceId

class ReadingSystemEngineChannel : BridgeChannel() {
    /**
     * Holds the interactor passed to attachInteractor; it stays null until that call is made.
     */
    var interactor: ReaderInteractor? = null

    override val channelId: NativeBridgeChannelId
        get() = NativeBridgeChannelId.READING_SYSTEM_ENGINE

    /**
     * Sends the data source's id and byte size with the EPUB options from config, and sends the
     * encryption methods as their names only. The await suspends until the engine replies, and the
     * cast throws ClassCastException if the reply is not a LoadEpub response.
     */
    suspend fun loadEpub(
        dataSourceId: SourceId.DataSourceId,
        config: EpubRandomAccessDataSourceLoadConfig
    ): PublicationLoadedResponse {
        val incomingResponse = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                dataSourceId = dataSourceId.value,
                dataSourceSize = config.publicationDataSource.size,
                encryptionMethodNames = config.encryptionMethods.map { it.name },
                epubReaderPublicationOptions = config.readerPublicationOptions,
                readingSessionOptions = config.readingSessionOptions,
                zipResourceProviderOptions = config.zipResourceProviderOptions
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        )
        // Pairs the reply with the caller's dataSourceId, so the result stays tied to the source
        // it was loaded from.
        return PublicationLoadedResponse(
            dataSourceId,
            incomingResponse.await() as ReadingSystemEngineIncomingResponse.LoadEpub
        )
    }

    /**
     * Follows the same flow as loadEpub for PDF, but sends no encryption names or zip options:
     * only the session, publication and reader options plus the source size.
     */
    suspend fun loadPdf(
        dataSourceId: SourceId.DataSourceId,
        config: PdfRandomAccessDataSourceLoadConfig
    ): PublicationLoadedResponse {
        val incomingResponse = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                dataSourceId = dataSourceId.value,
                readingSessionOptions = config.readingSessionOptions,
                pdfPublicationOptions = config.publicationOptions,
                pdfReaderPublicationOptions = config.readerPublicationOptions,
                dataSourceSize = config.publicationDataSource.size
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        )
        return PublicationLoadedResponse(
            dataSourceId,
            incomingResponse.await() as ReadingSystemEngineIncomingResponse.LoadPdf
        )
    }

    /**
     * Builds the same LoadEpub request as loadEpub, but reads the size and options directly from a
     * PublicationLoadConfiguration.Epub rather than from a data source config.
     */
    suspend fun loadEpubPublication(
        dataSourceId: SourceId.DataSourceId,
        epub: PublicationLoadConfiguration.Epub
    ): PublicationLoadedResponse {
        val incomingResponse = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                dataSourceId = dataSourceId.value,
                dataSourceSize = epub.size,
                encryptionMethodNames = epub.encryptionMethods.map { it.name },
                epubReaderPublicationOptions = epub.readerPublicationOptions,
                readingSessionOptions = epub.readingSessionOptions,
                zipResourceProviderOptions = epub.zipResourceProviderOptions
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        )
        return PublicationLoadedResponse(
            dataSourceId,
            incomingResponse.await() as ReadingSystemEngineIncomingResponse.LoadEpub
        )
    }

    /**
     * PDF counterpart of loadEpubPublication; the request matches the one loadPdf sends, except
     * that the size is taken from pdf.size.
     */
    suspend fun loadPdfPublication(
        dataSourceId: SourceId.DataSourceId,
        pdf: PublicationLoadConfiguration.Pdf
    ): PublicationLoadedResponse {
        val incomingResponse = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                dataSourceId = dataSourceId.value,
                readingSessionOptions = pdf.readingSessionOptions,
                pdfPublicationOptions = pdf.publicationOptions,
                pdfReaderPublicationOptions = pdf.readerPublicationOptions,
                dataSourceSize = pdf.size
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        )
        return PublicationLoadedResponse(
            dataSourceId,
            incomingResponse.await() as ReadingSystemEngineIncomingResponse.LoadPdf
        )
    }

    /**
     * Loads an EPUB whose resources come from a resource provider. The manifest is read from
     * config.resourceProvider when the request is built, and the provider id travels inside
     * NativeResourceProviderOptions rather than as a data source id.
     */
    suspend fun loadEpubWithResourceProvider(
        resourceAccessId: SourceId.ResourceProviderId,
        config: EpubResourceProviderLoadConfig
    ): PublicationLoadedResponse {
        // The flags are fixed: the provider waits for configuration and page items are not
        // fetched. enableBuiltinEncryptionMethods is false, so the engine does not decrypt with
        // its built-in methods.
        val incomingResponse = bridgeInput.request(
            ReadingSystemEngineOutgoingRequest.LoadEpubWithResourceProvider(
                epubReaderPublicationOptions = config.readerPublicationOptions,
                readingSessionOptions = config.readingSessionOptions,
                resourceProviderOptions = NativeResourceProviderOptions(
                    id = resourceAccessId.value,
                    manifest = config.resourceProvider.getResourceManifest(),
                    waitForConfiguration = true,
                    fetchPageItems = false
                ),
                ocfHashSignature = config.hashSignature,
                enableBuiltinEncryptionMethods = false
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider
        // Unlike the data-source loads, this result is assembled field by field from the reply's
        // publicationId, both publication objects and the XML encryption entries, together with
        // the provider id.
        return PublicationLoadedResponse(
            incomingResponse.publicationId,
            resourceAccessId,
            incomingResponse.readerPublication,
            incomingResponse.publication,
            incomingResponse.xmlEncryptionEntries
        )
    }

    fun attachInteractor(interactor: ReaderInteractor) {
        this.interactor = interactor
    }

    /**
     * Sends the license options as a one-way notification, so this returns without waiting for the
     * engine. Native capability detection is off, SMIL synchronization is on, and the web client
     * does not fetch resource provider data.
     */
    fun configure(licenseOptions: ReadingSystemEngineLicenseOptions) {
        send(
            ReadingSystemEngineOutgoingNotification.Configuration(
                options = licenseOptions,
                detectNativeCapabilities = false,
                webClientOptions = WebClientOptions(
                    smilSynchronize = true,
                    fetchResourceProviderData = false
                )
            )
        )
    }
}
