/*
 * Configures a WebView for reader content at construction and wraps every action mode it starts so
 * that host-set handlers take part. Both startActionMode overloads read prepareActionHandler and
 * actionItemHandler when the mode starts. Handlers assigned later therefore do not reach a mode
 * that is already open. The nested wrapper forwards each event to the caller's callback and adds
 * the handlers' calls.
 */
package app.reader

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.telnetro.readingsystem.base.TelnetroReaderFramework

/**
 * A WebView for reader content that hides scroll bars, follows the framework's debug flag for
 * web content debugging and lets handlers take part in action mode events.
 */
class TelnetroWebView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attributeSet, defStyleAttr) {

    // Handlers for action mode preparation and action item clicks.
    var prepareActionHandler: ((ActionMode, Int) -> Unit)? = null
    var actionItemHandler: ((ActionMode, MenuItem) -> Boolean)? = null

    init {
        val settings = getSettings()
        // JavaScript and DOM storage are turned on, while scripts may not open windows on their
        // own.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = false
        // Media in the content may start playing without a user gesture.
        settings.mediaPlaybackRequiresUserGesture = false
        // Font minimums of 1 and a textZoom of 100 leave text sizing to the content's own styles.
        settings.minimumFontSize = 1
        settings.minimumLogicalFontSize = 1
        settings.textZoom = 100
        // Compatibility mode lets a secure page load some insecure subresources, as the platform
        // decides.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // Hide scroll bars
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        // This is a process-wide WebView switch, and every new instance sets it again from the
        // framework flag.
        WebView.setWebContentsDebuggingEnabled(TelnetroReaderFramework.debugEnabled)
    }

    /**
     * The one-argument form is treated as TYPE_PRIMARY, so prepareActionHandler receives that
     * type.
     */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode {
        return super.startActionMode(
            ActionModeCallbackWrapper(callback, prepareActionHandler, actionItemHandler, ActionMode.TYPE_PRIMARY),
            ActionMode.TYPE_PRIMARY
        )
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode {
        return super.startActionMode(
            ActionModeCallbackWrapper(callback, prepareActionHandler, actionItemHandler, type),
            type
        )
    }

    class ActionModeCallbackWrapper(
        private val delegate: ActionMode.Callback?,
        private val prepareAction: ((ActionMode, Int) -> Unit)?,
        private val actionItemAction: ((ActionMode, MenuItem) -> Boolean)?,
        private val actionModeType: Int
    ) : ActionMode.Callback2() {

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            // When both arguments are present, a true result from actionItemHandler ends handling.
            // The delegate is asked only when the handler is absent or returns false. With a null
            // argument, only the delegate is asked, and a missing delegate yields false.
            return if (mode != null && item != null) {
                (actionItemAction?.invoke(mode, item) == true) || delegate?.onActionItemClicked(mode, item) == true
            } else {
                delegate?.onActionItemClicked(mode, item) ?: false
            }
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Without a delegate, returning true still lets the mode be created.
            return delegate?.onCreateActionMode(mode, menu) ?: true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            delegate?.onDestroyActionMode(mode)
        }

        /**
         * Only a delegate that is itself a Callback2 supplies the content rectangle; otherwise the
         * default Callback2 behaviour runs.
         */
        override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
            (delegate as? ActionMode.Callback2)?.onGetContentRect(mode, view, outRect) ?: super.onGetContentRect(mode, view, outRect)
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // A null mode returns false and skips both the delegate and prepareAction. Otherwise
            // the delegate's result is ignored, prepareAction gets the mode and its type, and true
            // is returned.
            if (mode == null) return false
            delegate?.onPrepareActionMode(mode, menu)
            prepareAction?.invoke(mode, actionModeType)
            return true
        }
    }
}
