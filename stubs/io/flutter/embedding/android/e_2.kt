// Stand-in for Flutter's embedding: io.flutter.embedding.android.FlutterActivity under the shortened name
// MainActivity extends. Flutter's embedding is not served; this keeps only what MainActivity uses.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.a_2

/**
 * The activity that hosts the Flutter engine. [onCreate] creates the engine and calls [r]
 * (configureFlutterEngine), where the subclass sets its method channels. The start reaches the
 * engine's messenger through [flutterEngine].
 */
open class e_2 : Activity() {

    /** The engine made in [onCreate]; null before. */
    var flutterEngine: a_2? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = a_2(this)
        flutterEngine = engine
        r(engine)
    }

    /** configureFlutterEngine: the subclass registers its plugins and channels on [flutterEngine]. */
    open fun r(flutterEngine: a_2) {
    }
}
