// Stand-in for Flutter's embedding: io.flutter.embedding.engine.FlutterEngine. Flutter's embedding is not
// served; no Dart code runs here.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

/** The engine, with its Dart executor. */
class FlutterEngine(val context: Context) {

    val dartExecutor = DartExecutor()
}
