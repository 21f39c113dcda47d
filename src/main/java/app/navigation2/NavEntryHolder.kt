/*
 * Keeps enabled, visible and config in its own fields and copies each assignment into a
 * NavEntryState, whose entry it exposes.
 */
package app.navigation2

class NavEntryHolder() {
    private val holder = NavEntry.NavEntryState()

    val entry: NavEntry get() = holder.entry

    var enabled: Boolean = false
        set(value) {
            field = value
            holder.enabled = value
        }
    private var configValue: BundleValueCodec? = null
    /**
     * Reading before the first assignment throws IllegalStateException.
     */
    var config: BundleValueCodec
        get() = checkNotNull(configValue)
        set(value) {
            configValue = value
            holder.config = value
        }
    var visible: Boolean = false
        set(value) {
            field = value
            holder.visible = value
        }
}
