package app.reader

/**
 * A reader publication's id, as the engine assigns it.
 */
typealias PublicationId = Int
