// Stand-in for Flutter's embedding: io.flutter.plugin.common.MethodCall, with the members MainActivity uses:
// the method name and argument(key).
package io.flutter.plugin.common

/** One call from Dart: the method name and its arguments (a map of named arguments, or null). */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    /** The named argument, null when absent or when there are no arguments. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? {
        val arguments = arguments ?: return null
        // Flutter's also reads a JSONObject's key; here one throws.
        if (arguments is Map<*, *>) return arguments[key] as T?
        throw ClassCastException()
    }
}
