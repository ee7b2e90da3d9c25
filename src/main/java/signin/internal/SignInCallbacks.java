/*
 * Binder interface for the sign-in callback, with one method, onSignInResponse, which receives a
 * zak and may throw RemoteException.
 */
package signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    void onSignInResponse(zak response) throws RemoteException;
}
