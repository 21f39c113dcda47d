/*
 * Checks that the shorter RequestOptions constructors derive the retry count and the redirect flag
 * from their boolean flags and Mode. It compares them with fully spelled-out instances, which
 * needs RequestOptions to compare by value.
 */
package settings

import org.junit.Assert.assertEquals
import org.junit.Test

class RequestOptionsTest {
    @Test
    fun retryCountAndFollowRedirectsComeFromFlagsAndMode() {
        // Mode.Inherit: one retry per set flag, redirects followed.
        assertEquals(RequestOptions(2, true, false, true, true, false), RequestOptions(true, false, true, true))
        // Mode.On adds a retry; only Mode.Inherit follows redirects.
        assertEquals(RequestOptions(3, false, true, false, false, false), RequestOptions(true, true, false, Mode.On, false, true))
        // Mode.Off turns retrying off.
        assertEquals(RequestOptions(0, false, true, true, true, true), RequestOptions(true, true, true, Mode.Off, true, true, true))
    }
}
