package app.encryption

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One EncryptedData entry of an EPUB's META-INF/encryption.xml, as the engine reports it.
 *
 * @param uri The CipherReference URI as encryption.xml writes it.
 * @param resourceUri That URI resolved to the resource provider URL of the encrypted resource
 * (`https://appinternal.telnetro.com/resourceprovider/<id>/<path>`).
 * @param encryptionMethodName The EncryptionMethod Algorithm, matched against [com.telnetro.readingsystem.base.EncryptionMethod.name].
 */
data class XmlEncryptionEntry(
    val uri: String,
    val resourceUri: String,
    val encryptionMethodName: String
) {
    /**
     * Writes fields only; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    fun writeJson(generator: JsonGenerator) {
        generator.writeStringField("uri", uri)
        generator.writeStringField("resourceUri", resourceUri)
        generator.writeStringField("encryptionMethodName", encryptionMethodName)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): XmlEncryptionEntry {
            // Only a missing property throws; a present one is read through asText without a type
            // check.
            fun property(name: String) = node.get(name)
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionEntry: '$name'")
            return XmlEncryptionEntry(
                uri = property("uri").asText(),
                resourceUri = property("resourceUri").asText(),
                encryptionMethodName = property("encryptionMethodName").asText()
            )
        }
    }
}
