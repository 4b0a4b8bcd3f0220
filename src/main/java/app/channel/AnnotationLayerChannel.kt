package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.annotationlayer.ViewAnnotationDef
import app.reader.AnnotationLayerImpl
import java.util.HashMap

class AnnotationLayerChannel :
    BridgeChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.ANNOTATION_LAYER

    /**
     * Sends nothing when no definitions are given, so an empty call never reaches the bridge.
     */
    fun createViewAnnotations(layerId: Int, vararg annotationDef: ViewAnnotationDef) {
        if (annotationDef.isNotEmpty()) {
            send(
                AnnotationLayerOutgoingNotification.CreateViewAnnotations(
                    layerId = layerId,
                    viewAnnotationDefs = annotationDef.toList(),
                ),
            )
        }
    }

    /**
     * The annotation layers by id, so that the page's annotation events reach their layer. Not
     * read or written anywhere in this class.
     */
    var annotationLayersById = HashMap<Int, AnnotationLayerImpl>()
}
