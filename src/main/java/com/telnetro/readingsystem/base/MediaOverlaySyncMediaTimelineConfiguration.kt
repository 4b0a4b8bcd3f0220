package com.telnetro.readingsystem.base

import t4.SyncMediaAudioRendererOptions as AudioRendererOptions

/**
 * Configuration options for creating a Media Overlay synchronized media timeline.
 */
public class MediaOverlaySyncMediaTimelineConfiguration (
    /**
     * Configuration options for the audio renderer.
     */
    public val audioRendererOptions: AudioRendererOptions = AudioRendererOptions()
)
