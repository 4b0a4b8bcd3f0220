package app.archive

/**
 * The data source's size differs from the size the archive information was built from.
 */
class ArchiveSizeMismatchException : Exception("The data source size does not match the archive information")
