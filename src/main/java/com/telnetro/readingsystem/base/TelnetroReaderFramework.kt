package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.ConfigAlreadyInitializedException

import reader.LicenseConfig

object TelnetroReaderFramework {
    /**
     * const values are inlined into calling code at compile time, so code built against another
     * build keeps its own copy.
     */
    const val versionName: String = "3.11.0"

    const val versionCode: Long = 1523

    /**
     * Default is `false`.
     */
    var debugEnabled = false

    var diagnosticsEnabled = false

    /**
     * Default is [WebViewLogLevel.ERROR].
     */
    var webViewLogLevel: WebViewLogLevel = WebViewLogLevel.ERROR

    /**
     * Use the native Android resource provider.
     * Default is `true`.
     */
    var useNativeResourceProvider = true

    /**
     * License options
     *
     * @throws IllegalArgumentException if blank api key or secret is provided, or if the key is invalid.
     * @throws ConfigAlreadyInitializedException if configuration has already been set earlier
     */
    @Throws(ConfigAlreadyInitializedException::class)
    fun setLicenseOptions(licenseApiKey: String, licenseApiSecret: String) {
        LicenseConfig.apply {
            require(licenseApiKey.isNotBlank()) { "Api key cannot be blank." }
            require(keyValidator.isValid(licenseApiKey)) { "Invalid License API Key" }
            require(licenseApiSecret.isNotBlank()) { "Api secret cannot be blank." }
            // A non-null apiKey marks the configuration as set. Argument checks run first, so bad
            // input throws IllegalArgumentException even on a repeat call.
            if (this.apiKey != null) throw ConfigAlreadyInitializedException()

            // Assignment happens only after every check passes, so a failed call leaves
            // LicenseConfig unchanged.
            this.apiKey = licenseApiKey
            this.apiSecret = licenseApiSecret
        }
    }
}
