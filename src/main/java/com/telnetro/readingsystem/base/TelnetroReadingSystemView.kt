/*
 * Public Android view that exposes the engine, the web view, the chrome client, the renderer crash
 * callback, the action mode callbacks and teardown. Each of these forwards to the matching
 * internal method of BaseReadingSystemView. Construction may throw ApiKeyNotSetException or
 * TelnetroException, as the constructor declares.
 */
package com.telnetro.readingsystem.base

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import com.telnetro.readingsystem.exception.ApiKeyNotSetException
import com.telnetro.readingsystem.exception.TelnetroException

import reader.BaseReadingSystemView

@Suppress("unused")
class TelnetroReadingSystemView @JvmOverloads @Throws(ApiKeyNotSetException::class, TelnetroException::class) constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseReadingSystemView(context, attrs, defStyleAttr) {

    /**
     * Get the reading system engine.
     */
    fun getReadingSystemEngine(): ReadingSystemEngine = super.getReadingSystemEngineInternal()

    /**
     * Configure the web chrome client.
     */
    fun setWebChromeClient(customWebChromeClient: TelnetroWebChromeClient) =
        super.setWebChromeClientInternal(customWebChromeClient)

    fun setOnRendererProcessCrash(onRendererCrash: () -> Unit) = super.setOnRendererProcessCrashInternal(onRendererCrash)

    /**
     * Both callbacks default to null, so calling this with no arguments passes null for each.
     */
    fun setOnStartActionModeCallbacks(
        onStartActionMode: Function2<*, *, *>? = null,
        onStartActionModeFallback: Function2<*, *, *>? = null,
    ) = super.setOnStartActionModeCallbacksInternal(onStartActionMode, onStartActionModeFallback)

    /**
     * Get the web view managed by this view.
     */
    fun getWebView(): WebView = super.getWebViewInternal()

    fun destroy() = super.destroyInternal()
}
