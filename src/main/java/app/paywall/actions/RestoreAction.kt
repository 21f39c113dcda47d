/*
 * Parcelable restore action that carries no data; RestoreActionCreator serves as its CREATOR and
 * also writes it in writeToParcel.
 */
package app.paywall.actions

import android.os.Parcel
import android.os.Parcelable
import app.parcel.BaseAction

class RestoreAction() : BaseAction() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RestoreAction> = RestoreActionCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        RestoreActionCreator.write(this, dest, flags)
    }
}
