/*
 * Gives every Parcelable action one shared describeContents result of zero.
 */
package app.parcel

import android.os.Parcelable

/**
 * Base of the Parcelable actions: none of them carries file descriptors.
 */
abstract class BaseAction : Parcelable {
    override fun describeContents(): Int = 0
}
