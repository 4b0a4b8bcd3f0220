// Stand-in for Flutter's generated io.flutter.plugins.GeneratedPluginRegistrant. The app registers no
// Flutter plugins here, so registerWith does nothing.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
    }
}
