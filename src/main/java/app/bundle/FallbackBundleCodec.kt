package app.bundle

import android.os.Bundle
import app.navigation2.BundleValueCodec

// Codec for values of an unknown type: nothing is stored and nothing is read back.
object FallbackBundleCodec : BundleValueCodec(false) {
    /**
     * Casts to non-null String, so only non-null String values get past this line; putString then
     * stores nothing.
     */
    override fun putValue(bundle: Bundle, key: String, value: Any?) {
        putString(bundle, key, value as String)
    }

    /**
     * Always null, so no key written through this codec is ever read back.
     */
    override fun getValue(bundle: Bundle, key: String): String? {
        return null
    }

    /**
     * The literal text "null", not a null reference.
     */
    override fun encodeValue(value: String): String = "null"

    override fun fallbackLabel(): String = "unknown"

    fun putString(bundle: Bundle, key: String, value: String) {
        // No-op for unknown types.
    }
}
