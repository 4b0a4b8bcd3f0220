/*
 * Checks the duration helpers' unit scaling: 2 s equals 2,000 ms, 5 µs equals 5,000 ns, and 5,000
 * µs converts to 5 ms.
 */
package app.time

import org.junit.Assert.assertEquals
import org.junit.Test

class DurationKtTest {
    @Test
    fun secondsAndMicrosecondsAreScaledToTheirUnit() {
        assertEquals(durationOfMillis(2_000), durationOfSeconds(2))
        assertEquals(durationOfNanos(5_000), durationOfMicros(5))
        assertEquals(5L, microsecondsToMilliseconds(5_000))
    }
}
