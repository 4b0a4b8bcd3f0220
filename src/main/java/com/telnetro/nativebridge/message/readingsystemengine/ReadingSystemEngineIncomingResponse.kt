/*
 * Defines three response messages as a sealed hierarchy: LoadEpub, LoadEpubWithResourceProvider
 * and LoadPdf. Each pairs a ReaderPublicationData with format-specific publication data and a
 * publicationId. LoadEpubWithResourceProvider also carries a list of XmlEncryptionEntry. serialize
 * appends fields to an already open object after the base part, wrapping each nested value in its
 * own object, or an array for the list. The companion parse checks that each property is present
 * and has the right shape before handing it to the nested type's parse.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import app.epub.json.EpubPublicationData
import app.encryption.XmlEncryptionEntry
import app.pdf.PdfPublicationData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ReadingSystemEngineIncomingResponse : NativeBridgeMessage {
    constructor(type: String) : super(type) 

    /**
     * Subclasses call this first, so the base output always comes before their own fields.
     */
    @Throws(IOException::class)
    open override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
class LoadEpub : ReadingSystemEngineIncomingResponse { 
	@JvmField val readerPublication : ReaderPublicationData

	
	@JvmField val publication : EpubPublicationData

	
	@JvmField val publicationId : Int

	constructor (readerPublication: ReaderPublicationData, publication: EpubPublicationData, publicationId: Int) : super("IReadingSystemEngineLoadEpubResponse") {
		this.readerPublication = readerPublication;
		this.publication = publication;
		this.publicationId = publicationId;
	}
    fun getReaderPublication() : ReaderPublicationData {
		return readerPublication
	}

    fun getPublication() : EpubPublicationData {
		return publication
	}

    fun getPublicationId() : Int {
		return publicationId
	}

	@Throws(IOException::class)
	open override fun serialize(generator: JsonGenerator) {
		// readerPublication goes through its serialize while publication goes through writeJson;
		// both are bracketed here, so each must write only field entries. publicationId comes
		// last, but parse finds fields by name and does not depend on this order.
		super.serialize(generator)
		generator.writeFieldName("readerPublication")
		generator.writeStartObject()
		readerPublication.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("publication")
		generator.writeStartObject()
		publication.writeJson(generator)
		generator.writeEndObject()
		generator.writeFieldName("publicationId")
		generator.writeNumber(this.publicationId)
	}
    companion object {
	    @Throws(IOException::class)
        fun parse(node : ObjectNode) : LoadEpub {
			val readerPublication : ReaderPublicationData
			val readerPublicationProperty = node.get("readerPublication")
			if (readerPublicationProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadEpub: 'readerPublication'")
			}
			if (readerPublicationProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: " + readerPublicationProperty)
			}
			// Exceptions from the nested parse pass straight through, and no partial LoadEpub is
			// built.
			readerPublication = ReaderPublicationData.parse(readerPublicationProperty)
			val publication : EpubPublicationData
			val publicationProperty = node.get("publication")
			if (publicationProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publication'")
			}
			if (publicationProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing EpubPublicationData. Actual: " + publicationProperty)
			}
			publication = EpubPublicationData.parse(publicationProperty)
			val publicationId : Int
			val publicationIdProperty = node.get("publicationId")
			if (publicationIdProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publicationId'")
			}
			// asInt does not reject bad values: a value above the Int range wraps (4294967297
			// becomes 1), and non-numeric text gives 0.
			publicationId = publicationIdProperty.asInt()
			return LoadEpub(readerPublication, publication, publicationId)
		}
	}
}
/**
 * Extends the LoadEpub shape with xmlEncryptionEntries. The list is written as a JSON array and
 * read back element by element.
 */
class LoadEpubWithResourceProvider : ReadingSystemEngineIncomingResponse { 
	@JvmField val readerPublication : ReaderPublicationData

	
	@JvmField val publication : EpubPublicationData

	
	@JvmField val publicationId : Int

	
	/**
	 * Holds the list reference it was given; the constructor does not copy it, so changes made
	 * through that reference later are seen here.
	 */
	@JvmField val xmlEncryptionEntries : List<XmlEncryptionEntry>

	constructor (readerPublication: ReaderPublicationData, publication: EpubPublicationData, publicationId: Int, xmlEncryptionEntries: List<XmlEncryptionEntry>) : super("IReadingSystemEngineLoadEpubWithResourceProviderResponse") {
		this.readerPublication = readerPublication;
		this.publication = publication;
		this.publicationId = publicationId;
		this.xmlEncryptionEntries = xmlEncryptionEntries;
	}
    fun getReaderPublication() : ReaderPublicationData {
		return readerPublication
	}

    fun getPublication() : EpubPublicationData {
		return publication
	}

    fun getPublicationId() : Int {
		return publicationId
	}

    fun getXmlEncryptionEntries() : List<XmlEncryptionEntry> {
		return xmlEncryptionEntries
	}

	@Throws(IOException::class)
	open override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("readerPublication")
		generator.writeStartObject()
		readerPublication.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("publication")
		generator.writeStartObject()
		publication.writeJson(generator)
		generator.writeEndObject()
		generator.writeFieldName("publicationId")
		generator.writeNumber(this.publicationId)
		generator.writeFieldName("xmlEncryptionEntries")
		// Entries are written in list order as an array of objects, each bracketed here so
		// writeJson fills only its fields. An empty list gives [].
		generator.writeStartArray()
		for (item in xmlEncryptionEntries) {
			generator.writeStartObject()
			item.writeJson(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()
	}
    companion object {
	    @Throws(IOException::class)
        fun parse(node : ObjectNode) : LoadEpubWithResourceProvider {
			val readerPublication : ReaderPublicationData
			val readerPublicationProperty = node.get("readerPublication")
			if (readerPublicationProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'readerPublication'")
			}
			if (readerPublicationProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: " + readerPublicationProperty)
			}
			readerPublication = ReaderPublicationData.parse(readerPublicationProperty)
			val publication : EpubPublicationData
			val publicationProperty = node.get("publication")
			if (publicationProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publication'")
			}
			if (publicationProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing EpubPublicationData. Actual: " + publicationProperty)
			}
			publication = EpubPublicationData.parse(publicationProperty)
			val publicationId : Int
			val publicationIdProperty = node.get("publicationId")
			if (publicationIdProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publicationId'")
			}
			publicationId = publicationIdProperty.asInt()
			val xmlEncryptionEntries : List<XmlEncryptionEntry>
			val xmlEncryptionEntriesProperty = node.get("xmlEncryptionEntries")
			// The key is required even when there are no entries: [] gives an empty list, but an
			// absent key throws.
			if (xmlEncryptionEntriesProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'xmlEncryptionEntries'")
			}
			
			// The size is used as the initial capacity only when the node is a Collection;
			// otherwise the capacity is 10. The list grows as needed either way.
			val xmlEncryptionEntriesTmp = ArrayList<XmlEncryptionEntry>((if (xmlEncryptionEntriesProperty is Collection<*>) xmlEncryptionEntriesProperty.size else 10))
			// Iterating a JsonNode yields its elements. The array shape is not checked here, so an
			// object's field values are iterated, and a scalar yields nothing, which gives an
			// empty list.
			for (item in xmlEncryptionEntriesProperty) {
				// The first element that is not an object throws, and the entries parsed so far
				// are discarded.
				if (item !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: " + item)
				}
				xmlEncryptionEntriesTmp.add(XmlEncryptionEntry.parse(item))
			}
			// The filled ArrayList is exposed only as a read-only List type.
			xmlEncryptionEntries = xmlEncryptionEntriesTmp
			return LoadEpubWithResourceProvider(readerPublication, publication, publicationId, xmlEncryptionEntries)
		}
	}
}
/**
 * Same fields and order as LoadEpub, but publication is PdfPublicationData; it carries its own
 * type string.
 */
class LoadPdf : ReadingSystemEngineIncomingResponse { 
	@JvmField val readerPublication : ReaderPublicationData

	
	@JvmField val publication : PdfPublicationData

	
	@JvmField val publicationId : Int

	constructor (readerPublication: ReaderPublicationData, publication: PdfPublicationData, publicationId: Int) : super("IReadingSystemEngineLoadPdfResponse") {
		this.readerPublication = readerPublication;
		this.publication = publication;
		this.publicationId = publicationId;
	}
    fun getReaderPublication() : ReaderPublicationData {
		return readerPublication
	}

    fun getPublication() : PdfPublicationData {
		return publication
	}

    fun getPublicationId() : Int {
		return publicationId
	}

	@Throws(IOException::class)
	open override fun serialize(generator: JsonGenerator) {
		// Writes the base part, then the two nested objects, each bracketed here, and finally the
		// numeric publicationId.
		super.serialize(generator)
		generator.writeFieldName("readerPublication")
		generator.writeStartObject()
		readerPublication.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("publication")
		generator.writeStartObject()
		publication.writeJson(generator)
		generator.writeEndObject()
		generator.writeFieldName("publicationId")
		generator.writeNumber(this.publicationId)
	}
    companion object {
	    @Throws(IOException::class)
        fun parse(node : ObjectNode) : LoadPdf {
			val readerPublication : ReaderPublicationData
			val readerPublicationProperty = node.get("readerPublication")
			if (readerPublicationProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadPdf: 'readerPublication'")
			}
			if (readerPublicationProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: " + readerPublicationProperty)
			}
			readerPublication = ReaderPublicationData.parse(readerPublicationProperty)
			val publication : PdfPublicationData
			val publicationProperty = node.get("publication")
			if (publicationProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publication'")
			}
			if (publicationProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing PdfPublicationData. Actual: " + publicationProperty)
			}
			publication = PdfPublicationData.parse(publicationProperty)
			val publicationId : Int
			val publicationIdProperty = node.get("publicationId")
			if (publicationIdProperty == null) {
				throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publicationId'")
			}
			// A present but non-numeric publicationId becomes 0 instead of failing.
			publicationId = publicationIdProperty.asInt()
			return LoadPdf(readerPublication, publication, publicationId)
		}
	}
}

}
