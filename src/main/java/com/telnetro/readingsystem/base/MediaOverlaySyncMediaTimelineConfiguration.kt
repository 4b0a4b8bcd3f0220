package com.telnetro.readingsystem.base

/**
 * Configuration options for creating a Media Overlay synchronized media timeline.
 */
public class MediaOverlaySyncMediaTimelineConfiguration (
    /**
     * Configuration options for the audio renderer.
     */
    public val audioRendererOptions: SyncMediaAudioRendererOptions = SyncMediaAudioRendererOptions()
)
