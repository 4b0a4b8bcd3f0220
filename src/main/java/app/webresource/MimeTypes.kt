package app.webresource

/**
 * Media types of the file extensions a publication's resources commonly have; ResourceInterceptor
 * falls back to these when a resource's metadata names no media type.
 */
internal val mimeTypesByExtension: Map<String, String> = mapOf(
    "html" to "text/html",
    "htm" to "text/html",
    "xhtml" to "application/xhtml+xml",
    "xml" to "application/xml",
    "opf" to "application/oebps-package+xml",
    "ncx" to "application/x-dtbncx+xml",
    "smil" to "application/smil+xml",
    "css" to "text/css",
    "js" to "text/javascript",
    "json" to "application/json",
    "txt" to "text/plain",
    "pdf" to "application/pdf",
    "jpg" to "image/jpeg",
    "jpeg" to "image/jpeg",
    "png" to "image/png",
    "gif" to "image/gif",
    "svg" to "image/svg+xml",
    "webp" to "image/webp",
    "mp3" to "audio/mpeg",
    "m4a" to "audio/mp4",
    "aac" to "audio/aac",
    "ogg" to "audio/ogg",
    "wav" to "audio/wav",
    "mp4" to "video/mp4",
    "webm" to "video/webm",
    "ttf" to "font/ttf",
    "otf" to "font/otf",
    "woff" to "font/woff",
    "woff2" to "font/woff2",
)
