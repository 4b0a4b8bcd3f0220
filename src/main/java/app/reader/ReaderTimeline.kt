package app.reader

/**
 * The sync media timeline that this reading system creates (the publications return it as a
 * SyncMediaTimelineResult); only such timelines can drive a DefaultSyncMediaPlayer.
 */
typealias ReaderTimeline = SyncMediaTimelineResult
