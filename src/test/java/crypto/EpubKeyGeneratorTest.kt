package crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.BookServer

class EpubKeyGeneratorTest {

    @Test
    fun xorIndexIsThreePlusTheLastTwoDigitsOfTheBookId() {
        // MainActivity: "7" gives 3+7, "12345" gives 3+45.
        assertEquals(10, BookServer.xorIndex("7"))
        assertEquals(48, BookServer.xorIndex("12345"))
    }

    @Test
    fun keyIsLongEnoughAndDependsOnAllFive() {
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
