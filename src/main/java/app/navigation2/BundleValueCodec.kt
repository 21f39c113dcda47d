/*
 * Defines the contract for a per-type codec. It stores a value in a Bundle under a key, reads it
 * back, turns a text form into a value and names its type.
 */
package app.navigation2

import android.os.Bundle

/**
 * Puts values of one type into a Bundle and reads them back; [isNullableAllowed] tells whether
 * null is a value of that type.
 */
abstract class BundleValueCodec(val isNullableAllowed: Boolean) {
    abstract fun putValue(bundle: Bundle, key: String, value: Any?)

    abstract fun getValue(bundle: Bundle, key: String): Any?

    /**
     * The value that the text form [value] stands for.
     */
    abstract fun encodeValue(value: String): Any?

    /**
     * The name shown for this codec's type.
     */
    abstract fun fallbackLabel(): String
}
