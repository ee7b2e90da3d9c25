/*
 * Concrete SignInCallbacksStub whose onSignInResponse does nothing, so a received response is
 * dropped unless a subclass overrides it.
 */
package signin.internal;

import android.os.RemoteException;

import com.google.android.gms.signin.internal.zak;

public class SignInCallbacksAdapter extends SignInCallbacksStub {
    @Override
    public void onSignInResponse(zak response) throws RemoteException {
    }
}
