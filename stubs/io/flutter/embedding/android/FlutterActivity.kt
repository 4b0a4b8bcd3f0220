// Stand-in for Flutter's embedding: io.flutter.embedding.android.FlutterActivity, which MainActivity extends.
// Flutter's embedding is not served; this keeps only what MainActivity uses.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

/**
 * The activity that hosts the Flutter engine. [onCreate] creates the engine and calls
 * [configureFlutterEngine], where the subclass sets its method channels. The start reaches the
 * engine's messenger through [flutterEngine].
 */
open class FlutterActivity : Activity() {

    /** The engine made in [onCreate]; null before. */
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        // Flutter's default registers the generated plugins; this empty default registers none.
        configureFlutterEngine(engine)
    }

    /** The subclass registers its plugins and channels on [flutterEngine]. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }
}
