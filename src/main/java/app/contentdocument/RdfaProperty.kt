/*
 * Holds a property name and an optional namespace and reads or writes them as the inner fields of
 * a JSON object. A null namespace is written as an explicit null, so parse, which requires the
 * key, accepts it.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class RdfaProperty(
    val name: String,
    val namespace: String?,
) {

    fun writeJson(jsonGen: JsonGenerator) {
        jsonGen.writeFieldName("name")
        jsonGen.writeString(name)
        if(namespace != null) {
            jsonGen.writeFieldName("namespace")
            jsonGen.writeString(namespace)
        } else {
            jsonGen.writeNullField("namespace")
        }
    }

    companion object {
        fun parse(jsonNodes: ObjectNode): RdfaProperty {

            val name: String
            run {
                val nodes0 = jsonNodes.get("name") ?: throw IOException("JsonParser: Property missing when parsing RdfaProperty: 'name'")
                // asText accepts any node kind, so a null name node becomes the string "null" and
                // a number 5 becomes "5" rather than an error.
                name = nodes0.asText()
            }

            val namespace: String?
            run {
                val nodes0 = jsonNodes.get("namespace") ?: throw IOException("JsonParser: Property missing when parsing RdfaProperty: 'namespace'")
                namespace = if(nodes0.isNull) null
                else nodes0.asText()
            }

            return RdfaProperty(
                name = name,
                namespace = namespace,
            )
        }
    }
}
