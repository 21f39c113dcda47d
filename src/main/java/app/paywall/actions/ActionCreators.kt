/*
 * Pairs each paywall action with a Parcelable.Creator that rebuilds it from a Parcel and a
 * companion write that flattens it. Actions without fields write nothing and read nothing. The
 * toggle stores its flag as an int. The two pending actions hand off to PendingIntent's own parcel
 * format. Each write and its createFromParcel must consume the same values in the same order, or
 * later reads from the same Parcel shift.
 */
package app.paywall.actions

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable

class CloseActionCreator : Parcelable.Creator<CloseAction> {
    override fun createFromParcel(source: Parcel): CloseAction = CloseAction()

    /**
     * Arrays start filled with nulls, sized as the Creator contract asks.
     */
    override fun newArray(size: Int): Array<CloseAction?> = arrayOfNulls(size)

    companion object {
        // A close action has no fields, so nothing is written.
        fun write(action: CloseAction, dest: Parcel, flags: Int) = Unit
    }
}

class RestoreActionCreator : Parcelable.Creator<RestoreAction> {
    override fun createFromParcel(source: Parcel): RestoreAction = RestoreAction()

    override fun newArray(size: Int): Array<RestoreAction?> = arrayOfNulls(size)

    companion object {
        // A restore action has no fields, so nothing is written.
        fun write(action: RestoreAction, dest: Parcel, flags: Int) = Unit
    }
}

class ToggleActionCreator : Parcelable.Creator<ToggleAction> {
    /**
     * Any non-zero int reads as enabled, which matches the 1 or 0 that write stores.
     */
    override fun createFromParcel(source: Parcel): ToggleAction = ToggleAction(source.readInt() != 0)

    override fun newArray(size: Int): Array<ToggleAction?> = arrayOfNulls(size)

    companion object {
        fun write(action: ToggleAction, dest: Parcel, flags: Int) {
            dest.writeInt(if (action.enabled) 1 else 0)
        }
    }
}

class PendingLaunchActionCreator : Parcelable.Creator<PendingLaunchAction> {
    /**
     * Reads the PendingIntent inline, mirroring writeToParcel in write below, so the intent's own
     * format is the whole payload.
     */
    override fun createFromParcel(source: Parcel): PendingLaunchAction =
        PendingLaunchAction(PendingIntent.CREATOR.createFromParcel(source))

    override fun newArray(size: Int): Array<PendingLaunchAction?> = arrayOfNulls(size)

    companion object {
        fun write(action: PendingLaunchAction, dest: Parcel, flags: Int) {
            action.pendingIntent.writeToParcel(dest, flags)
        }
    }
}

class PendingResultActionCreator : Parcelable.Creator<PendingResultAction> {
    override fun createFromParcel(source: Parcel): PendingResultAction =
        PendingResultAction(PendingIntent.CREATOR.createFromParcel(source))

    override fun newArray(size: Int): Array<PendingResultAction?> = arrayOfNulls(size)

    companion object {
        fun write(action: PendingResultAction, dest: Parcel, flags: Int) {
            action.pendingIntent.writeToParcel(dest, flags)
        }
    }
}
