/*
 * Runs BookmarkDatabase on Robolectric's application context. Bookmarks are stored per book id and
 * listed, checked and deleted by page. A cursor from getBookmarks must stay usable while rows are
 * added. The last reading location is inserted, updated and read back by a book id given as a
 * string.
 */
package unnamed

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookmarkDatabaseTest {

    private val db = BookmarkDatabase(RuntimeEnvironment.getApplication())

    /**
     * Steps the cursor until moveToNext returns false, collecting the page column of each row; use
     * closes the cursor afterwards.
     */
    private fun pagesOf(bookId: Int): List<String> = db.getBookmarks(bookId).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(BookmarkDatabase.COLUMN_PAGE)) else null }.toList()
    }

    @Test
    fun bookmarksBelongToTheirBookAndGoByPage() {
        db.addBookmark(1, "Book one", "p3", "{\"href\":\"c1.xhtml\"}")
        db.addBookmark(1, "Book one", "p7", "{\"href\":\"c2.xhtml\"}")
        db.addBookmark(2, "Book two", "q1", "{}")

        // Pages come back in insertion order, p3 before p7, and only for the given book id.
        assertEquals(listOf("p3", "p7"), pagesOf(1))
        assertEquals(listOf("q1"), pagesOf(2))
        assertTrue(db.doesPageExist("p7"))

        // deleteBookmark returns the number of deleted rows: 1 for p7.
        assertEquals(1, db.deleteBookmark("p7"))
        assertEquals(listOf("p3"), pagesOf(1))
        assertFalse(db.doesPageExist("p7"))
    }

    @Test
    fun aBookmarkListStaysReadableWhileBookmarksAreAddedAndChecked() {
        db.addBookmark(1, "Book one", "p3", "{}")
        // The cursor is opened before p7 is added. moveToFirst must still reach p3 after that
        // write and the existence check.
        db.getBookmarks(1).use { cursor ->
            db.addBookmark(1, "Book one", "p7", "{}")
            assertTrue(db.doesPageExist("p7"))
            assertTrue(cursor.moveToFirst())
            assertEquals("p3", cursor.getString(cursor.getColumnIndexOrThrow(BookmarkDatabase.COLUMN_PAGE)))
        }
    }

    @Test
    fun lastLocationIsInsertedUpdatedAndReadBack() {
        // getLocator and hasEpubLast take the id as the string "5", while insertLastLocation takes
        // the number 5; both must reach the same row.
        assertNull(db.getLocator("5"))
        assertFalse(db.hasEpubLast("5"))

        db.insertLastLocation(5, "Book five", "first")
        assertTrue(db.hasEpubLast("5"))
        assertEquals("first", db.getLocator("5"))

        db.updateLastLocation(5, "Book five", "second")
        assertEquals("second", db.getLocator("5"))
        assertNull(db.getLocator("6"))
    }
}
