package app.reader2

/** The kinds of book the reader opens. */
enum class BookFormat {
    EPUB,
    PDF
}
