/*
 * Parcelable action holding one enabled flag; ToggleActionCreator supplies CREATOR and does the
 * writing, so serialization of the flag lives there.
 */
package app.paywall.actions

import android.os.Parcel
import android.os.Parcelable
import app.parcel.BaseAction

class ToggleAction(
    val enabled: Boolean
) : BaseAction() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToggleAction> = ToggleActionCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ToggleActionCreator.write(this, dest, flags)
    }
}
