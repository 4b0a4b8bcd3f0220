package app.channel

import com.telnetro.readingsystem.base.LicenseEngineEventData

/**
 * Receives the reading system engine's notifications (ReadingSystemEngineImpl).
 */
interface ReaderInteractor {
    /**
     * Receives each license engine event the engine reports.
     */
    fun onLicenseEngineEvent(licenseEngineEventData: LicenseEngineEventData)
}
