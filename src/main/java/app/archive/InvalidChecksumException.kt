package app.archive

/**
 * The data source's end of central directory record does not match the archive information's
 * checksum.
 */
class InvalidChecksumException : Exception("The archive checksum does not match the archive information")
