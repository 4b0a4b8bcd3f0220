/*
 * Signals an unsupported HTTP method, which the WebView client answers with status 405.
 */
package app.webresource

class MethodNotAllowedException(message: String) : HttpException(message)
