package com.telnetro.readingsystem.base

import app.range.IntegerRange

/**
 * A range of a content position timeline, counted in the timeline's unit: the integer range that
 * the content position timeline messages carry.
 */
typealias ContentPositionTimelineRangeData = IntegerRange
