package app.reader

/**
 * The sync media timeline that this reading system creates (the publications return it as a
 * SyncMediaTimelineImpl); only such timelines can drive a DefaultSyncMediaPlayer.
 */
typealias ReaderTimeline = SyncMediaTimelineImpl
