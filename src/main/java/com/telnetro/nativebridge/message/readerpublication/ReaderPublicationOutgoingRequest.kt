/*
 * Defines the JSON requests that the native bridge sends about a reader publication: locator
 * lookup from an href, navigation and navigation item references, EPUB and PDF position timelines,
 * audio and TTS sync media timelines, locator comparison and text extraction, and resource
 * streaming. Each subclass passes its fixed type string to NativeBridgeMessage and writes its own
 * fields after the base output in serialize. Each subclass also has a companion parse that
 * rebuilds it from an ObjectNode. serialize writes only field name and value pairs, so the caller
 * must open a JSON object on the generator before the call and close it afterwards. Nested locator
 * and option objects get their braces inside this file. parse reads keys in a fixed order and
 * throws IOException at the first key that is missing or of the wrong kind.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfContentPositionTimelineOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import com.telnetro.readingsystem.base.SyncMediaTtsContentBlockRendererOptions
import com.telnetro.readingsystem.base.SyncMediaAudioRendererOptions
import com.telnetro.readingsystem.base.SyncMediaTtsTimelineContentTransformationOptions

/**
 * Root of the request hierarchy. The constructor argument is the message type string handed to
 * NativeBridgeMessage, and each subclass hard-codes its own value. This override adds nothing and
 * only forwards to the base, so each subclass's super.serialize call writes the base output before
 * the subclass fields. No parse method reads the type back or checks it, so the caller must choose
 * the right subclass parse for a given node.
 */
public sealed class ReaderPublicationOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
    
    /**
     * Asks for a locator matching an href inside a publication. baseUrl is nullable but its key is
     * required in both directions: serialize always writes it, and parse rejects a node that lacks
     * it.
     */
    public class EpubFetchLocatorFromHref(
        public val publicationId: Int,
        public val href: String,
        public val baseUrl: String?,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationEpubFetchLocatorFromHrefRequest") {
        /**
         * Writes publicationId, href and baseUrl in that order after the base fields. Example:
         * publicationId 3, href "ch1.xhtml" and baseUrl null produce
         * "publicationId":3,"href":"ch1.xhtml","baseUrl":null inside the object the caller opened.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("href")
            generator.writeString(href)
            // Kotlin smart-casts the val baseUrl to String inside this branch, so writeString
            // receives a non-null value.
            if (baseUrl != null) {
                generator.writeFieldName("baseUrl")
                generator.writeString(baseUrl)
            } else {
                // writeNullField writes the name and a JSON null in one call. The key must not be
                // omitted, because parse throws when baseUrl is absent.
                generator.writeNullField("baseUrl")
            }
        }
        
        public companion object {
            /**
             * Reads publicationId, href and baseUrl in that order and stops at the first absent
             * key. For example, {"href":"a"} fails on publicationId even though baseUrl is also
             * missing. Keys the method does not ask for are ignored, including anything the base
             * serializer wrote.
             */
            public fun parse(node: ObjectNode): EpubFetchLocatorFromHref {
                val publicationId: Int
                // node.get returns null only for an absent key. A JSON null value comes back as a
                // NullNode, passes this check, and asInt then turns it into 0.
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    // asInt converts leniently and does not throw: 7.9 becomes 7, the text "12"
                    // becomes 12, and non-numeric text becomes 0.
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'publicationId'")
                }
                
                val href: String
                val hrefNode = node.get("href")
                if (hrefNode != null) {
                    // asText gives the textual form of any scalar node, so a numeric href of 5 is
                    // accepted as "5".
                    href = hrefNode.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'href'")
                }
                
                val baseUrl: String?
                val baseUrlNode = node.get("baseUrl")
                if (baseUrlNode != null) {
                    // Unlike the required fields above, this field treats an explicit JSON null as
                    // Kotlin null. Only a completely absent key is an error.
                    baseUrl = if (baseUrlNode.isNull) null else baseUrlNode.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'baseUrl'")
                }
                
                return EpubFetchLocatorFromHref(publicationId, href, baseUrl)
            }
        }
    }
    
    /**
     * The smallest request in the hierarchy: it carries only publicationId, writes that single
     * field after the base output, and parse fails only when the key is absent.
     */
    public class Navigation(
        public val publicationId: Int,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationNavigationRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }
        
        public companion object {
            /**
             * One lookup. A non-numeric publicationId still yields a Navigation whose id is 0,
             * because asInt does not validate.
             */
            public fun parse(node: ObjectNode): Navigation {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationId'")
                }
                
                return Navigation(publicationId)
            }
        }
    }
    
    /**
     * Requests navigation item references around a locator, with options. Both nested values are
     * non-null and required, and each is written as its own JSON object.
     */
    public class FetchNavigationItemReferences(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val options: FetchNavigationItemReferencesOptions,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchNavigationItemReferencesRequest") {
        /**
         * Output order is publicationId, then the locator object, then the options object, all
         * after the base fields.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            // Every nested serialize call in this file is wrapped in explicit start and end object
            // calls, so the nested type writes only its fields. Without writeStartObject, the
            // locator's first field name would follow "locator" with no value in between, and
            // Jackson's generator rejects that.
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            // The options object gets the same brace wrapping as the locator. Its end call must
            // come last so that the caller's outer writeEndObject closes the request object
            // itself.
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            /**
             * Checks each key for presence and, for the two nested values, that the node is a JSON
             * object before delegating to that type's parse. Any exception thrown by the nested
             * parse propagates unchanged.
             */
            public fun parse(node: ObjectNode): FetchNavigationItemReferences {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    // A present value that is not an object, including a JSON null, is rejected
                    // here. The message appends the node's JSON text after "Actual:".
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'locator'")
                }
                
                val options: FetchNavigationItemReferencesOptions
                val optionsNode = node.get("options")
                if (optionsNode != null) {
                    // Same object check as for the locator. Only a JSON object reaches
                    // FetchNavigationItemReferencesOptions.parse.
                    if (optionsNode is ObjectNode) {
                        options = FetchNavigationItemReferencesOptions.parse(optionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesOptions. Actual: " + optionsNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'options'")
                }
                
                return FetchNavigationItemReferences(publicationId, locator, options)
            }
        }
    }
    
    /**
     * Requests creation of an EPUB content position timeline, identified by timelineId, over the
     * given reader document indexes. options defaults to null and is truly optional: serialize
     * omits the key when it is null, and parse maps an absent key to null.
     */
    public class CreateEpubContentPositionTimeline(
        public val timelineId: Int,
        public val publicationId: Int,
        public val readerDocumentIndexes: List<Int>,
        public val options: EpubContentPositionTimelineOptions? = null,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateEpubContentPositionTimelineRequest") {
        /**
         * Writes timelineId, publicationId, the index array, and then the options object only when
         * it is set.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            // Indexes are written as a JSON array in list order. An empty list produces [] rather
            // than omitting the key, which matters because parse requires the key.
            generator.writeStartArray()
            for (item in readerDocumentIndexes) {
                generator.writeNumber(item.toInt())
            }
            generator.writeEndArray()
            // Unlike baseUrl, a null options writes no key at all. This is why parse below treats
            // an absent options key as null instead of throwing.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }
        
        public companion object {
            /**
             * Reads the three required fields first and then the optional options. A failure in
             * any required field stops parsing before options is examined.
             */
            public fun parse(node: ObjectNode): CreateEpubContentPositionTimeline {
                val timelineId: Int
                val timelineIdNode = node.get("timelineId")
                if (timelineIdNode != null) {
                    timelineId = timelineIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'timelineId'")
                }
                
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'publicationId'")
                }
                
                val readerDocumentIndexes: List<Int>
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                if (readerDocumentIndexesNode != null) {
                    // Builds a new list in the order the JSON node yields its elements, converting
                    // each with asInt. For example, ["4", 5.5] becomes [4, 5] through the lenient
                    // conversion.
                    val readerDocumentIndexesList = mutableListOf<Int>()
                    for (item in readerDocumentIndexesNode) {
                        readerDocumentIndexesList.add(item.asInt())
                    }
                    readerDocumentIndexes = readerDocumentIndexesList
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'readerDocumentIndexes'")
                }
                
                val options: EpubContentPositionTimelineOptions?
                val optionsNode = node.get("options")
                // An explicit "options": null is a NullNode, not an ObjectNode, so it reaches the
                // non-object branch and throws. Only an absent key yields null.
                if (optionsNode != null) {
                    if (optionsNode is ObjectNode) {
                        // The "unit" property selects the concrete
                        // EpubContentPositionTimelineOptions subclass, and the same node is passed
                        // to that subclass's parse. Matching is exact and case-sensitive, so
                        // "pages" falls to the else branch.
                        val optionsDiscriminator = optionsNode.get("unit").asText()
                        when (optionsDiscriminator) {
                            "DOCUMENTS" -> options = EpubContentPositionTimelineOptions.Documents.parse(optionsNode)
                            
                            "PAGES" -> options = EpubContentPositionTimelineOptions.Pages.parse(optionsNode)
                            
                            "WORDS" -> options = EpubContentPositionTimelineOptions.Words.parse(optionsNode)
                            
                            "CHARACTERS" -> options = EpubContentPositionTimelineOptions.Characters.parse(optionsNode)
                            
                            else -> {
                                // A unit value other than the four listed ends parsing with this
                                // IOException, which quotes the value it received.
                                throw IOException("JsonParser: Unknown subtype value when parsing EpubContentPositionTimelineOptions: '" + optionsDiscriminator + "'")
                            }
                        }
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EpubContentPositionTimelineOptions. Actual: " + optionsNode)
                    }
                } else {
                    options = null
                }
                
                // Passes options explicitly, including null, so the constructor default is never
                // relied on when parsing.
                return CreateEpubContentPositionTimeline(timelineId, publicationId, readerDocumentIndexes,
                        options)
            }
        }
    }
    
    /**
     * PDF counterpart of the EPUB timeline request, with the same fields, null handling and wire
     * layout. The two differ in the options type and in the set of units that type accepts.
     */
    public class CreatePdfContentPositionTimeline(
        public val timelineId: Int,
        public val publicationId: Int,
        public val readerDocumentIndexes: List<Int>,
        public val options: PdfContentPositionTimelineOptions? = null,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreatePdfContentPositionTimelineRequest") {
        /**
         * Output is identical in shape to the EPUB version. Only the type string given to the base
         * class tells the two apart on the wire.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            // Each index is written as a number in list order, and the array is closed before any
            // options key is written.
            for (item in readerDocumentIndexes) {
                generator.writeNumber(item.toInt())
            }
            generator.writeEndArray()
            // A null options writes no key, and parse reads an absent key back as null, so the
            // value survives a round trip.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }
        
        public companion object {
            /**
             * Same reading order and error behaviour as the EPUB parse, with messages naming
             * CreatePdfContentPositionTimeline.
             */
            public fun parse(node: ObjectNode): CreatePdfContentPositionTimeline {
                val timelineId: Int
                val timelineIdNode = node.get("timelineId")
                if (timelineIdNode != null) {
                    timelineId = timelineIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'timelineId'")
                }
                
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'publicationId'")
                }
                
                val readerDocumentIndexes: List<Int>
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                if (readerDocumentIndexesNode != null) {
                    // Each element goes through asInt, so non-numeric elements become 0 instead of
                    // causing an error.
                    val readerDocumentIndexesList = mutableListOf<Int>()
                    for (item in readerDocumentIndexesNode) {
                        readerDocumentIndexesList.add(item.asInt())
                    }
                    readerDocumentIndexes = readerDocumentIndexesList
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'readerDocumentIndexes'")
                }
                
                val options: PdfContentPositionTimelineOptions?
                val optionsNode = node.get("options")
                if (optionsNode != null) {
                    if (optionsNode is ObjectNode) {
                        // The unit chooses the PdfContentPositionTimelineOptions subclass for the
                        // same node, compared exactly as in the EPUB parse.
                        val optionsDiscriminator = optionsNode.get("unit").asText()
                        // Only "DOCUMENTS" and "PAGES" are accepted here. "WORDS" and
                        // "CHARACTERS", which the EPUB parse accepts, throw in this parse.
                        when (optionsDiscriminator) {
                            "DOCUMENTS" -> options = PdfContentPositionTimelineOptions.Documents.parse(optionsNode)
                            
                            "PAGES" -> options = PdfContentPositionTimelineOptions.Pages.parse(optionsNode)
                            
                            else -> {
                                throw IOException("JsonParser: Unknown subtype value when parsing PdfContentPositionTimelineOptions: '" + optionsDiscriminator + "'")
                            }
                        }
                    } else {
                        // An explicit JSON null for options ends here, as in the EPUB parse,
                        // rather than being read as null.
                        throw IOException("JsonParser: Expected an object when parsing PdfContentPositionTimelineOptions. Actual: " + optionsNode)
                    }
                } else {
                    options = null
                }
                
                return CreatePdfContentPositionTimeline(timelineId, publicationId, readerDocumentIndexes,
                        options)
            }
        }
    }
    
    /**
     * Requests an EPUB sync media timeline over the given reader document indexes.
     * defaultAudioRendererOptions is nullable but always written, so its key survives a serialize
     * and parse round trip.
     */
    public class CreateEpubSyncMediaTimeline(
        public val syncMediaTimelineId: Int,
        public val publicationId: Int,
        public val readerDocumentIndexes: List<Int>,
        public val defaultAudioRendererOptions: SyncMediaAudioRendererOptions?,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateEpubSyncMediaTimelineRequest") {
        /**
         * Writes syncMediaTimelineId, publicationId, the index array and then the renderer
         * options, always in that order after the base output.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            for (item in readerDocumentIndexes) {
                generator.writeNumber(item.toInt())
            }
            generator.writeEndArray()
            // A non-null value becomes a nested object with its own braces, and the renderer
            // options type fills in the fields between them.
            if (defaultAudioRendererOptions != null) {
                generator.writeFieldName("defaultAudioRendererOptions")
                generator.writeStartObject()
                defaultAudioRendererOptions.serialize(generator)
                generator.writeEndObject()
            } else {
                // Written as an explicit null rather than omitted, because parse throws when this
                // key is absent.
                generator.writeNullField("defaultAudioRendererOptions")
            }
        }
        
        public companion object {
            /**
             * The three leading fields follow the same required-key pattern as the timeline
             * requests above. The renderer options have their own three-way handling.
             */
            public fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {
                val syncMediaTimelineId: Int
                val syncMediaTimelineIdNode = node.get("syncMediaTimelineId")
                if (syncMediaTimelineIdNode != null) {
                    syncMediaTimelineId = syncMediaTimelineIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineId'")
                }
                
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'publicationId'")
                }
                
                val readerDocumentIndexes: List<Int>
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                if (readerDocumentIndexesNode != null) {
                    val readerDocumentIndexesList = mutableListOf<Int>()
                    // Converts each array element with asInt and keeps the node order.
                    for (item in readerDocumentIndexesNode) {
                        readerDocumentIndexesList.add(item.asInt())
                    }
                    readerDocumentIndexes = readerDocumentIndexesList
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'readerDocumentIndexes'")
                }
                
                val defaultAudioRendererOptions: SyncMediaAudioRendererOptions?
                val defaultAudioRendererOptionsNode = node.get("defaultAudioRendererOptions")
                // There are three outcomes: an absent key throws, a JSON null gives null, and an
                // object is parsed. Any other value, such as a string or an array, throws.
                if (defaultAudioRendererOptionsNode != null) {
                    if (defaultAudioRendererOptionsNode.isNull) {
                        defaultAudioRendererOptions = null
                    } else {
                        if (defaultAudioRendererOptionsNode is ObjectNode) {
                            defaultAudioRendererOptions = SyncMediaAudioRendererOptions.parse(defaultAudioRendererOptionsNode)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing SyncMediaAudioRendererOptions. Actual: " + defaultAudioRendererOptionsNode)
                        }
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'defaultAudioRendererOptions'")
                }
                
                return CreateEpubSyncMediaTimeline(syncMediaTimelineId, publicationId, readerDocumentIndexes,
                        defaultAudioRendererOptions)
            }
        }
    }
    
    /**
     * Requests a TTS sync media timeline tied to a synthesizer, with an optional annotation layer
     * and two required option objects. annotationLayerId follows the same rule as baseUrl: it may
     * be null, but its key must always be present.
     */
    public class CreateTtsSyncMediaTimeline(
        public val syncMediaTimelineId: Int,
        public val publicationId: Int,
        public val readerDocumentIndexes: List<Int>,
        public val ttsSynthesizerId: Int,
        public val annotationLayerId: Int?,
        public val ttsRendererOptions: SyncMediaTtsContentBlockRendererOptions,
        public val contentTransformationOptions: SyncMediaTtsTimelineContentTransformationOptions,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateTtsSyncMediaTimelineRequest") {
        /**
         * Writes seven fields after the base output, in constructor order. Each of the two option
         * objects gets its own brace pair.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            for (item in readerDocumentIndexes) {
                generator.writeNumber(item.toInt())
            }
            generator.writeEndArray()
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            // A set layer id is written as a number. A null becomes an explicit JSON null so that
            // parse still finds the key.
            if (annotationLayerId != null) {
                generator.writeFieldName("annotationLayerId")
                generator.writeNumber(annotationLayerId.toInt())
            } else {
                generator.writeNullField("annotationLayerId")
            }
            generator.writeFieldName("ttsRendererOptions")
            generator.writeStartObject()
            ttsRendererOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("contentTransformationOptions")
            generator.writeStartObject()
            contentTransformationOptions.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            /**
             * Reads all seven keys in constructor order. When several keys are missing, the
             * exception names the earliest one in that order.
             */
            public fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {
                val syncMediaTimelineId: Int
                val syncMediaTimelineIdNode = node.get("syncMediaTimelineId")
                if (syncMediaTimelineIdNode != null) {
                    syncMediaTimelineId = syncMediaTimelineIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineId'")
                }
                
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'publicationId'")
                }
                
                val readerDocumentIndexes: List<Int>
                val readerDocumentIndexesNode = node.get("readerDocumentIndexes")
                if (readerDocumentIndexesNode != null) {
                    val readerDocumentIndexesList = mutableListOf<Int>()
                    // Element order is preserved, and elements are converted with the same lenient
                    // asInt as the scalar fields.
                    for (item in readerDocumentIndexesNode) {
                        readerDocumentIndexesList.add(item.asInt())
                    }
                    readerDocumentIndexes = readerDocumentIndexesList
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'readerDocumentIndexes'")
                }
                
                val ttsSynthesizerId: Int
                val ttsSynthesizerIdNode = node.get("ttsSynthesizerId")
                if (ttsSynthesizerIdNode != null) {
                    // ttsSynthesizerId is required but not range-checked, so any integer,
                    // including 0 from a null or non-numeric value, is accepted.
                    ttsSynthesizerId = ttsSynthesizerIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'ttsSynthesizerId'")
                }
                
                val annotationLayerId: Int?
                val annotationLayerIdNode = node.get("annotationLayerId")
                if (annotationLayerIdNode != null) {
                    // A JSON null maps to null and anything else goes through asInt. For example,
                    // "annotationLayerId":"x" yields 0 rather than an error.
                    annotationLayerId = if (annotationLayerIdNode.isNull) null else annotationLayerIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'annotationLayerId'")
                }
                
                val ttsRendererOptions: SyncMediaTtsContentBlockRendererOptions
                val ttsRendererOptionsNode = node.get("ttsRendererOptions")
                if (ttsRendererOptionsNode != null) {
                    // A missing key and a non-object value give different messages, which helps
                    // tell apart an omitted field from a wrongly typed one.
                    if (ttsRendererOptionsNode is ObjectNode) {
                        ttsRendererOptions = SyncMediaTtsContentBlockRendererOptions.parse(ttsRendererOptionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsContentBlockRendererOptions. Actual: " + ttsRendererOptionsNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'ttsRendererOptions'")
                }
                
                val contentTransformationOptions: SyncMediaTtsTimelineContentTransformationOptions
                val contentTransformationOptionsNode = node.get("contentTransformationOptions")
                if (contentTransformationOptionsNode != null) {
                    // The same object requirement applies to the content transformation options. A
                    // JSON null here throws rather than mapping to null.
                    if (contentTransformationOptionsNode is ObjectNode) {
                        contentTransformationOptions = SyncMediaTtsTimelineContentTransformationOptions.parse(contentTransformationOptionsNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsTimelineContentTransformationOptions. Actual: " + contentTransformationOptionsNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'contentTransformationOptions'")
                }
                
                return CreateTtsSyncMediaTimeline(syncMediaTimelineId, publicationId, readerDocumentIndexes,
                        ttsSynthesizerId, annotationLayerId, ttsRendererOptions, contentTransformationOptions)
            }
        }
    }
    
    /**
     * Asks for the reader documents that a locator falls in. Both fields are required, and the
     * locator is written as a nested object.
     */
    public class LocationFetchReaderDocuments(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationFetchReaderDocumentsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            /**
             * Two required keys. The locator must be a JSON object before SimpleLocatorData.parse
             * is called.
             */
            public fun parse(node: ObjectNode): LocationFetchReaderDocuments {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'locator'")
                }
                
                return LocationFetchReaderDocuments(publicationId, locator)
            }
        }
    }
    
    /**
     * Single-locator request with the same wire layout as LocationFetchReaderDocuments. Only the
     * type string passed to the base class distinguishes them.
     */
    public class LocationCollapseToStart(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCollapseToStartRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            /**
             * Parsing matches the other single-locator requests. The message names
             * LocationCollapseToStart so the failing request type is visible.
             */
            public fun parse(node: ObjectNode): LocationCollapseToStart {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'locator'")
                }
                
                return LocationCollapseToStart(publicationId, locator)
            }
        }
    }
    
    /**
     * Mirror of LocationCollapseToStart with a different type string. The fields and parse
     * behaviour are identical.
     */
    public class LocationCollapseToEnd(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCollapseToEndRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            public fun parse(node: ObjectNode): LocationCollapseToEnd {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'locator'")
                }
                
                return LocationCollapseToEnd(publicationId, locator)
            }
        }
    }
    
    /**
     * Two-locator request. The layout of publicationId, locator and otherLocator is shared with
     * LocationIntersects, LocationEquals, LocationIsBefore, LocationIsAfter and
     * LocationCreateRange, and only the type string separates them on the wire.
     */
    public class LocationContains(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val otherLocator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationContainsRequest") {
        /**
         * locator is written before otherLocator, and each is wrapped in its own object. Swapping
         * the constructor arguments swaps the two keys in the output.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            /**
             * locator is checked before otherLocator, so when both are absent the exception names
             * locator.
             */
            public fun parse(node: ObjectNode): LocationContains {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationContains: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationContains: 'locator'")
                }
                
                val otherLocator: SimpleLocatorData
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode != null) {
                    if (otherLocatorNode is ObjectNode) {
                        otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + otherLocatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationContains: 'otherLocator'")
                }
                
                return LocationContains(publicationId, locator, otherLocator)
            }
        }
    }
    
    /**
     * Same two-locator layout and parse rules as LocationContains, sent under its own type string.
     */
    public class LocationIntersects(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val otherLocator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIntersectsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            /**
             * Each locator is checked separately for presence and object kind before its own parse
             * call.
             */
            public fun parse(node: ObjectNode): LocationIntersects {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'locator'")
                }
                
                val otherLocator: SimpleLocatorData
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode != null) {
                    if (otherLocatorNode is ObjectNode) {
                        otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + otherLocatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'otherLocator'")
                }
                
                return LocationIntersects(publicationId, locator, otherLocator)
            }
        }
    }
    
    /**
     * Two-locator request under the equality type string. The order of the two locators is kept
     * exactly as given.
     */
    public class LocationEquals(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val otherLocator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationEqualsRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            /**
             * Fails on the first missing or non-object field among publicationId, locator and
             * otherLocator.
             */
            public fun parse(node: ObjectNode): LocationEquals {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationEquals: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationEquals: 'locator'")
                }
                
                val otherLocator: SimpleLocatorData
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode != null) {
                    if (otherLocatorNode is ObjectNode) {
                        otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + otherLocatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationEquals: 'otherLocator'")
                }
                
                return LocationEquals(publicationId, locator, otherLocator)
            }
        }
    }
    
    /**
     * Two-locator request under the "is before" type string. The argument order matters, because
     * swapping locator and otherLocator sends the opposite pair.
     */
    public class LocationIsBefore(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val otherLocator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIsBeforeRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            public fun parse(node: ObjectNode): LocationIsBefore {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'locator'")
                }
                
                val otherLocator: SimpleLocatorData
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode != null) {
                    if (otherLocatorNode is ObjectNode) {
                        otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + otherLocatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'otherLocator'")
                }
                
                return LocationIsBefore(publicationId, locator, otherLocator)
            }
        }
    }
    
    /**
     * Two-locator request under the "is after" type string, with the same field order and parse
     * rules as LocationIsBefore.
     */
    public class LocationIsAfter(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val otherLocator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIsAfterRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            public fun parse(node: ObjectNode): LocationIsAfter {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'locator'")
                }
                
                val otherLocator: SimpleLocatorData
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode != null) {
                    if (otherLocatorNode is ObjectNode) {
                        otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + otherLocatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'otherLocator'")
                }
                
                return LocationIsAfter(publicationId, locator, otherLocator)
            }
        }
    }
    
    /**
     * Sends two locators from which a range is requested. locator and otherLocator keep their
     * given order on the wire.
     */
    public class LocationCreateRange(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val otherLocator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCreateRangeRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            /**
             * Same three-step parse as the other two-locator requests, with messages naming
             * LocationCreateRange.
             */
            public fun parse(node: ObjectNode): LocationCreateRange {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'locator'")
                }
                
                val otherLocator: SimpleLocatorData
                val otherLocatorNode = node.get("otherLocator")
                if (otherLocatorNode != null) {
                    if (otherLocatorNode is ObjectNode) {
                        otherLocator = SimpleLocatorData.parse(otherLocatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + otherLocatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'otherLocator'")
                }
                
                return LocationCreateRange(publicationId, locator, otherLocator)
            }
        }
    }
    
    /**
     * Single-locator request for the text content at a location, with the same layout as the other
     * single-locator requests.
     */
    public class LocationTextContent(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        
        public companion object {
            public fun parse(node: ObjectNode): LocationTextContent {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'locator'")
                }
                
                return LocationTextContent(publicationId, locator)
            }
        }
    }
    
    /**
     * Adds textLength after the locator. The value is a plain Int written as a number, with no
     * range check in either direction, so negative values pass through.
     */
    public class LocationTextContentBefore(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val textLength: Int,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentBeforeRequest") {
        /**
         * Field order is publicationId, the locator object, and then textLength.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("textLength")
            generator.writeNumber(textLength)
        }
        
        public companion object {
            public fun parse(node: ObjectNode): LocationTextContentBefore {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'locator'")
                }
                
                val textLength: Int
                val textLengthNode = node.get("textLength")
                // textLength is required. A JSON null or non-numeric value passes the presence
                // check and becomes 0 through asInt.
                if (textLengthNode != null) {
                    textLength = textLengthNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'textLength'")
                }
                
                return LocationTextContentBefore(publicationId, locator, textLength)
            }
        }
    }
    
    /**
     * Counterpart of LocationTextContentBefore under its own type string, with the same three
     * fields and rules.
     */
    public class LocationTextContentAfter(
        public val publicationId: Int,
        public val locator: SimpleLocatorData,
        public val textLength: Int,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentAfterRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("textLength")
            generator.writeNumber(textLength)
        }
        
        public companion object {
            public fun parse(node: ObjectNode): LocationTextContentAfter {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'publicationId'")
                }
                
                val locator: SimpleLocatorData
                val locatorNode = node.get("locator")
                if (locatorNode != null) {
                    if (locatorNode is ObjectNode) {
                        locator = SimpleLocatorData.parse(locatorNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'locator'")
                }
                
                val textLength: Int
                val textLengthNode = node.get("textLength")
                // Same required, unchecked integer handling as in LocationTextContentBefore.
                if (textLengthNode != null) {
                    textLength = textLengthNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'textLength'")
                }
                
                return LocationTextContentAfter(publicationId, locator, textLength)
            }
        }
    }
    
    /**
     * Starts streaming a resource identified by its URL within a publication.
     * debugInvalidSizeDelta defaults to 0 and is the only scalar in this file whose absence parse
     * tolerates.
     */
    public class ResourceStreamStart(
        public val publicationId: Int,
        public val resourceUrl: String,
        public val debugInvalidSizeDelta: Int = 0,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamStartRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("resourceUrl")
            generator.writeString(resourceUrl)
            // Always written, even when it is 0, so a request that is parsed and then serialized
            // carries the key whether or not the input had it.
            generator.writeFieldName("debugInvalidSizeDelta")
            generator.writeNumber(debugInvalidSizeDelta)
        }
        
        public companion object {
            public fun parse(node: ObjectNode): ResourceStreamStart {
                val publicationId: Int
                val publicationIdNode = node.get("publicationId")
                if (publicationIdNode != null) {
                    publicationId = publicationIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'publicationId'")
                }
                
                val resourceUrl: String
                val resourceUrlNode = node.get("resourceUrl")
                if (resourceUrlNode != null) {
                    // resourceUrl is required. A non-string scalar is accepted through its text
                    // form.
                    resourceUrl = resourceUrlNode.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'resourceUrl'")
                }
                
                val debugInvalidSizeDelta: Int
                val debugInvalidSizeDeltaNode = node.get("debugInvalidSizeDelta")
                // An absent key gives the same 0 as the constructor default. A JSON null also
                // gives 0 through asInt.
                if (debugInvalidSizeDeltaNode != null) {
                    debugInvalidSizeDelta = debugInvalidSizeDeltaNode.asInt()
                } else {
                    debugInvalidSizeDelta = 0
                }
                
                return ResourceStreamStart(publicationId, resourceUrl, debugInvalidSizeDelta)
            }
        }
    }
    
    /**
     * Continues a stream by streamId. It is the only request in this file without a publicationId,
     * so the stream identifier alone addresses it.
     */
    public class ResourceStreamNext(
        public val streamId: Int,
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamNextRequest") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("streamId")
            generator.writeNumber(streamId)
        }
        
        public companion object {
            /**
             * The single required key is streamId. No other key is read, so a publicationId in the
             * node is ignored.
             */
            public fun parse(node: ObjectNode): ResourceStreamNext {
                val streamId: Int
                val streamIdNode = node.get("streamId")
                if (streamIdNode != null) {
                    streamId = streamIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'streamId'")
                }
                
                return ResourceStreamNext(streamId)
            }
        }
    }
}
