package app.channel

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import app.reader.DefaultSyncMediaPlayer

/**
 * Bridges sync media timeline queries. Each query is keyed by the uid of a timeline item.
 */
class SyncMediaChannel : BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.SYNC_MEDIA_TIMELINE
    var interactor: SyncMediaInteractor? = null

    /**
     * Returns null while no interactor is attached, or when the interactor has no item for uid.
     */
    fun getTimelineItem(uid: Int): DefaultSyncMediaPlayer? = interactor?.getSyncMediaPlayer(uid)

    /**
     * Maps a locator to a timeline position.
     */
    suspend fun fetchTimelinePosition(
        uid: Int,
        reference: SimpleLocatorData,
    ): SyncMediaTimelinePositionData {
        val incomingResponse =
            bridgeInput.request(SyncMediaOutgoingRequest.FetchTimelinePosition(uid, reference), channelId)
        return (incomingResponse.await() as SyncMediaIncomingResponse.FetchTimelinePosition).timelinePositionData
    }

    /**
     * Inverse of fetchTimelinePosition: maps a timeline position back to a locator.
     */
    suspend fun fetchLocator(uid: Int, reference: SyncMediaTimelinePositionData): SimpleLocatorData {
        val incomingResponse =
            bridgeInput.request(SyncMediaOutgoingRequest.FetchLocator(uid, reference), channelId)
        return (incomingResponse.await() as SyncMediaIncomingResponse.FetchLocator).locator
    }

    fun attachInteractor(interactor: SyncMediaInteractor) {
        this.interactor = interactor
    }

    /**
     * As with the other fetches, an unexpected response type throws on the cast rather than
     * returning null.
     */
    suspend fun fetchTimelineRange(uid: Int, reference: SimpleLocatorData): SyncMediaTimelineRangeData {
        val incomingResponse =
            bridgeInput.request(SyncMediaOutgoingRequest.FetchTimelineRange(uid, reference), channelId)
        return (incomingResponse.await() as SyncMediaIncomingResponse.FetchTimelineRange).timelineRangeData
    }
}
