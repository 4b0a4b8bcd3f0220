// Stand-in for Flutter's embedding: io.flutter.plugin.common.MethodChannel, with the members MainActivity uses
// (constructor (messenger, name), setMethodCallHandler, and Result's success and notImplemented).
package io.flutter.plugin.common

import android.util.Log

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    /** How the platform answers one call. */
    interface Result {
        /**
         * Flutter's Result also has error(code, message, details); this one has only these two.
         */
        fun success(result: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Calls on this channel go to [handler]. As in Flutter, an exception the handler throws is answered as
     * error "error" with the exception's message.
     */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name) { call, reply ->
            try {
                handler.onMethodCall(call, object : Result {
                    override fun success(result: Any?) = reply.submit(BinaryMessenger.Reply.Kind.SUCCESS, result, null, null, null)
                    override fun notImplemented() = reply.submit(BinaryMessenger.Reply.Kind.NOT_IMPLEMENTED, null, null, null, null)
                })
            } catch (ex: RuntimeException) {
                Log.e("MethodChannel#$name", "Failed to handle method call", ex)
                reply.submit(BinaryMessenger.Reply.Kind.ERROR, null, "error", ex.message, Log.getStackTraceString(ex))
            }
        }
    }
}
