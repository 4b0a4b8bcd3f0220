package util

import android.view.View
import android.view.ViewGroup

/** Lookup used by the view bindings. */
object ViewFinder {
    /**
     * Finds the view with this id among the descendants of rootView (not rootView itself), or
     * null when rootView is not a ViewGroup or holds no such view.
     */
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) {
            return null
        }
        // Searching each child rather than rootView means a match on rootView's own id is skipped.
        // The earliest child holding a match wins.
        for (i in 0 until rootView.childCount) {
            val view = rootView.getChildAt(i).findViewById<View>(id)
            if (view != null) {
                return view
            }
        }
        return null
    }
}
