/*
 * Holds the sealed family of outgoing sync-media notifications: playback commands such as play,
 * pause, seek, volume, rate, range and reader-view synchronization settings, each aimed at the
 * player named by its playerId. Each subclass passes a fixed type string to NativeBridgeMessage
 * and pairs a companion parse, which reads a Jackson ObjectNode, with a serialize override, which
 * writes to a JsonGenerator. Every parse requires each listed key to be present and throws
 * IOException when one is missing. Values are then coerced with asInt/asDouble/asBoolean or handed
 * to the nested type's own parse. Every serialize calls super first and then writes only its
 * fields. Nested values are wrapped in writeStartObject/writeEndObject here, so opening and
 * closing the enclosing object is left to whoever calls serialize.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeOptions
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Sealed, so all subclasses live in this file and a `when` over them can be exhaustive. The type
 * string given by each subclass is forwarded unchanged to NativeBridgeMessage, and none of the
 * parse methods below read or check a type property on the incoming node.
 */
sealed class SyncMediaOutgoingNotification(
  type: String,
) : NativeBridgeMessage(
  type,
) {
  /**
   * Delegates straight to the base serializer. Each subclass calls this before writing its own
   * fields, so whatever the base writes always comes first in the output.
   */
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
  }
  /**
   * Play and Pause carry the same two integers and differ only in the type string passed to the
   * base class.
   */
  class Play(val playerId: Int, val pausedStateCounter: Int) : SyncMediaOutgoingNotification(type = "ISyncMediaPlayNotification") {
    companion object {
      /**
       * Both keys must exist. A key present with JSON null passes the presence check, and asInt
       * then turns it into 0 instead of failing.
       */
      fun parse(node: ObjectNode): Play {
        // Declared nullable, but each val is assigned exactly once before the constructor call, so
        // smart casts let them be passed as non-null Int.
        val playerId: Int?
        val pausedStateCounter: Int?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing Play: 'playerId'")
        }
        // asInt coerces leniently, for example 7 gives 7, 7.9 truncates to 7, "7" parses to 7, and
        // "abc", true-less text or null give 0.
        playerId = playerIdPropertyNode.asInt()

        val pausedStateCounterPropertyNode = node.get("pausedStateCounter") ?: run {
          throw IOException("JsonParser: Property missing when parsing Play: 'pausedStateCounter'")
        }
        pausedStateCounter = pausedStateCounterPropertyNode.asInt()

        return Play(
          playerId = playerId,
          pausedStateCounter = pausedStateCounter,
        )
      }
    }
    /**
     * Field order here matches the parse reads, but parse looks up keys by name, so the order
     * written has no effect on reading back.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("pausedStateCounter")
      generator.writeNumber(pausedStateCounter)
    }
  }
  /**
   * Uses the same layout and the same lenient coercion as Play, with its own type string and error
   * messages.
   */
  class Pause(val playerId: Int, val pausedStateCounter: Int) : SyncMediaOutgoingNotification(type = "ISyncMediaPauseNotification") {
    companion object {
      fun parse(node: ObjectNode): Pause {
        val playerId: Int?
        val pausedStateCounter: Int?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing Pause: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val pausedStateCounterPropertyNode = node.get("pausedStateCounter") ?: run {
          throw IOException("JsonParser: Property missing when parsing Pause: 'pausedStateCounter'")
        }
        pausedStateCounter = pausedStateCounterPropertyNode.asInt()

        return Pause(
          playerId = playerId,
          pausedStateCounter = pausedStateCounter,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("pausedStateCounter")
      generator.writeNumber(pausedStateCounter)
    }
  }
  /**
   * Sends a synchronization attempt; timelinePosition and locator are each allowed to be null, and
   * both nulls are written out explicitly.
   */
  class AttemptReaderViewSynchronization(
    val playerId: Int,
    val method: SyncMediaReaderViewSynchronizationMethod,
    val timelinePosition: SyncMediaTimelinePositionData?,
    val locator: SimpleLocatorData?,
  ) : SyncMediaOutgoingNotification(type = "ISyncMediaAttemptReaderViewSynchronizationNotification") {
    companion object {
      fun parse(node: ObjectNode): AttemptReaderViewSynchronization {
        val playerId: Int?
        val method: SyncMediaReaderViewSynchronizationMethod?
        val timelinePosition: SyncMediaTimelinePositionData?
        val locator: SimpleLocatorData?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val methodPropertyNode = node.get("method") ?: run {
          throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'method'")
        }
        // The method node is passed as a plain JsonNode, so checking its JSON shape is left to
        // SyncMediaReaderViewSynchronizationMethod.parse.
        method = SyncMediaReaderViewSynchronizationMethod.parse(methodPropertyNode)

        // The key is mandatory even though the value is nullable. An omitted key throws, while
        // "timelinePosition": null yields a Kotlin null.
        val timelinePositionPropertyNode = node.get("timelinePosition") ?: run {
          throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'timelinePosition'")
        }
        timelinePosition = if (timelinePositionPropertyNode.isNull) {
          null
        } else {
          // Any non-null value that is not an object, such as the number 5 or a string, is
          // rejected here with the offending node in the message.
          if (timelinePositionPropertyNode !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + timelinePositionPropertyNode)
          }
          SyncMediaTimelinePositionData.parse(timelinePositionPropertyNode)
        }

        // Handles the locator with the same present-but-nullable rule as timelinePosition: the key
        // is required, null is accepted, and non-objects are rejected.
        val locatorPropertyNode = node.get("locator") ?: run {
          throw IOException("JsonParser: Property missing when parsing AttemptReaderViewSynchronization: 'locator'")
        }
        locator = if (locatorPropertyNode.isNull) {
          null
        } else {
          if (locatorPropertyNode !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorPropertyNode)
          }
          SimpleLocatorData.parse(locatorPropertyNode)
        }

        return AttemptReaderViewSynchronization(
          playerId = playerId,
          method = method,
          timelinePosition = timelinePosition,
          locator = locator,
        )
      }
    }
    /**
     * Writes null fields instead of dropping keys, because parse treats a missing key as an error.
     * Output from this method therefore stays readable by the parse above.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("method")
      // The field name is written first, and method.serialize then has to supply the value itself,
      // not another field name.
      method.serialize(generator)
      if (timelinePosition != null) {
        generator.writeFieldName("timelinePosition")
        // The object is opened here because nested serialize calls write only inner fields,
        // matching the convention the outer serialize follows.
        generator.writeStartObject()
        timelinePosition.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("timelinePosition")
      }
      if (locator != null) {
        generator.writeFieldName("locator")
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("locator")
      }
    }
  }
  /**
   * The volume is taken as given: neither parse nor serialize clamps it or checks its range.
   */
  class SetVolume(val playerId: Int, val volume: Double) : SyncMediaOutgoingNotification(type = "ISyncMediaSetVolumeNotification") {
    companion object {
      fun parse(node: ObjectNode): SetVolume {
        val playerId: Int?
        val volume: Double?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetVolume: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val volumePropertyNode = node.get("volume") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetVolume: 'volume'")
        }
        // asDouble turns numeric text such as "0.5" into 0.5, and an explicit null or non-numeric
        // text into 0.0.
        volume = volumePropertyNode.asDouble()

        return SetVolume(
          playerId = playerId,
          volume = volume,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("volume")
      generator.writeNumber(volume)
    }
  }
  /**
   * The muted flag goes through asBoolean, so true, "true" or a non-zero integer give true, and
   * null, 0 or other text give false.
   */
  class SetMuted(val playerId: Int, val muted: Boolean) : SyncMediaOutgoingNotification(type = "ISyncMediaSetMutedNotification") {
    companion object {
      fun parse(node: ObjectNode): SetMuted {
        val playerId: Int?
        val muted: Boolean?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetMuted: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val mutedPropertyNode = node.get("muted") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetMuted: 'muted'")
        }
        muted = mutedPropertyNode.asBoolean()

        return SetMuted(
          playerId = playerId,
          muted = muted,
        )
      }
    }
    /**
     * writeBoolean emits a JSON literal, so a value that arrived as "true" text or as 1 goes back
     * out as true.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("muted")
      generator.writeBoolean(muted)
    }
  }
  /**
   * The playback rate is a Double passed through without bounds checks, in the same way as volume.
   */
  class SetPlaybackRate(val playerId: Int, val playbackRate: Double) : SyncMediaOutgoingNotification(type = "ISyncMediaSetPlaybackRateNotification") {
    companion object {
      fun parse(node: ObjectNode): SetPlaybackRate {
        val playerId: Int?
        val playbackRate: Double?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val playbackRatePropertyNode = node.get("playbackRate") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playbackRate'")
        }
        // Uses the same lenient asDouble coercion as volume, so a null or unparseable value
        // silently becomes 0.0.
        playbackRate = playbackRatePropertyNode.asDouble()

        return SetPlaybackRate(
          playerId = playerId,
          playbackRate = playbackRate,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("playbackRate")
      generator.writeNumber(playbackRate)
    }
  }
  /**
   * Unlike AttemptReaderViewSynchronization, the position here is required and non-null. A JSON
   * null is a NullNode, not an ObjectNode, so it is rejected.
   */
  class SeekToTimelinePosition(val playerId: Int, val timelinePositionData: SyncMediaTimelinePositionData) : SyncMediaOutgoingNotification(type = "ISyncMediaSeekToTimelinePositionNotification") {
    companion object {
      fun parse(node: ObjectNode): SeekToTimelinePosition {
        val playerId: Int?
        val timelinePositionData: SyncMediaTimelinePositionData?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SeekToTimelinePosition: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val timelinePositionDataPropertyNode = node.get("timelinePositionData") ?: run {
          throw IOException("JsonParser: Property missing when parsing SeekToTimelinePosition: 'timelinePositionData'")
        }
        // The throw branch has type Nothing, so the if expression's type is just the parse result
        // and needs no cast.
        timelinePositionData = if (timelinePositionDataPropertyNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + timelinePositionDataPropertyNode)
        } else {
          SyncMediaTimelinePositionData.parse(timelinePositionDataPropertyNode)
        }

        return SeekToTimelinePosition(
          playerId = playerId,
          timelinePositionData = timelinePositionData,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("timelinePositionData")
      generator.writeStartObject()
      timelinePositionData.serialize(generator)
      generator.writeEndObject()
    }
  }
  /**
   * The time is an Int of milliseconds, which covers up to 2,147,483,647 ms, about 24.8 days.
   * Neither method performs a range check.
   */
  class SeekToApproximateElapsedTime(val playerId: Int, val approximateElapsedTimeMs: Int) : SyncMediaOutgoingNotification(type = "ISyncMediaSeekToApproximateElapsedTimeNotification") {
    companion object {
      fun parse(node: ObjectNode): SeekToApproximateElapsedTime {
        val playerId: Int?
        val approximateElapsedTimeMs: Int?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SeekToApproximateElapsedTime: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val approximateElapsedTimeMsPropertyNode = node.get("approximateElapsedTimeMs") ?: run {
          throw IOException("JsonParser: Property missing when parsing SeekToApproximateElapsedTime: 'approximateElapsedTimeMs'")
        }
        // Coerced with asInt like playerId, so a fractional value such as 1500.7 truncates to
        // 1500.
        approximateElapsedTimeMs = approximateElapsedTimeMsPropertyNode.asInt()

        return SeekToApproximateElapsedTime(
          playerId = playerId,
          approximateElapsedTimeMs = approximateElapsedTimeMs,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("approximateElapsedTimeMs")
      generator.writeNumber(approximateElapsedTimeMs)
    }
  }
  /**
   * Carries only the player id. It has no payload beyond what the base class writes and the
   * playerId field.
   */
  class RemovePlaybackRange(val playerId: Int) : SyncMediaOutgoingNotification(type = "ISyncMediaRemovePlaybackRangeNotification") {
    companion object {
      fun parse(node: ObjectNode): RemovePlaybackRange {
        val playerId: Int?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing RemovePlaybackRange: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        return RemovePlaybackRange(
          playerId = playerId,
        )
      }
    }
    /**
     * Writes only playerId after the base fields, mirroring the single required key read by parse.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
    }
  }
  /**
   * All three parts are required, and both range and options must be JSON objects; null is
   * rejected for each.
   */
  class SetPlaybackRange(val playerId: Int, val range: SyncMediaTimelineRangeData, val options: SyncMediaPlaybackRangeOptions) : SyncMediaOutgoingNotification(type = "ISyncMediaSetPlaybackRangeNotification") {
    companion object {
      fun parse(node: ObjectNode): SetPlaybackRange {
        val playerId: Int?
        val range: SyncMediaTimelineRangeData?
        val options: SyncMediaPlaybackRangeOptions?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetPlaybackRange: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val rangePropertyNode = node.get("range") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetPlaybackRange: 'range'")
        }
        // Range is parsed before options, so when both are malformed the error names the range
        // first.
        range = if (rangePropertyNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: " + rangePropertyNode)
        } else {
          SyncMediaTimelineRangeData.parse(rangePropertyNode)
        }

        val optionsPropertyNode = node.get("options") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetPlaybackRange: 'options'")
        }
        options = if (optionsPropertyNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeOptions. Actual: " + optionsPropertyNode)
        } else {
          SyncMediaPlaybackRangeOptions.parse(optionsPropertyNode)
        }

        return SetPlaybackRange(
          playerId = playerId,
          range = range,
          options = options,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("range")
      // Each nested object is opened and closed around its own serialize call. Without these
      // pairs, the range and options fields would land flat inside the outer object.
      generator.writeStartObject()
      range.serialize(generator)
      generator.writeEndObject()
      generator.writeFieldName("options")
      generator.writeStartObject()
      options.serialize(generator)
      generator.writeEndObject()
    }
  }
  /**
   * The snap flag is required but coerced leniently by asBoolean, so an explicit null means false.
   */
  class SeekToNextSegment(val playerId: Int, val snapToVisiblePagesBoundary: Boolean) : SyncMediaOutgoingNotification(type = "ISyncMediaSeekToNextSegmentNotification") {
    companion object {
      fun parse(node: ObjectNode): SeekToNextSegment {
        val playerId: Int?
        val snapToVisiblePagesBoundary: Boolean?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SeekToNextSegment: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val snapToVisiblePagesBoundaryPropertyNode = node.get("snapToVisiblePagesBoundary") ?: run {
          throw IOException("JsonParser: Property missing when parsing SeekToNextSegment: 'snapToVisiblePagesBoundary'")
        }
        snapToVisiblePagesBoundary = snapToVisiblePagesBoundaryPropertyNode.asBoolean()

        return SeekToNextSegment(
          playerId = playerId,
          snapToVisiblePagesBoundary = snapToVisiblePagesBoundary,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("snapToVisiblePagesBoundary")
      generator.writeBoolean(snapToVisiblePagesBoundary)
    }
  }
  /**
   * Has the same shape and coercion as SeekToNextSegment, with only the type string and error text
   * differing.
   */
  class SeekToPreviousSegment(val playerId: Int, val snapToVisiblePagesBoundary: Boolean) : SyncMediaOutgoingNotification(type = "ISyncMediaSeekToPreviousSegmentNotification") {
    companion object {
      fun parse(node: ObjectNode): SeekToPreviousSegment {
        val playerId: Int?
        val snapToVisiblePagesBoundary: Boolean?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SeekToPreviousSegment: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val snapToVisiblePagesBoundaryPropertyNode = node.get("snapToVisiblePagesBoundary") ?: run {
          throw IOException("JsonParser: Property missing when parsing SeekToPreviousSegment: 'snapToVisiblePagesBoundary'")
        }
        snapToVisiblePagesBoundary = snapToVisiblePagesBoundaryPropertyNode.asBoolean()

        return SeekToPreviousSegment(
          playerId = playerId,
          snapToVisiblePagesBoundary = snapToVisiblePagesBoundary,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("snapToVisiblePagesBoundary")
      generator.writeBoolean(snapToVisiblePagesBoundary)
    }
  }
  /**
   * The options value may be null, and serialize keeps the key present in that case.
   */
  class SetManagedReaderViewSynchronizationOptions(
    val playerId: Int,
    val options: SyncMediaManagedReaderViewSynchronizationOptions?,
  ) : SyncMediaOutgoingNotification(type = "ISyncMediaSetManagedReaderViewSynchronizationOptionsNotification") {
    companion object {
      fun parse(node: ObjectNode): SetManagedReaderViewSynchronizationOptions {
        val playerId: Int?
        val options: SyncMediaManagedReaderViewSynchronizationOptions?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetManagedReaderViewSynchronizationOptions: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val optionsPropertyNode = node.get("options") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetManagedReaderViewSynchronizationOptions: 'options'")
        }
        // Makes the same three-way split as the nullable fields above: a missing key throws, null
        // gives null, and a non-object throws.
        options = if (optionsPropertyNode.isNull) {
          null
        } else {
          if (optionsPropertyNode !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing SyncMediaManagedReaderViewSynchronizationOptions. Actual: " + optionsPropertyNode)
          }
          SyncMediaManagedReaderViewSynchronizationOptions.parse(optionsPropertyNode)
        }

        return SetManagedReaderViewSynchronizationOptions(
          playerId = playerId,
          options = options,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      // Kotlin smart-casts the val property options here because it is a stable val declared in
      // the same module.
      if (options != null) {
        generator.writeFieldName("options")
        generator.writeStartObject()
        options.serialize(generator)
        generator.writeEndObject()
      } else {
        // Writes "options": null so the required key is still present when this output is parsed
        // again.
        generator.writeNullField("options")
      }
    }
  }
  /**
   * The wait behavior is written through its own serialize, which supplies the value after the
   * field name is written.
   */
  class SetReaderViewSynchronizationWaitBehavior(val playerId: Int, val behavior: SyncMediaReaderViewSynchronizationWaitBehavior) : SyncMediaOutgoingNotification(type = "ISyncMediaSetReaderViewSynchronizationWaitBehaviorNotification") {
    companion object {
      fun parse(node: ObjectNode): SetReaderViewSynchronizationWaitBehavior {
        val playerId: Int?
        val behavior: SyncMediaReaderViewSynchronizationWaitBehavior?

        val playerIdPropertyNode = node.get("playerId") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetReaderViewSynchronizationWaitBehavior: 'playerId'")
        }
        playerId = playerIdPropertyNode.asInt()

        val behaviorPropertyNode = node.get("behavior") ?: run {
          throw IOException("JsonParser: Property missing when parsing SetReaderViewSynchronizationWaitBehavior: 'behavior'")
        }
        // Gets the raw JsonNode without any object check, so validation of the behavior value
        // happens inside SyncMediaReaderViewSynchronizationWaitBehavior.parse.
        behavior = SyncMediaReaderViewSynchronizationWaitBehavior.parse(behaviorPropertyNode)

        return SetReaderViewSynchronizationWaitBehavior(
          playerId = playerId,
          behavior = behavior,
        )
      }
    }
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("playerId")
      generator.writeNumber(playerId)
      generator.writeFieldName("behavior")
      // No start/end object wrapping is used here, unlike the data classes above, which matches
      // how method is written in AttemptReaderViewSynchronization.
      behavior.serialize(generator)
    }
  }
}
