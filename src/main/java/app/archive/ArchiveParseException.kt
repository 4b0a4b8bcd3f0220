package app.archive

/**
 * Serialized archive information could not be turned into a provider; [cause] says why.
 */
class ArchiveParseException(cause: Throwable) : Exception("Failed to parse archive information: ${cause.message}", cause)
