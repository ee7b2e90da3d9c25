package signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderProxy;
import binder.ParcelHelper;

import com.google.android.gms.signin.internal.zai;

public final class SignInServiceClient extends BinderProxy {
    public SignInServiceClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    /**
     * Writes the request and then the callback binder, in that order, and sends both as
     * transaction code 12.
     */
    public final void sendSignInRequest(zai request, SignInCallbacks callbacks) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, request);
        ParcelHelper.writeInterface(parcel, callbacks);
        sendTransaction(12, parcel);
    }
}
