// Stand-in for Flutter's embedding: io.flutter.plugin.common.BinaryMessenger. Flutter's messenger carries
// encoded bytes between Dart and the platform; this one carries method calls as objects. The platform side
// sets a handler per channel (MethodChannel.setMethodCallHandler); the start's example plays the Dart side
// with invokeMethod and reads the reply.
package io.flutter.plugin.common

import android.util.Log

class BinaryMessenger {

    /** What Dart gets back for one call. */
    class Reply {
        enum class Kind { NONE, SUCCESS, ERROR, NOT_IMPLEMENTED }

        /** NONE while the platform has not replied; MethodChannel's Dart side then still waits. */
        var kind: Kind = Kind.NONE
            private set
        /** The value of a success reply. */
        var result: Any? = null
            private set
        var errorCode: String? = null
            private set
        var errorMessage: String? = null
            private set
        var errorDetails: Any? = null
            private set

        internal fun submit(kind: Kind, result: Any?, errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            // As in Flutter's DartMessenger: one reply per call, a second one throws.
            check(this.kind == Kind.NONE) { "Reply already submitted" }
            this.kind = kind
            this.result = result
            this.errorCode = errorCode
            this.errorMessage = errorMessage
            this.errorDetails = errorDetails
        }

        override fun toString(): String = when (kind) {
            Kind.NONE -> "no reply"
            Kind.SUCCESS -> "success: $result"
            Kind.ERROR -> "error $errorCode: $errorMessage"
            Kind.NOT_IMPLEMENTED -> "not implemented"
        }
    }

    /** Takes one call and answers it through the reply. */
    fun interface CallHandler {
        fun onCall(call: MethodCall, reply: Reply)
    }

    private val handlers = HashMap<String, CallHandler>()

    /** setMessageHandler: [handler] takes the calls on [channel]; null removes it. */
    fun setMessageHandler(channel: String, handler: CallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Sends [method] with [arguments] on [channel] as Dart's MethodChannel.invokeMethod does and returns the
     * reply. Without a handler on the channel the reply is NOT_IMPLEMENTED (Dart's MissingPluginException).
     * The handler runs on the calling thread; under Robolectric call this from the main thread.
     */
    fun invokeMethod(channel: String, method: String, arguments: Map<String, Any?>? = null): Reply {
        val reply = Reply()
        val handler = handlers[channel]
        if (handler == null) {
            reply.submit(Reply.Kind.NOT_IMPLEMENTED, null, null, null, null)
            return reply
        }
        try {
            handler.onCall(MethodCall(method, arguments), reply)
        } catch (ex: Exception) {
            // As in Flutter's DartMessenger: a handler's exception is logged, the first reply stays.
            Log.e("BinaryMessenger", "Uncaught exception in binary message listener", ex)
        }
        // A handler that has not replied yet leaves kind NONE; a later submit updates this same
        // Reply.
        return reply
    }
}
