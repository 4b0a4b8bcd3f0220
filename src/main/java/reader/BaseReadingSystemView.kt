/*
 * Exposes three TelnetroView members under the JVM names set by @JvmName: the two getters return
 * the parent's fields, and the setter only casts its arguments and forwards them to the parent's
 * typed overload.
 */
package reader

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MenuItem
import android.webkit.WebView
import app.reader.TelnetroView
import com.telnetro.readingsystem.base.ReadingSystemEngine

/**
 * TelnetroReadingSystemView's parent: [TelnetroView], with the getters and the action mode
 * setter in the form that TelnetroReadingSystemView calls them.
 */
abstract class BaseReadingSystemView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : TelnetroView(context, attrs, defStyleAttr) {

    /**
     * Callers on the JVM call this as readingSystemEngine().
     */
    @JvmName("readingSystemEngine")
    fun getReadingSystemEngineInternal(): ReadingSystemEngine = readingSystemEngineInternal

    /**
     * Throws NullPointerException after destroyInternal.
     */
    @JvmName("webView")
    fun getWebViewInternal(): WebView = webViewInternal!!

    /**
     * Because of erasure the casts check nothing at call time; a function of other parameter types
     * fails with ClassCastException only when the parent invokes it.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("setOnStartActionModeCallbacksAny")
    fun setOnStartActionModeCallbacksInternal(
        prepareActionHandler: Function2<*, *, *>?,
        actionItemHandler: Function2<*, *, *>?,
    ) = setOnStartActionModeCallbacksInternal(
        prepareActionHandler as ((ActionMode, Int) -> Unit)?,
        actionItemHandler as ((ActionMode?, MenuItem?) -> Boolean)?,
    )
}
