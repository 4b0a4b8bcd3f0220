package app.archive

/**
 * An encryption.xml entry names an encryption method that no configured EncryptionMethod has.
 */
class UnsupportedEncryptionException(encryptionMethodName: String) :
    Exception("Unsupported encryption method: $encryptionMethodName")
