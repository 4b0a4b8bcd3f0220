/*
 * Callbacks for changes to the visible pages and to the visible locator range; either argument may
 * be null.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.VisiblePageData

interface OnVisibleContentChangedListener {
    fun onVisiblePagesChanged(pages: List<VisiblePageData>?)
    fun onVisibleRangeChanged(range: SimpleLocatorData?)
}
