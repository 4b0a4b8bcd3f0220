/*
 * Signals a malformed request, which the WebView client answers with status 400.
 */
package app.webresource

class BadRequestException(message: String) : HttpException(message)
