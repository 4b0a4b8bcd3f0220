package app.reader

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView shadow that also keeps every script handed to evaluateJavascript, so a
 * test sees all envelopes the bridge sends to the page, in order.
 */
@Implements(WebView::class)
class RecordingWebViewShadow : ShadowWebView() {
    /**
     * Kept in call order. Tests read it after idling the main looper.
     */
    val scripts = mutableListOf<String>()

    @Implementation
    public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        // Still calls the base shadow, so its own handling of the script and callback is kept.
        super.evaluateJavascript(script, callback)
    }
}
