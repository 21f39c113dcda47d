/*
 * Defines a parcelable close action that carries no data; its CREATOR and writeToParcel both go
 * through CloseActionCreator.
 */
package app.paywall.actions

import android.os.Parcel
import android.os.Parcelable
import app.parcel.BaseAction

class CloseAction() : BaseAction() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloseAction> = CloseActionCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        CloseActionCreator.write(this, dest, flags)
    }
}
