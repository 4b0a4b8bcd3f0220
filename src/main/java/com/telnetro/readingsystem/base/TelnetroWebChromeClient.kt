package com.telnetro.readingsystem.base

import android.webkit.WebChromeClient

/**
 * The WebChromeClient of the reading system's WebView. Subclass it and pass it to
 * TelnetroReadingSystemView.setWebChromeClient to handle the page's chrome events.
 */
open class TelnetroWebChromeClient : WebChromeClient()
