/*
 * Wraps a PendingIntent in a parcelable action; the static CREATOR field, exposed through JvmField
 * as Android requires, and writeToParcel both use PendingLaunchActionCreator.
 */
package app.paywall.actions

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import app.parcel.BaseAction

class PendingLaunchAction(
    val pendingIntent: PendingIntent
) : BaseAction() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingLaunchAction> = PendingLaunchActionCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PendingLaunchActionCreator.write(this, dest, flags)
    }
}
