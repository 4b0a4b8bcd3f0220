/*
 * Declares thirteen sync media player callbacks with no default bodies, so an implementer must
 * override every one, even those it ignores. Four of them take no argument at all, and the rest
 * take event, position or state objects of separate types.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData

/**
 * Events of a sync media player.
 */
interface OnSyncMediaPlayerEventListener {
    /**
     * onReady through onEndReached carry no data; the call alone signals the change.
     */
    fun onReady()
    fun onPlay()
    fun onPaused()
    fun onEndReached()
    fun onError(event: SyncMediaErrorEngineEventData)
    fun onWaiting(event: SyncMediaWaitingEngineEventData)
    /**
     * onSeeking and onSeeked receive the same generic event type, so only the method called tells
     * them apart.
     */
    fun onSeeking(event: SyncMediaEngineEventData)
    fun onSeeked(event: SyncMediaEngineEventData)

    /**
     * The player moved on the timeline; approximateElapsedTimeMs is the time from the timeline's
     * start.
     */
    fun onTimelinePositionChanged(timelinePosition: SyncMediaTimelinePositionData, approximateElapsedTimeMs: Int)

    /**
     * Each segment callback has its own event type, except onSegmentFinished, which gets the
     * generic one.
     */
    fun onSegmentDurationChanged(event: SyncMediaSegmentDurationChangedEngineEventData)
    fun onSegmentActive(event: SyncMediaSegmentActiveEngineEventData)
    fun onSegmentFinished(event: SyncMediaEngineEventData)
    fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationStateData)
}
