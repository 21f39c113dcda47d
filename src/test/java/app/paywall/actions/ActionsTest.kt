package app.paywall.actions

import org.robolectric.annotation.Config
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import credentials.CredentialClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun <T : Parcelable> readBack(action: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        action.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = creator.createFromParcel(parcel)
        assertEquals(0, parcel.dataAvail())
        parcel.recycle()
        return read
    }

    @Test
    fun eachActionIsReadBackEqualThroughItsCreator() {
        val intent = PendingIntent.getActivity(context, 7, Intent("go"), PendingIntent.FLAG_IMMUTABLE)
        assertEquals(CloseAction::class, readBack(CloseAction(), CloseAction.CREATOR)::class)
        assertEquals(RestoreAction::class, readBack(RestoreAction(), RestoreAction.CREATOR)::class)
        assertTrue(readBack(ToggleAction(true), ToggleAction.CREATOR).enabled)
        assertFalse(readBack(ToggleAction(false), ToggleAction.CREATOR).enabled)
        assertEquals(intent, readBack(PendingLaunchAction(intent), PendingLaunchAction.CREATOR).pendingIntent)
        assertEquals(intent, readBack(PendingResultAction(intent), PendingResultAction.CREATOR).pendingIntent)
    }

    @Test
    fun actionFactoryBuildsANewServiceOnEveryCall() {
        val service = ActionFactory.createService(context)
        assertSame(context, (service as CredentialClient).context)
        assertNotSame(service, ActionFactory.createService(context))
    }
}
