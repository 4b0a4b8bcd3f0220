package app.reader

import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.readingsystem.exception.ApiKeyNotSetException
import reader.LicenseConfig

/**
 * The engine configuration that the bridge queues first: the licence options that the app set
 * with TelnetroReaderFramework.setLicenseOptions.
 */
object EngineConfiguration {
    /**
     * @throws ApiKeyNotSetException when the licence options have not been set.
     */
    @Throws(ApiKeyNotSetException::class)
    fun create(): ReadingSystemEngineLicenseOptions {
        // Either missing value throws the same exception, so a caller cannot tell whether the key
        // or the secret was unset; the key is checked first.
        val apiKey = LicenseConfig.apiKey ?: throw ApiKeyNotSetException()
        val apiSecret = LicenseConfig.apiSecret ?: throw ApiKeyNotSetException()
        return ReadingSystemEngineLicenseOptions(apiKey, apiSecret)
    }
}
