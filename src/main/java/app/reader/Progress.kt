package app.reader

/**
 * The progress of a timeline's creation, as the progress callbacks report it.
 */
typealias Progress = Double
