/*
 * Client-side Binder proxy for the identity credential service. A caller takes a parcel from
 * createRequestParcel, which already carries the interface token, and writes its arguments into
 * it. It then passes the parcel to transactChecked, which sends it to the remote binder and
 * rethrows any exception carried in the reply.
 */
package app.credentials.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class BaseCredentialProxy implements IInterface {

    public final IBinder remote;
    public final String descriptor;

    // The descriptor argument is ignored; the service descriptor is fixed.
    public BaseCredentialProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = "com.google.android.gms.identitycredentials.internal.IIdentityCredentialService";
    }

    public Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The token must come first so the receiving stub's enforceInterface check accepts the
        // parcel.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    public void transactChecked(int code, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                // The request parcel is recycled here as well, so callers must not touch it after
                // transactChecked returns or throws.
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable, checked or not, propagates
        // unchanged.
        throw (T) thrown;
    }
}
