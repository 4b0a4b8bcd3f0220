/*
 * Base for request errors that the WebView client turns into HTTP status responses.
 */
package app.webresource

abstract class HttpException(
    message: String
) : Exception(message)
