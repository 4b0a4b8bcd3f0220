package app.time

import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * The java.util.concurrent unit of the same length.
 */
internal val DurationUnit.timeUnit: TimeUnit
    get() = toTimeUnit()
