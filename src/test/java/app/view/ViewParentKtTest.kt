/*
 * Builds a two-level FrameLayout tree under Robolectric and checks that parentSequence gives the
 * ancestors nearest first, starting at the direct parent rather than at the view itself.
 */
package app.view

import org.robolectric.annotation.Config
import android.app.Application
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewParentKtTest {
    @Test
    fun walksUpFromTheParentToTheTop() {
        val context = RuntimeEnvironment.getApplication()
        val outer = FrameLayout(context)
        val inner = FrameLayout(context)
        val view = View(context)
        outer.addView(inner)
        inner.addView(view)
        assertEquals(listOf(inner, outer), view.parentSequence().toList())
        // A root view has no parent, so its sequence is empty.
        assertEquals(emptyList<Any>(), outer.parentSequence().toList())
    }
}
