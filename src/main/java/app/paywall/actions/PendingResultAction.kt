/*
 * Parcelable action carrying a PendingIntent, built like the launch action, with
 * PendingResultActionCreator serving as its CREATOR and writing it to the parcel.
 */
package app.paywall.actions

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import app.parcel.BaseAction

class PendingResultAction(
    val pendingIntent: PendingIntent
) : BaseAction() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingResultAction> = PendingResultActionCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PendingResultActionCreator.write(this, dest, flags)
    }
}
