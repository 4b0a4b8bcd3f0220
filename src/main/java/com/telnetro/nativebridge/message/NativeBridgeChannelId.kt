/*
 * Names each native bridge channel and converts it to and from the JSON string that identifies it.
 * serialize writes the constant's value string, and parse looks the string up in a table built
 * once from all constants.
 */
package com.telnetro.nativebridge.message

/** JSON serializable: JSON string */
public enum class NativeBridgeChannelId(
    public val `value`: String,
) {
  ANNOTATION_LAYER(value = "ANNOTATION_LAYER"),
  CONSOLE(value = "CONSOLE"),
  CONTENT_POSITION_TIMELINE(value = "CONTENT_POSITION_TIMELINE"),
  RANDOM_ACCESS_DATA_SOURCE(value = "RANDOM_ACCESS_DATA_SOURCE"),
  READER_DOCUMENT_SEARCH(value = "READER_DOCUMENT_SEARCH"),
  READER_PUBLICATION(value = "READER_PUBLICATION"),
  READING_SYSTEM_ENGINE(value = "READING_SYSTEM_ENGINE"),
  RESOURCE_PROVIDER(value = "RESOURCE_PROVIDER"),
  SYNC_MEDIA_TIMELINE(value = "SYNC_MEDIA_TIMELINE"),
  TTS(value = "TTS"),
  VIEW(value = "VIEW");

  public fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator): Unit {
    generator.writeString(value)
  }

  public companion object {
    /**
     * Built lazily on the first parse call and keyed by value. Every value here equals its
     * constant's name, so no two keys collide.
     */
    private val valueMapper: Map<String, NativeBridgeChannelId> by lazy {
      val map = HashMap<String, NativeBridgeChannelId>()
      for(enumValue in com.telnetro.nativebridge.message.NativeBridgeChannelId.values ()) {
        map[enumValue.value] = enumValue
      }
      map
    }

    /**
     * Matching is exact and case-sensitive, so "tts" is rejected. Any string without a matching
     * value raises IOException quoting the raw node.
     */
    public fun parse(jsonNode: com.fasterxml.jackson.databind.JsonNode): NativeBridgeChannelId =
        valueMapper[jsonNode.asText()] ?: throw java.io.IOException("JsonParser: Unexpected enum value for NativeBridgeChannelId: '${jsonNode}'")
  }
}
