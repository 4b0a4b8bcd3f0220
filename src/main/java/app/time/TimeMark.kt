package app.time

/**
 * A time mark that can be compared with other time marks.
 */
public interface TimeMark : BaseTimeMark, Comparable<TimeMark> {
    /**
     * Returns the duration between this time mark and the [other] time mark (this minus other).
     */
    infix operator fun minus(other: TimeMark): Long

    /**
     * Compares this mark with [other] by the sign of the duration between them.
     */
    override operator fun compareTo(other: TimeMark): Int = TimeMarkDefaults.compareTo(this, other)
}

/**
 * The sign of self minus other against zero orders the marks; equal marks compare as 0.
 */
internal abstract class TimeMarkDefaults {
    companion object {
        public fun compareTo(self: TimeMark, other: TimeMark): Int =
            DurationValue.compare(self - other, DurationValue.ZERO)
    }
}
