package app.webresource

/**
 * Thrown by ResourceInterceptor when no provider is registered for the URL's id, and by a resource
 * provider for a path it does not hold.
 */
class ResourceNotFoundException(message: String = "Resource not found") : HttpException(message)
