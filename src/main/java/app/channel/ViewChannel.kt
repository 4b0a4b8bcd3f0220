/*
 * Sends the reader view's requests to the page and answers the page progression timeline lookups.
 * Each suspend method wraps its arguments in a ViewOutgoingRequest and sends it through
 * bridgeInput under this channel's id. It then suspends until the Deferred completes and casts the
 * reply to the matching ViewIncomingResponse to take out its result. A failed request rethrows its
 * error from await. A reply of another type makes the cast throw ClassCastException.
 */
package app.channel

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.PageProgressionTimelineInteractor
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import geometry.ViewportPoint

/**
 * The reader view's channel: its requests to the page, and the page's view notifications, which
 * go to [viewEventListener].
 */
class ViewChannel : BridgeChannel(), PageProgressionTimelineInteractor {
    /**
     * Every request this channel sends goes out under this id.
     */
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.VIEW

    /**
     * Null until a listener is set, either by assigning it here or through setEventListener.
     */
    var viewEventListener: ViewEventListener? = null

    fun setEventListener(listener: ViewEventListener) {
        viewEventListener = listener
    }

    suspend fun fetchRects(
        visiblePageIndex: Int,
        locator: SimpleLocatorData?,
        options: VisibleContentRectsOptions,
    ): VisibleContentRectsResultData {
        val response = bridgeInput.request(ViewOutgoingRequest.FetchRectsForVisibleContent(visiblePageIndex, locator, options), channelId)
        return (response.await() as ViewIncomingResponse.FetchRectsForVisibleContent).result
    }

    /**
     * Waits for the page's reply but drops it, and always uses the default ReaderViewGotoOptions.
     */
    suspend fun goTo(locator: SimpleLocatorData) {
        bridgeInput.request(ViewOutgoingRequest.GoTo(locator, ReaderViewGotoOptions()), channelId).await()
    }

    /**
     * Unlike the other calls, the reply is returned as it is, without a cast.
     */
    suspend fun scrollBy(length: ViewportPoint): NativeBridgeMessage =
        bridgeInput.request(ViewOutgoingRequest.ScrollBy(length), channelId).await()

    /**
     * Null when the page's reply carries no locator for that page index.
     */
    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData? {
        val response = bridgeInput.request(ViewOutgoingRequest.FetchLocatorFromPageIndex(pageIndex), channelId)
        return (response.await() as ViewIncomingResponse.FetchLocatorFromPageIndex).locator
    }

    override suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): SimpleLocatorData? {
        val response = bridgeInput.request(ViewOutgoingRequest.FetchLocatorFromPosition(position), channelId)
        return (response.await() as ViewIncomingResponse.FetchLocatorFromPosition).locator
    }

    /**
     * Null when the page's reply carries no position for the locator.
     */
    override suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): PageProgressionTimelinePositionData? {
        val response = bridgeInput.request(ViewOutgoingRequest.FetchPositionFromLocator(locator), channelId)
        return (response.await() as ViewIncomingResponse.FetchPositionFromLocator).position
    }
}
