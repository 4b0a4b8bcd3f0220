// Stand-in for Flutter's embedding: io.flutter.embedding.engine.dart.DartExecutor. MainActivity reaches it
// only as `flutterEngine.dartExecutor` and asks it for its messenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

/** Holds the engine's one messenger. */
class DartExecutor {

    val binaryMessenger = BinaryMessenger()
}
