package com.telnetro.readingsystem.base

/**
 * A playback range that a SyncMediaPlayer accepted: the range, the options it was set with, and a
 * version that grows with each accepted range. It stays in the app and is not sent.
 */
data class SyncMediaPlaybackRangeData(
    val version: Int,
    val options: SyncMediaPlaybackRangeOptions,
    val range: SyncMediaTimelineRangeData,
)
