package signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zac;
import com.google.android.gms.signin.internal.zai;

public final class SignInServiceClient extends com.google.android.gms.internal.base.zaa {
    public SignInServiceClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    /**
     * Writes the request and then the callback binder, in that order, and sends both as
     * transaction code 12 (zaa() obtains the data parcel, zac sends it and reads the reply's
     * exception header).
     */
    public final void sendSignInRequest(zai request, SignInCallbacks callbacks) throws RemoteException {
        Parcel parcel = zaa();
        zac.zac(parcel, request);
        zac.zad(parcel, callbacks);
        zac(12, parcel);
    }
}
