package app.search

/**
 * Names the reader document whose search hits a set of annotations shows: the publication's id and
 * the document's index, as the search notifications give them.
 */
internal data class ItemRangeKey(val publicationId: Int, val readerDocumentIndex: Int)
