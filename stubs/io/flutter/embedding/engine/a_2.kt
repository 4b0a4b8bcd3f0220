// Stand-in for Flutter's embedding: io.flutter.embedding.engine.FlutterEngine under the shortened name
// MainActivity uses. Flutter's embedding is not served; no Dart code runs here.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

/** The engine: [k] is getDartExecutor(). */
class a_2(val context: Context) {

    private val dartExecutor = DartExecutor()

    /** getDartExecutor() */
    fun k(): DartExecutor = dartExecutor
}
