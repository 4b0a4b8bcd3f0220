package com.telnetro.readingsystem.base

import t4.SyncMediaTtsContentBlockRendererOptions as BottomSheetUtils
import t4.SyncMediaTtsTimelineContentTransformationOptions as ContentTransformOptions

/**
 * Only ttsSynthesizer is required; highlightLayer stays null when not given, and the other options
 * are built with their defaults.
 */
class TtsSyncMediaTimelineConfiguration(
    val ttsSynthesizer: TtsSynthesizer,
    val highlightLayer: ReaderViewAnnotationLayer? = null,
    val rendererOptions: BottomSheetUtils = BottomSheetUtils(),
    val contentTransformOptions: ContentTransformOptions = ContentTransformOptions(),
) {
}
