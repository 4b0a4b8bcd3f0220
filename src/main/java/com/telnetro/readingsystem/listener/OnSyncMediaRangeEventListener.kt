package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaRangeEngineEventData

/**
 * Events of a sync media player's playback range.
 */
interface OnSyncMediaRangeEventListener {
    /**
     * Each callback receives the engine's event data for the range concerned.
     */
    fun onPlaybackRangeEndReached(event: SyncMediaRangeEngineEventData)
    fun onPlaybackRangeRemoved(event: SyncMediaRangeEngineEventData)
}
