package com.telnetro.readingsystem.base

import t4.SyncMediaTtsContentBlockRendererOptions
import t4.SyncMediaTtsTimelineContentTransformationOptions as ContentTransformOptions

/**
 * Only ttsSynthesizer is required; highlightLayer stays null when not given, and the other options
 * are built with their defaults.
 */
class TtsSyncMediaTimelineConfiguration(
    val ttsSynthesizer: TtsSynthesizer,
    val highlightLayer: ReaderViewAnnotationLayer? = null,
    val rendererOptions: SyncMediaTtsContentBlockRendererOptions = SyncMediaTtsContentBlockRendererOptions(),
    val contentTransformOptions: ContentTransformOptions = ContentTransformOptions(),
) {
}
