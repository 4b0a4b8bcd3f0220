/*
 * Stores per-book bookmarks and each book's last reading position in a version-1 SQLite database.
 * Bookmarks are added with a book id and later found or deleted by their page string. EpubLast has
 * no uniqueness on bookId, so insertLastLocation adds a row on every call. updateLastLocation
 * rewrites existing rows and never adds one, which lets hasEpubLast decide which of the two to
 * call. getLocator reads the saved locator back.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class BookmarkDatabase(context: Context) : SQLiteOpenHelper(context, "MyDatabase", null, 1) {

    companion object {
        const val TABLE_BOOKMARKS = "Bookmarks"
        const val COLUMN_ID = "_id"
        const val COLUMN_BOOK_ID = "bookId"
        const val COLUMN_TITLE = "title"
        const val COLUMN_PAGE = "page"
        const val COLUMN_LOCATOR = "locator"
        const val COLUMN_PAGE_NUMBER = "pageNumber"

        const val TABLE_EPUB_LAST = "EpubLast"

    }
    /**
     * Both tables reuse the same column-name constants; only Bookmarks has the page and pageNumber
     * columns.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        val CREATE_TABLE_BOOKMARKS = "CREATE TABLE $TABLE_BOOKMARKS (" +
                "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COLUMN_BOOK_ID INTEGER, " +
                "$COLUMN_TITLE TEXT, " +
                "$COLUMN_PAGE TEXT, " +
                "$COLUMN_LOCATOR TEXT, " +
                "$COLUMN_PAGE_NUMBER INTEGER);"

        db!!.execSQL(CREATE_TABLE_BOOKMARKS)

        val CREATE_TABLE_EPUB_LAST = "CREATE TABLE $TABLE_EPUB_LAST (" +
                "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COLUMN_BOOK_ID INTEGER, " +
                "$COLUMN_TITLE TEXT, " +
                "$COLUMN_LOCATOR TEXT);"

        db.execSQL(CREATE_TABLE_EPUB_LAST)

    }

    /**
     * Any version change drops both tables, discarding all bookmarks and saved locations, and then
     * rebuilds the empty schema through onCreate.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_BOOKMARKS")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_EPUB_LAST")
        onCreate(db)
    }

    /**
     * Returns an open cursor over every bookmark of the book in unspecified order; the caller owns
     * it and must close it.
     */
    fun getBookmarks(bookId: Int): Cursor {
        val db = this.readableDatabase
        return db.query(TABLE_BOOKMARKS, arrayOf(COLUMN_ID, COLUMN_BOOK_ID, COLUMN_TITLE, COLUMN_PAGE, COLUMN_LOCATOR, COLUMN_PAGE_NUMBER),
            "$COLUMN_BOOK_ID = ?", arrayOf(bookId.toString()), null, null, null)
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; the pageNumber column is not
     * set here.
     */
    fun addBookmark(bookId: Int, title: String, page: String, locator: String): Long {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_BOOK_ID, bookId)
        values.put(COLUMN_TITLE, title)
        values.put(COLUMN_PAGE, page)
        values.put(COLUMN_LOCATOR, locator)
        return db.insert(TABLE_BOOKMARKS, null, values)
    }

    fun insertLastLocation( bookId: Int, title: String, locator: String): Long {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_BOOK_ID, bookId)
            put(COLUMN_TITLE, title)
            put(COLUMN_LOCATOR, locator)
        }
        return db.insert(TABLE_EPUB_LAST, null, values)
    }

    /**
     * Overwrites every EpubLast row for this book id. When no row exists, nothing is stored, so
     * the first save must use insertLastLocation.
     */
    fun updateLastLocation( bookId: Int, title: String, locator: String) {
        val db = this.writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_BOOK_ID, bookId)
            put(COLUMN_TITLE, title)
            put(COLUMN_LOCATOR, locator)
        }
        db.update(TABLE_EPUB_LAST, values, "$COLUMN_BOOK_ID = ?", arrayOf(bookId.toString()))
    }

    /**
     * The id is bound as a string exactly as given. If the book has several rows, the first one
     * returned wins, and null means no saved position.
     */
    fun getLocator(bookId: String): String? {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_EPUB_LAST,
            arrayOf("locator"),
            "bookId = ?",
            arrayOf(bookId),
            null,
            null,
            null
        )
        var locator: String? = null
        if (cursor.moveToFirst()) {
            locator = cursor.getString(cursor.getColumnIndexOrThrow("locator"))
        }
        cursor.close()
        return locator
    }
    /**
     * Matches on page alone, so equal page strings are removed across all books; returns the
     * number of rows deleted.
     */
    fun deleteBookmark(page: String): Int {
        val db = this.writableDatabase
        return db.delete(TABLE_BOOKMARKS, "$COLUMN_PAGE = ?", arrayOf(page))
    }

    /**
     * Like deleteBookmark, it ignores the book id, so a matching page under any book makes this
     * true.
     */
    fun doesPageExist(page: String): Boolean {
        Log.d("doesPageExist: ",page)
        val db = this.readableDatabase
        val cursor = db.query(TABLE_BOOKMARKS, arrayOf(COLUMN_ID), "$COLUMN_PAGE = ?", arrayOf(page), null, null, null)
        val exists = cursor != null && cursor.count > 0
        cursor?.close()
        return exists
    }


    /**
     * True once the book has at least one EpubLast row, meaning updateLastLocation will change
     * something.
     */
    fun hasEpubLast(bookId: String): Boolean {
        val db = this.readableDatabase
        val cursor = db.query(TABLE_EPUB_LAST, arrayOf(COLUMN_ID), "$COLUMN_BOOK_ID = ?", arrayOf(bookId), null, null, null)
        val exists = cursor != null && cursor.count > 0
        cursor?.close()
        return exists
    }
}
