// Stand-in for Flutter's embedding: io.flutter.plugin.common.MethodChannel under the shortened name
// MainActivity uses (constructor (messenger, name), `e` = setMethodCallHandler, `d_2` = Result with
// `a` = success and `c` = notImplemented).
package pe

import android.util.Log
import io.flutter.plugin.common.BinaryMessenger

class j_2(private val messenger: BinaryMessenger, private val name: String) {

    /** MethodChannel.Result: how the platform answers one call. */
    interface d_2 {
        /** success(result) */
        fun a(result: Any?)
        /** notImplemented() */
        fun c()
    }

    /** MethodChannel.MethodCallHandler */
    fun interface c_2 {
        fun a(call: i_2, result: d_2)
    }

    /**
     * setMethodCallHandler: calls on this channel go to [handler]. As in Flutter, an exception the handler
     * throws is answered as error "error" with the exception's message.
     */
    fun e(handler: c_2?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name) { call, reply ->
            try {
                handler.a(call, object : d_2 {
                    override fun a(result: Any?) = reply.submit(BinaryMessenger.Reply.Kind.SUCCESS, result, null, null, null)
                    override fun c() = reply.submit(BinaryMessenger.Reply.Kind.NOT_IMPLEMENTED, null, null, null, null)
                })
            } catch (ex: RuntimeException) {
                Log.e("MethodChannel#$name", "Failed to handle method call", ex)
                reply.submit(BinaryMessenger.Reply.Kind.ERROR, null, "error", ex.message, Log.getStackTraceString(ex))
            }
        }
    }
}
