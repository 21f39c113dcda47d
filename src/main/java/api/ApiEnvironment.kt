/*
 * Picks the server base URL once: fromSystemProperty returns Remote with the property's value when
 * it is set, otherwise Local. trimEnd removes every trailing slash, so "a//" becomes "a".
 */
package api

/**
 * The server the app talks to. Every API joins its paths as baseUrl + "/path", so a trailing slash
 * is dropped here.
 */
sealed class ApiEnvironment(baseUrl: String) {
    val baseUrl: String = baseUrl.trimEnd('/')

    /** A server on this machine, used when no address is set. */
    data object Local : ApiEnvironment(DEFAULT_BASE_URL)

    /** The server named by the system property proposaic.baseUrl. */
    class Remote(baseUrl: String) : ApiEnvironment(baseUrl)

    companion object {
        const val BASE_URL_PROPERTY = "proposaic.baseUrl"
        // The base class trims this to the address without the final slash.
        private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

        /** The environment named by the system property, or Local when it is not set. */
        fun fromSystemProperty(): ApiEnvironment =
            System.getProperty(BASE_URL_PROPERTY)?.let(::Remote) ?: Local
    }
}
