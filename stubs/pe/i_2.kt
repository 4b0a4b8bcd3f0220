// Stand-in for Flutter's embedding: io.flutter.plugin.common.MethodCall under the shortened name MainActivity
// uses: the field `a` is the method name, `a(key)` is argument(key).
package pe

/** One call from Dart: the method name and its arguments (a map of named arguments, or null). */
class i_2(@JvmField val a: String, @JvmField val b: Any?) {

    /** argument(key): the named argument, null when absent or when there are no arguments. */
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? {
        val arguments = b ?: return null
        if (arguments is Map<*, *>) return arguments[key] as T?
        throw ClassCastException()
    }
}
