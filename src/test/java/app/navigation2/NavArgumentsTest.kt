package app.navigation2

import app.bundle.FallbackBundleCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class NavArgumentsTest {
    private fun entry(visible: Boolean, enabled: Boolean) =
        NavEntryHolder().apply { this.visible = visible; this.enabled = enabled }.entry

    @Test
    fun listsKeysOfEntriesNeitherVisibleNorEnabledThatAreMissing() {
        val entries = mapOf(
            "id" to entry(visible = false, enabled = false),
            "given" to entry(visible = false, enabled = false),
            "shown" to entry(visible = true, enabled = false),
            "on" to entry(visible = false, enabled = true),
        )
        assertEquals(listOf("id"), entries.missingArgumentKeys { it != "given" })
    }

    @Test
    fun holderConfigIsReadOnlyOnceSetAndReachesTheEntry() {
        val holder = NavEntryHolder()
        assertThrows(IllegalStateException::class.java) { holder.config }
        holder.config = FallbackBundleCodec
        assertSame(FallbackBundleCodec, holder.entry.config)
    }
}
