/*
 * Defines the outgoing reader-publication notifications as a sealed hierarchy with three nested
 * subclasses: DestroySyncMediaTimeline, SetEpubOptions and SetPdfOptions. Each subclass fixes its
 * own type string in its constructor. Every subclass follows one pattern: serialize lets the base
 * class write first and then appends its fields to an object the caller has already opened. The
 * companion parse reads the same field names back from an ObjectNode. SetEpubOptions and
 * SetPdfOptions differ only in the options type they nest, which they write and read through that
 * type's own serialize and parse.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ReaderPublicationOutgoingNotification : NativeBridgeMessage {
    constructor(type: String) : super(type) 

    /**
     * Subclasses call this before their own fields, so the base output always comes first.
     */
    @Throws(IOException::class)
    open override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
class DestroySyncMediaTimeline : ReaderPublicationOutgoingNotification { 
	/**
	 * Private, so getSyncMediaTimelineId is the only way to read it from outside.
	 */
	private val syncMediaTimelineId : Int

	constructor (syncMediaTimelineId: Int) : super("IReaderPublicationDestroySyncMediaTimelineNotification") {
		this.syncMediaTimelineId = syncMediaTimelineId;
	}
    fun getSyncMediaTimelineId() : Int {
		return syncMediaTimelineId
	}

	@Throws(IOException::class)
	open override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("syncMediaTimelineId")
		generator.writeNumber(this.syncMediaTimelineId)
	}
    companion object {
	    @Throws(IOException::class)
        fun parse(node : ObjectNode) : DestroySyncMediaTimeline {
			val syncMediaTimelineId : Int
			val syncMediaTimelineIdProperty = node.get("syncMediaTimelineId")
			if (syncMediaTimelineIdProperty == null) {
				throw IOException("JsonParser: Property missing when parsing DestroySyncMediaTimeline: 'syncMediaTimelineId'")
			}
			syncMediaTimelineId = syncMediaTimelineIdProperty.asInt()
			return DestroySyncMediaTimeline(syncMediaTimelineId)
		}
	}
}
/**
 * Both fields are private and read through getters. parse checks publicationId before options, so
 * a node missing both reports publicationId.
 */
class SetEpubOptions : ReaderPublicationOutgoingNotification { 
	private val publicationId : Int

	
	private val options : EpubReaderPublicationOptions

	constructor (publicationId: Int, options: EpubReaderPublicationOptions) : super("IReaderPublicationSetEpubOptionsNotification") {
		this.publicationId = publicationId;
		this.options = options;
	}
    fun getPublicationId() : Int {
		return publicationId
	}

    fun getOptions() : EpubReaderPublicationOptions {
		return options
	}

	@Throws(IOException::class)
	open override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("publicationId")
		generator.writeNumber(this.publicationId)
		generator.writeFieldName("options")
		// The options object is opened and closed here, so options.serialize must write only field
		// entries into it.
		generator.writeStartObject()
		options.serialize(generator)
		generator.writeEndObject()
	}
    companion object {
	    @Throws(IOException::class)
        fun parse(node : ObjectNode) : SetEpubOptions {
			val publicationId : Int
			val publicationIdProperty = node.get("publicationId")
			if (publicationIdProperty == null) {
				throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'publicationId'")
			}
			// Non-numeric values become 0, and a value above the Int range wraps: 4294967297
			// becomes 1.
			publicationId = publicationIdProperty.asInt()
			val options : EpubReaderPublicationOptions
			val optionsProperty = node.get("options")
			if (optionsProperty == null) {
				throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'options'")
			}
			// A JSON null options value is a NullNode, not null, so it passes the missing-key
			// check and fails here as not an object.
			if (optionsProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: " + optionsProperty)
			}
			options = EpubReaderPublicationOptions.parse(optionsProperty)
			return SetEpubOptions(publicationId, options)
		}
	}
}
/**
 * Same shape as SetEpubOptions, but it nests PdfReaderPublicationOptions and carries its own type
 * string.
 */
class SetPdfOptions : ReaderPublicationOutgoingNotification { 
	private val publicationId : Int

	
	private val options : PdfReaderPublicationOptions

	constructor (publicationId: Int, options: PdfReaderPublicationOptions) : super("IReaderPublicationSetPdfOptionsNotification") {
		this.publicationId = publicationId;
		this.options = options;
	}
    fun getPublicationId() : Int {
		return publicationId
	}

    fun getOptions() : PdfReaderPublicationOptions {
		return options
	}

	@Throws(IOException::class)
	open override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("publicationId")
		generator.writeNumber(this.publicationId)
		generator.writeFieldName("options")
		// Brackets the nested options so PdfReaderPublicationOptions.serialize writes only its own
		// fields.
		generator.writeStartObject()
		options.serialize(generator)
		generator.writeEndObject()
	}
    companion object {
	    @Throws(IOException::class)
        fun parse(node : ObjectNode) : SetPdfOptions {
			val publicationId : Int
			val publicationIdProperty = node.get("publicationId")
			if (publicationIdProperty == null) {
				throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'publicationId'")
			}
			publicationId = publicationIdProperty.asInt()
			val options : PdfReaderPublicationOptions
			val optionsProperty = node.get("options")
			if (optionsProperty == null) {
				throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'options'")
			}
			if (optionsProperty !is ObjectNode) {
				throw IOException("JsonParser: Expected an object when parsing PdfReaderPublicationOptions. Actual: " + optionsProperty)
			}
			options = PdfReaderPublicationOptions.parse(optionsProperty)
			return SetPdfOptions(publicationId, options)
		}
	}
}

}
