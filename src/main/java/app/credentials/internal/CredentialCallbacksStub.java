/*
 * Server-side Binder base for receiving identity credential callbacks. onTransact first calls
 * handleInterfaceTransact, which passes codes above LAST_CALL_TRANSACTION to Binder and checks the
 * interface token for all other codes. Anything left unhandled then goes to the subclass's
 * dispatchTransaction. A subclass can call checkParcelFullyConsumed after reading its arguments.
 */
package app.credentials.internal;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CredentialCallbacksStub extends Binder implements IInterface {

    public CredentialCallbacksStub(String descriptor) {
        // The descriptor argument is ignored; attaching the fixed name is what
        // getInterfaceDescriptor later returns for the token check.
        attachInterface(this, "com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks");
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);

    @Override
    public IBinder asBinder() {
        return this;
    }

    public void checkParcelFullyConsumed(Parcel parcel) {
        // dataAvail is the count of bytes still unread after the current position.
        int dataAvail = parcel.dataAvail();
        if (dataAvail > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataAvail);
        }
    }

    public final boolean handleInterfaceTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last call transaction are handled by Binder itself.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        String descriptor = getInterfaceDescriptor();
        // Throws if the parcel's interface token differs, so a mismatched caller never reaches
        // dispatchTransaction.
        data.enforceInterface(descriptor);
        // False means not handled, so onTransact continues into dispatchTransaction.
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleInterfaceTransact(code, data, reply, flags)) {
            return true;
        }
        return dispatchTransaction(code, data, reply, flags);
    }

}
