/*
 * Holds one navigation argument's codec and two flags. The nested state lets callers set fields
 * one at a time, and each read of entry builds a fresh immutable snapshot.
 */
package app.navigation2

/**
 * One navigation argument: its codec and whether it is enabled and visible.
 */
class NavEntry(val config: BundleValueCodec?, val enabled: Boolean, val visible: Boolean) {
    /**
     * Mutable state that builds a NavEntry from its current values on each read of [entry].
     */
    class NavEntryState {
        var config: BundleValueCodec? = null
        var enabled: Boolean = false
        var visible: Boolean = false

        val entry: NavEntry
            get() = NavEntry(config, enabled, visible)
    }
}
