/*
 * Works out whether a content Uri is a PDF or EPUB, and expands, collapses or flips bottom sheets.
 */
package reader

import android.content.Context
import android.net.Uri
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Suffixes are checked in order, pdf before epub. The result is null when the path is null or
 * matches neither.
 */
private fun Uri.documentTypeFromPath(): BookFormat? {
    return when {
        path?.endsWith("pdf") == true -> BookFormat.PDF
        path?.endsWith("epub") == true -> BookFormat.EPUB
        else -> null
    }
}

/**
 * The resolver's MIME type wins, and the path suffix is the fallback. For example, application/pdf
 * gives PDF, while a missing MIME type with a path ending in book.epub gives EPUB.
 */
fun Uri.documentTypeOf(context: Context): BookFormat? {
    val documentType = context.getContentResolver()?.getType(this)?.let { mime ->
        when {
            mime.contains("pdf") -> BookFormat.PDF
            mime.contains("epub") -> BookFormat.EPUB
            else -> documentTypeFromPath()
        }
    }

    return documentType ?: documentTypeFromPath()
}

/**
 * Any state other than expanded, including hidden, becomes expanded.
 */
internal fun BottomSheetBehavior<*>.toggleSheet() {
    state = if (state == BottomSheetBehavior.STATE_EXPANDED) {
        BottomSheetBehavior.STATE_COLLAPSED
    } else {
        BottomSheetBehavior.STATE_EXPANDED
    }
}

fun BottomSheetBehavior<*>.collapseSheet() {
    state = BottomSheetBehavior.STATE_COLLAPSED
}
