/*
 * Checks a string against Android's email address pattern, requiring the whole string to match.
 */
package util

import android.util.Patterns

fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
