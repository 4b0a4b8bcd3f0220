/*
 * Defines the incoming reader-publication request messages as a sealed hierarchy, with
 * DecryptResource nested inside it. DecryptResource hands a fixed type string to
 * NativeBridgeMessage. Its serialize lets the base class write first and then adds its own fields
 * to a JSON object the caller has already opened. Its companion parse rebuilds the message from an
 * ObjectNode by the same field names, passing nested values to ResourceMetadata and
 * XmlEncryptionEntry.
 */
package com.telnetro.nativebridge.message.readerpublication

import app.encryption.XmlEncryptionEntry
import app.mediatype.ResourceMetadata
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ReaderPublicationIncomingRequest : NativeBridgeMessage {
    /**
     * Each subclass passes its own constant type string here; parse never reads a type from the
     * node, so the type comes only from the constructor.
     */
    constructor(type: String) : super(type) 

    @Throws(IOException::class)
    open override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
class DecryptResource : ReaderPublicationIncomingRequest { 
	@JvmField val base64 : String

	
	@JvmField val encryptionMethodName : String

	
	@JvmField val publicationId : Int

	
	@JvmField val resourceMetadata : ResourceMetadata

	
	@JvmField val xmlEncryptionInfo : XmlEncryptionEntry

	constructor (base64: String, encryptionMethodName: String, publicationId: Int, resourceMetadata: ResourceMetadata, xmlEncryptionInfo: XmlEncryptionEntry) : super("IReaderPublicationDecryptResourceRequest") {
		this.base64 = base64;
		this.encryptionMethodName = encryptionMethodName;
		this.publicationId = publicationId;
		this.resourceMetadata = resourceMetadata;
		this.xmlEncryptionInfo = xmlEncryptionInfo;
	}
    fun getBase64() : String {
		return base64
	}

    fun getEncryptionMethodName() : String {
		return encryptionMethodName
	}

    fun getPublicationId() : Int {
		return publicationId
	}

    fun getResourceMetadata() : ResourceMetadata {
		return resourceMetadata
	}

    fun getXmlEncryptionInfo() : XmlEncryptionEntry {
		return xmlEncryptionInfo
	}

	@Throws(IOException::class)
	open override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("base64")
		generator.writeString(this.base64)
		generator.writeFieldName("encryptionMethodName")
		generator.writeString(this.encryptionMethodName)
		generator.writeFieldName("publicationId")
		generator.writeNumber(this.publicationId)
		generator.writeFieldName("resourceMetadata")
		generator.writeStartObject()
		resourceMetadata.writeJson(generator)
		generator.writeEndObject()
		generator.writeFieldName("xmlEncryptionInfo")
		generator.writeStartObject()
		xmlEncryptionInfo.writeJson(generator)
		generator.writeEndObject()
	}
    companion object {
	    @Throws(IOException::class)
        fun parse(node : ObjectNode) : DecryptResource {
			val base64 : String
			val base64Property = node.get("base64")
			if (base64Property == null) {
				throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
			}
			// A JSON null is a node, not a missing key, so it passes the check above and asText
			// turns it into the text "null".
			base64 = base64Property.asText()
			val encryptionMethodName : String
			val encryptionMethodNameProperty = node.get("encryptionMethodName")
			if (encryptionMethodNameProperty == null) {
				throw IOException("JsonParser: Property missing when parsing DecryptResource: 'encryptionMethodName'")
			}
			encryptionMethodName = encryptionMethodNameProperty.asText()
			val publicationId : Int
			val publicationIdProperty = node.get("publicationId")
			if (publicationIdProperty == null) {
				throw IOException("JsonParser: Property missing when parsing DecryptResource: 'publicationId'")
			}
			// asInt never throws: the text "42" gives 42, 3.9 is cut to 3, and non-numeric text
			// gives 0.
			publicationId = publicationIdProperty.asInt()
			val resourceMetadata : ResourceMetadata
			val resourceMetadataProperty = node.get("resourceMetadata")
			if (resourceMetadataProperty == null) {
				throw IOException("JsonParser: Property missing when parsing DecryptResource: 'resourceMetadata'")
			}
			// The shape is checked before the nested parse runs, so a string or array here fails
			// with that node's JSON in the message.
			if (resourceMetadataProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: " + resourceMetadataProperty)
			}
			resourceMetadata = ResourceMetadata.parse(resourceMetadataProperty)
			val xmlEncryptionInfo : XmlEncryptionEntry
			val xmlEncryptionInfoProperty = node.get("xmlEncryptionInfo")
			if (xmlEncryptionInfoProperty == null) {
				throw IOException("JsonParser: Property missing when parsing DecryptResource: 'xmlEncryptionInfo'")
			}
			// A JSON null is a NullNode, not an ObjectNode, so it is rejected here rather than by
			// the missing-property check.
			if (xmlEncryptionInfoProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: " + xmlEncryptionInfoProperty)
			}
			xmlEncryptionInfo = XmlEncryptionEntry.parse(xmlEncryptionInfoProperty)
			return DecryptResource(base64, encryptionMethodName, publicationId, resourceMetadata, xmlEncryptionInfo)
		}
	}
}

}
