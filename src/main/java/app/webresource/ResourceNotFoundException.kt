package app.webresource

/**
 * Thrown by ResourceInterceptor when no provider is registered for the URL's id.
 */
class ResourceNotFoundException(message: String) : HttpException(message)
