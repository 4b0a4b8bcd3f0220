/*
 * Writes a warning to logcat only when the configured WebView log level is ordered at or before
 * WARNING.
 */
package app.webresource

import android.util.Log
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel

object WarningLogger {

    fun warn(message: String) {
        if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.WARNING.ordinal) {
            Log.w("TelnetroReaderFramework", message)
        }
    }
}
