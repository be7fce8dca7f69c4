package app.auth

import org.junit.Assert.assertEquals
import org.junit.Test

class Md5HasherTest {
    @Test
    fun passwordIsSentAsLowercaseMd5HexWithLeadingZeros() {
        assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", Md5Hasher.md5("password"))
        // a digest whose first byte is below 0x10 keeps its leading zero
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Hasher.md5("a"))
    }
}
