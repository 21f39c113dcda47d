/*
 * Pins down FallbackBundleCodec as a codec that writes nothing to a Bundle, reads nothing back
 * from a key that holds a value, and encodes any value as the text "null".
 */
package app.bundle

import org.robolectric.annotation.Config
import android.app.Application
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FallbackBundleCodecTest {
    @Test
    fun storesNothingAndReadsNothingBack() {
        val bundle = Bundle()
        FallbackBundleCodec.putValue(bundle, "key", "value")
        assertTrue(bundle.isEmpty)
        bundle.putString("key", "value")
        assertNull(FallbackBundleCodec.getValue(bundle, "key"))
        // An Int value is rejected with ClassCastException, even though a String value is silently
        // not stored.
        assertThrows(ClassCastException::class.java) { FallbackBundleCodec.putValue(bundle, "key", 1) }
        assertEquals("null", FallbackBundleCodec.encodeValue("value"))
    }
}
