package com.telnetro.readingsystem.base

/**
 * A position in a content position timeline, counted in the timeline's unit.
 */
data class ContentPositionTimelinePositionData(
    val position: Int,
)
