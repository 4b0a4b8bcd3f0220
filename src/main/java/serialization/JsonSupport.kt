package serialization

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * The one JSON mapper and factory of the bridge; the factory is the mapper's own, so parsers made
 * from it can read trees through the mapper.
 */
object JsonSupport {
    val mapper: ObjectMapper = ObjectMapper()

    /**
     * A bare JsonFactory has no codec, so its parsers could not read trees.
     */
    val factory: JsonFactory = mapper.factory
}
