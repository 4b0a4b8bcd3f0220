/*
 * Recalculating passes only a bare progress number, while the recalculated and visible-range
 * callbacks both deliver a whole PageProgressionTimeline.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PageProgressionTimeline

/**
 * Events of the reader view's page progression timeline.
 */
interface OnPageProgressionTimelineEventListener {
    fun onPageProgressionTimelineRecalculating(progress: Double)
    fun onPageProgressionTimelineRecalculated(timeline: PageProgressionTimeline)
    fun onPageProgressionTimelineVisibleRangeChanged(timeline: PageProgressionTimeline)
}
