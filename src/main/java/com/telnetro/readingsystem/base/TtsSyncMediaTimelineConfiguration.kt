/*
 * Groups the settings for a TTS synchronized media timeline: a required synthesizer, an optional
 * highlight layer, and renderer and content-transform options that default to new instances.
 */
package com.telnetro.readingsystem.base

class TtsSyncMediaTimelineConfiguration(
    val ttsSynthesizer: TtsSynthesizer,
    val highlightLayer: ReaderViewAnnotationLayer? = null,
    val rendererOptions: SyncMediaTtsContentBlockRendererOptions = SyncMediaTtsContentBlockRendererOptions(),
    val contentTransformOptions: SyncMediaTtsTimelineContentTransformationOptions = SyncMediaTtsTimelineContentTransformationOptions(),
) {
}
