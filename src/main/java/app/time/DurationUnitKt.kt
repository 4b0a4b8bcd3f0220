/*
 * Converts Long values between DurationUnits by having the target unit's timeUnit convert from the
 * source unit's timeUnit.
 */
package app.time

import kotlin.time.DurationUnit

public fun convertUnit(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)


public fun convertUnitChecked(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)
