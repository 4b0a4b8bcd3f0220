package com.telnetro.readingsystem.listener

/**
 * Called when one of the reader view's canPerform flags changes; each callback gets the new value.
 */
interface OnCanPerformNavigationChangedListener {
    /**
     * This is not a fun interface, so all three callbacks must be implemented.
     */
    fun onCanPerformNextChanged(canPerformNext: Boolean)
    fun onCanPerformPreviousChanged(canPerformPrevious: Boolean)
    fun onCanPerformGoToChanged(canPerformGoTo: Boolean)
}
