/*
 * Callback for a changed reading position, given as a possibly null SimpleLocatorData.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.core.locator.SimpleLocatorData

interface OnReadingPositionChangedListener {
    fun onReadingPositionChanged(locator: SimpleLocatorData?)
}
