package jewel

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class DataURLTest {
    @Test
    fun base64DataDecodesBothAlphabets() {
        // "?>?" encodes to "Pz4/" in the standard alphabet and "Pz4_" in the URL-safe one
        assertArrayEquals("?>?".toByteArray(), DataURL("image/png", true, "Pz4_").rawData())
        assertArrayEquals("?>?".toByteArray(), DataURL("image/png", true, "Pz4/").rawData())
    }

    @Test
    fun plainDataIsPercentDecoded() {
        // The data is not Base64, so it is percent-decoded: %3C gives "<", %20 a space, %22 a
        // quote.
        assertArrayEquals("<svg a=\"b\"/>".toByteArray(), DataURL("image/svg+xml", false, "%3Csvg%20a%3D%22b%22%2F%3E").rawData())
    }
}
