package app.channel

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import app.reader.DefaultSyncMediaPlayer

/**
 * Bridges sync media timeline queries. Each query is keyed by the id of a sync media timeline.
 */
class SyncMediaChannel : BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.SYNC_MEDIA_TIMELINE
    var interactor: SyncMediaInteractor? = null

    /**
     * Returns null while no interactor is attached, or when the interactor has no player for playerId.
     */
    fun getSyncMediaPlayer(playerId: Int): DefaultSyncMediaPlayer? = interactor?.getSyncMediaPlayer(playerId)

    /**
     * Maps a locator to a timeline position.
     */
    suspend fun fetchTimelinePosition(
        timelineId: Int,
        locator: SimpleLocatorData,
    ): SyncMediaTimelinePositionData {
        val incomingResponse =
            bridgeInput.request(SyncMediaOutgoingRequest.FetchTimelinePosition(timelineId, locator), channelId)
        return (incomingResponse.await() as SyncMediaIncomingResponse.FetchTimelinePosition).timelinePositionData
    }

    /**
     * Inverse of fetchTimelinePosition: maps a timeline position back to a locator.
     */
    suspend fun fetchLocator(timelineId: Int, position: SyncMediaTimelinePositionData): SimpleLocatorData {
        val incomingResponse =
            bridgeInput.request(SyncMediaOutgoingRequest.FetchLocator(timelineId, position), channelId)
        return (incomingResponse.await() as SyncMediaIncomingResponse.FetchLocator).locator
    }

    fun attachInteractor(interactor: SyncMediaInteractor) {
        this.interactor = interactor
    }

    /**
     * As with the other fetches, an unexpected response type throws on the cast rather than
     * returning null.
     */
    suspend fun fetchTimelineRange(timelineId: Int, locator: SimpleLocatorData): SyncMediaTimelineRangeData {
        val incomingResponse =
            bridgeInput.request(SyncMediaOutgoingRequest.FetchTimelineRange(timelineId, locator), channelId)
        return (incomingResponse.await() as SyncMediaIncomingResponse.FetchTimelineRange).timelineRangeData
    }
}
