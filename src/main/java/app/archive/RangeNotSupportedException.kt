package app.archive

/**
 * A range was requested of a resource that can only be served whole (an encrypted one).
 */
class RangeNotSupportedException : Exception("Range requests are not supported for encrypted resources")
