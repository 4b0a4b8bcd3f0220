// Stand-in for Flutter's embedding: io.flutter.embedding.engine.dart.DartExecutor. MainActivity reaches it
// only as `engine.k()` and asks it for its messenger with `.k()` (getBinaryMessenger()).
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

/** Holds the engine's one messenger. */
class DartExecutor {

    private val messenger = BinaryMessenger()

    /** getBinaryMessenger() */
    fun k(): BinaryMessenger = messenger
}
