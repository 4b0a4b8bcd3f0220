package app.time

/**
 * A duration packed in a Long: the value shifted left by one, the lowest bit telling the unit
 * (0 nanoseconds, 1 milliseconds).
 */
public object DurationValue {

    public const val ZERO: Long = 0L

    public fun fromRaw(rawValue: Long): Long = rawValue

    /**
     * Orders two packed durations. Of the same unit (or of different signs) the raw values compare
     * directly; otherwise the millisecond one lies further from zero.
     */
    public fun compare(a: Long, b: Long): Int {
        val compareBits = a xor b
        // The sign bit of a xor b is set when the signs differ, and the low bit is set when the
        // units differ.
        if (compareBits < 0 || compareBits.toInt() and 1 == 0) {
            return a.compareTo(b)
        }
        val r = (a.toInt() and 1) - (b.toInt() and 1)
        // r is 1 when a is the millisecond one. For negative values, further from zero means
        // smaller, so the order flips.
        return if (a < 0) -r else r
    }
}
