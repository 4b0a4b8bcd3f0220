package reader

/** The kinds of book the reader opens. */
enum class BookFormat {
    /**
     * documentTypeOf gives null for anything other than these two.
     */
    EPUB,
    PDF
}
