/*
 * Lists the five envelope kinds passed over the native bridge and converts them to and from JSON
 * strings. parse uses a lazily built lookup from each value string to its constant.
 */
package com.telnetro.nativebridge.message

/** JSON serializable: JSON string */
public enum class NativeEnvelopeType(
    public val `value`: String,
) {
  BRIDGE_READY(value = "BRIDGE_READY"),
  NOTIFICATION(value = "NOTIFICATION"),
  REQUEST(value = "REQUEST"),
  RESPONSE_SUCCESS(value = "RESPONSE_SUCCESS"),
  RESPONSE_ERROR(value = "RESPONSE_ERROR");

  public fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator): Unit {
    generator.writeString(value)
  }

  public companion object {
    private val valueMapper: Map<String, NativeEnvelopeType> by lazy {
      val map = HashMap<String, NativeEnvelopeType>()
      for(enumValue in com.telnetro.nativebridge.message.NativeEnvelopeType.values ()) {
        map[enumValue.value] = enumValue
      }
      map
    }

    /**
     * Lookup is exact and case-sensitive, so "response_error" raises IOException with the node's
     * JSON text.
     */
    public fun parse(jsonNode: com.fasterxml.jackson.databind.JsonNode): NativeEnvelopeType =
        valueMapper[jsonNode.asText()] ?: throw java.io.IOException("JsonParser: Unexpected enum value for NativeEnvelopeType: '${jsonNode}'")
  }
}
