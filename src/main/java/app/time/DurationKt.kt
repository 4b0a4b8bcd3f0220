/*
 * Builds packed Long durations by shifting each value left one bit and tagging the low bit. The
 * tag marks nanoseconds when the magnitude fits under MAX_NANOS and milliseconds otherwise. Every
 * public constructor picks the unit by a range check, then goes through packNanos or
 * packRawMillis, which pass the tagged bits to DurationValue.fromRaw.
 */
package app.time

import kotlin.time.DurationUnit

/**
 * Takes the value as already being in the unit named by the discriminator, with no range check or
 * clamping.
 */
public fun durationOf(normalValue: Long, unitDiscriminator: Int): Long =
    packRaw(normalValue, unitDiscriminator)

public fun durationOfSeconds(seconds: Long): Long =durationOfUnit(seconds, DurationUnit.SECONDS)

public fun durationOfMillis(milliseconds: Long): Long = packMillis(milliseconds)

public fun durationOfNanos(nanoseconds: Long): Long = packNanos(nanoseconds)

public fun durationOfMicros(microseconds: Long): Long = packMicros(microseconds)

public fun millisecondsToNanoseconds(milliseconds: Long): Long = milliseconds.millisToNanos()

public fun microsecondsToMilliseconds(microseconds: Long): Long = microseconds.microsToMillis()

// The lowest bit of the packed value tells the unit: 0 for nanoseconds, 1 for milliseconds.
private fun packRaw(rawValue: Long, unitDiscriminator: Int): Long =
    DurationValue.fromRaw((rawValue shl 1) + unitDiscriminator)

private fun packRawMillis(rawValue: Long): Long =
    DurationValue.fromRaw((rawValue shl 1) + 1)

/**
 * Within the threshold, 5 ms becomes 5_000_000 ns, packed raw as 10_000_000; beyond it the value
 * stays in milliseconds, clamped to plus or minus MAX_MILLIS.
 */
private fun packMillis(milliseconds: Long) = if (milliseconds in durationOfMillisNanosThreshold) {
    packNanos(milliseconds.millisToNanos())
} else {
    packRawMillis(milliseconds.coerceIn(-MAX_MILLIS, MAX_MILLIS))
}

private fun packNanos(nanoseconds: Long): Long = DurationValue.fromRaw(nanoseconds shl 1)
/**
 * Outside the nanosecond range, microseconds are divided down to milliseconds, truncating toward
 * zero, with no clamp.
 */
private fun packMicros(microseconds: Long): Long =
    if (microseconds in durationOfMicrosNanosThreshold) {
        packNanos(microseconds * 1_000)
    } else {
        packRawMillis(microseconds.microsToMillis())
    }

private const val MAX_NANOS = 4_611_686_018_426_999_999L
private const val MAX_MILLIS = 4_611_686_018_427_387_903L

// Largest number of milliseconds that can still be stored as nanoseconds
private const val MAX_NANOS_IN_MILLIS = MAX_NANOS / 1_000_000
private val durationOfMillisNanosThreshold = -MAX_NANOS_IN_MILLIS..MAX_NANOS_IN_MILLIS

private fun Long.millisToNanos(): Long =
    this * 1_000_000
private fun Long.microsToMillis(): Long =
    this / 1_000

private val durationOfMicrosNanosThreshold = -MAX_NANOS / 1_000..MAX_NANOS / 1_000

public fun durationOfInt(value: Int, unit: DurationUnit): Long {
    // DurationUnit orders units from nanoseconds upward, so this branch covers seconds and finer;
    // an Int count of such units is at most about 2.1e18 ns, which is inside the nanosecond range.
    if (unit <= DurationUnit.SECONDS) {
        val nanos = convertUnitChecked(value.toLong(), unit, DurationUnit.NANOSECONDS)
        return packNanos(nanos)
    } else {
        return durationOfUnit(value.toLong(), unit)
    }
}
/**
 * Returns a duration equal to [value] of the given [unit], stored as nanoseconds when it fits
 * and as milliseconds otherwise.
 */
public fun durationOfUnit(value: Long, unit: DurationUnit): Long {
    // MAX_NANOS expressed in the target unit bounds which values can be stored as nanoseconds; for
    // example, 1 DAYS becomes 86_400_000_000_000 ns.
    val maxNsInUnit = convertUnitChecked(MAX_NANOS, DurationUnit.NANOSECONDS, unit)
    return when (value) {
        in -maxNsInUnit..maxNsInUnit -> {
            val nanos = convertUnitChecked(value, unit, DurationUnit.NANOSECONDS)
            packNanos(nanos)
        }
        else -> packRawMillis(convertUnit(value, unit, DurationUnit.MILLISECONDS).coerceIn(-MAX_MILLIS, MAX_MILLIS))
    }
}
