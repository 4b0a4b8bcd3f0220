package app.archive

/**
 * Serialized archive information that is not in the form EnvelopeEncoder writes.
 */
sealed class ArchiveFormatException(message: String) : Exception(message) {
    /** Shorter than the 5-byte header or holding nothing after it. */
    class Truncated : ArchiveFormatException("Serialized archive information is truncated")

    /** Not starting with "CZAI". */
    class InvalidSignature : ArchiveFormatException("Serialized archive information has an invalid signature")

    /** A format version other than 1. */
    class UnsupportedVersion : ArchiveFormatException("Serialized archive information has an unsupported version")
}
