package reader

/**
 * The licence options that TelnetroReaderFramework.setLicenseOptions sets once. A non-null [apiKey] marks
 * them as set. No key is made here: the engine verifies the key with its licence server.
 */
object LicenseConfig {

    /** Checks a licence key's form. */
    fun interface KeyValidator {
        fun isValid(key: String): Boolean
    }

    /**
     * matches needs the whole key to fit, so an empty key or one with spaces fails.
     */
    private val keyForm = Regex("[A-Za-z0-9_-]+")

    var apiKey: String? = null

    var apiSecret: String? = null

    /** Checks the form only: letters, digits, `_` and `-`. */
    val keyValidator: KeyValidator = KeyValidator { key -> keyForm.matches(key) }
}
