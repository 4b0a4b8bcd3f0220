/*
 * Groups a book id, title, page details and a locator into one bookmark record.
 */
package reader

import com.telnetro.core.locator.SimpleLocatorData

internal data class Bookmark(
    val bookId: Int,
    val title: String,
    val page: String,
    val pageNumber: Int,
    val locator: SimpleLocatorData
)
