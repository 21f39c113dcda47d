/*
 * Unchecked exception pairing an integer code with its message text.
 */
package api.auth

class ApiException(val code: Int, message: String) : RuntimeException(message)
