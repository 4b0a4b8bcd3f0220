/*
 * Translates between content locators and timeline positions by asking the bridge. Each method
 * builds an outgoing request for a timeline id, sends it on this channel with sendRequest,
 * suspends on the returned deferred, and casts the answer to the matching incoming response type
 * before returning one field. A response of any other type makes the cast throw
 * ClassCastException.
 */
package app.channel

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest

class ContentPositionTimelineChannel :
    BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.CONTENT_POSITION_TIMELINE

    /**
     * run makes the value of its last expression, the response's locator, the function's result,
     * so the return type is inferred from that field.
     */
    suspend fun fetchLocatorAsRange(timelineId: Int, startPosition: Int, endPosition: Int) = run {
        val request =
            ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange(
                timelineId = timelineId,
                startPosition = startPosition,
                endPosition = endPosition,
            )
        // sendRequest hands back a deferred, and the coroutine suspends at await until the bridge
        // answers.
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        ContentPositionTimelineIncomingResponse.FetchLocatorAsRange
                ).locator
    }

    /**
     * Same request and response pattern as the range variant, for a single position.
     */
    suspend fun fetchLocator(timelineId: Int, contentPosition: Int) = run {
        val request =
            ContentPositionTimelineOutgoingRequest.FetchLocator(
                timelineId = timelineId,
                contentPosition = contentPosition,
            )
        // The timeline id and position are forwarded unchanged; no range check is done on this
        // side.
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        ContentPositionTimelineIncomingResponse.FetchLocator
                ).locator
    }

    /**
     * Returns the timeline position the bridge computes for the locator in the given timeline.
     */
    suspend fun fetchTimelinePosition(timelineId: Int, locator: SimpleLocatorData): Int {
        // Declares Int explicitly, unlike the run-based variants whose return types come from the
        // response field.
        val request =
            ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(
                timelineId = timelineId,
                locator = locator,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        return (
                response.await() as
                        ContentPositionTimelineIncomingResponse.FetchTimelinePosition
                ).timelinePosition
    }

    /**
     * Reverse of the locator lookups: maps a locator to its range on the timeline and returns the
     * response's timelineRange.
     */
    suspend fun fetchTimelineRange(timelineId: Int, locator: SimpleLocatorData) = run {
        val request =
            ContentPositionTimelineOutgoingRequest.FetchTimelineRange(
                timelineId = timelineId,
                locator = locator,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        (
                response.await() as
                        ContentPositionTimelineIncomingResponse.FetchTimelineRange
                ).timelineRange
    }

    /**
     * True when the bridge reports that the locator overlaps the given timeline.
     */
    suspend fun intersectsLocator(timelineId: Int, locator: SimpleLocatorData): Boolean {
        val request =
            ContentPositionTimelineOutgoingRequest.IntersectsLocator(
                timelineId = timelineId,
                locator = locator,
            )
        val response = bridgeInput.sendRequest(request, channelId)
        // result is the bridge's answer as received; nothing is checked or combined here.
        return (
                response.await() as
                        ContentPositionTimelineIncomingResponse.IntersectsLocator
                ).result
    }
}
