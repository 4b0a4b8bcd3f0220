package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.LicenseEngineEventData

/**
 * Licence events of the reading system engine, one callback per reading session state.
 */
interface OnLicenseEventListener {
    /**
     * There is one method per session state, and all five must be implemented, even for states
     * that are ignored.
     */
    fun onLicenseReadingSessionPending(licenseEvent: LicenseEngineEventData)
    fun onLicenseReadingSessionStarted(licenseEvent: LicenseEngineEventData)
    fun onLicenseReadingSessionOffline(licenseEvent: LicenseEngineEventData)
    fun onLicenseReadingSessionContinued(licenseEvent: LicenseEngineEventData)
    fun onLicenseReadingSessionBlocked(licenseEvent: LicenseEngineEventData)
}
