package com.telnetro.readingsystem.base

/**
 * Least severe first: a message is logged when TelnetroReaderFramework.webViewLogLevel's ordinal
 * is at or below the message's level.
 */
enum class WebViewLogLevel {
    /**
     * Keep this declaration order; the log threshold compares ordinals.
     */
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
