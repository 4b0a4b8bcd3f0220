package app.channel

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest

class ContentPositionTimelineChannel :
    BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.CONTENT_POSITION_TIMELINE

    /**
     * The cast throws ClassCastException if the bridge answers with a different response type;
     * every fetch here shares that rule.
     */
    suspend fun fetchLocatorAsRange(contentId: Int, timelinePosition: Int, fuzzyRange: Int) = run {
        val request =
            ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange(
                timelineId = contentId,
                startPosition = timelinePosition,
                endPosition = fuzzyRange,
            )
        // Suspends until the bridge answers; requires bridgeInput to be set first.
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        ContentPositionTimelineIncomingResponse.FetchLocatorAsRange
                ).locator
    }

    /**
     * Same request and response pattern as the range variant, without a fuzzy margin.
     */
    suspend fun fetchLocator(contentId: Int, timelinePosition: Int) = run {
        val request =
            ContentPositionTimelineOutgoingRequest.FetchLocator(
                timelineId = contentId,
                contentPosition = timelinePosition,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        ContentPositionTimelineIncomingResponse.FetchLocator
                ).locator
    }

    /**
     * Returns the timeline position the bridge computes for the locator in the given content.
     */
    suspend fun fetchTimelinePosition(contentId: Int, locator: SimpleLocatorData): Int {
        val request =
            ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(
                timelineId = contentId,
                locator = locator,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        return (
                response.await() as
                        ContentPositionTimelineIncomingResponse.FetchTimelinePosition
                ).timelinePosition
    }

    /**
     * Result type follows the timelineRange field of the response.
     */
    suspend fun fetchTimelineRange(contentId: Int, locator: SimpleLocatorData) = run {
        val request =
            ContentPositionTimelineOutgoingRequest.FetchTimelineRange(
                timelineId = contentId,
                locator = locator,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        ContentPositionTimelineIncomingResponse.FetchTimelineRange
                ).timelineRange
    }

    /**
     * True when the bridge reports that the locator overlaps the given content.
     */
    suspend fun intersectsLocator(contentId: Int, locator: SimpleLocatorData): Boolean {
        val request =
            ContentPositionTimelineOutgoingRequest.IntersectsLocator(
                timelineId = contentId,
                locator = locator,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        return (
                response.await() as
                        ContentPositionTimelineIncomingResponse.IntersectsLocator
                ).result
    }
}
