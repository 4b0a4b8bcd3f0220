/*
 * Asks the native side, over the RESOURCE_PROVIDER bridge channel, to read the layout of a
 * publication's zip archive. The request carries the data source id, its size and the zip options,
 * and only the ZipArchiveInformation from the awaited reply is returned.
 */
package app.channel

import app.zip.ZipArchiveInformation
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest
import app.zip.ZipResourceProviderOptions

class ResourceProviderChannel : BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.RESOURCE_PROVIDER

    suspend fun fetchZipArchiveInformation(
        publicationDataSourceId: Int,
        publicationSize: Long,
        config: ZipResourceProviderOptions,
    ): ZipArchiveInformation {
        val incomingResponse = bridgeInput.request(
            ResourceProviderOutgoingRequest.FetchZipArchiveInformation(
                publicationDataSourceId,
                publicationSize,
                config
            ),
            channelId
        )
        // The cast throws ClassCastException when the reply is not a FetchZipArchiveInformation
        // response.
        return (incomingResponse.await() as ResourceProviderIncomingResponse.FetchZipArchiveInformation)
            .zipArchiveInformation
    }
}
