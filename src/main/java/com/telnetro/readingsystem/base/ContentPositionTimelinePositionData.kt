package com.telnetro.readingsystem.base

/**
 * A position in a content position timeline, counted in the timeline's unit: the integer that
 * the content position timeline messages carry.
 */
typealias ContentPositionTimelinePositionData = Int
