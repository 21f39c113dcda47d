/*
 * Holds the cache, sync, retry and strict flags with a mode; the short constructor fixes mode to
 * Mode.Inherit and strict to true.
 */
package settings

data class Preferences(
    val allowCache: Boolean,
    val allowSync: Boolean,
    val mode: Mode,
    val allowRetry: Boolean,
    val strict: Boolean,
) {
    constructor(
        allowCache: Boolean = true,
        allowSync: Boolean = true,
        allowRetry: Boolean = true,
    ) : this(allowCache, allowSync, Mode.Inherit, allowRetry, true)
}
