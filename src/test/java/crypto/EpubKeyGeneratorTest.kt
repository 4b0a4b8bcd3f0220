/*
 * Checks that EpubKeyGenerator.generateKey for book 12345 gives at least 32 characters, whose
 * first 32 equal BookServer.epubKey for the same inputs. It also checks that changing any one of
 * the five arguments changes those 32 characters.
 */
package crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.BookServer

class EpubKeyGeneratorTest {

    @Test
    fun keyIsLongEnoughAndDependsOnAllFive() {
        // 48 is BookServer's xor index for 12345: 3 plus its last two digits, 45.
        val key = EpubKeyGenerator.generateKey("12345", "a", "b", "c", 48)
        assertTrue(key.length >= 32)
        assertEquals(key.substring(0, 32), BookServer.epubKey("12345", "a", "b", "c"))
        for (other in listOf(
            EpubKeyGenerator.generateKey("12346", "a", "b", "c", 48),
            EpubKeyGenerator.generateKey("12345", "x", "b", "c", 48),
            EpubKeyGenerator.generateKey("12345", "a", "x", "c", 48),
            EpubKeyGenerator.generateKey("12345", "a", "b", "x", 48),
            EpubKeyGenerator.generateKey("12345", "a", "b", "c", 49))) {
            assertNotEquals(key.substring(0, 32), other.substring(0, 32))
        }
    }
}
