package signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderStub;
import binder.ParcelHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

/**
 * Receives sign-in callbacks over Binder. The descriptor string must match the one the sending
 * side uses for this interface.
 */
public abstract class SignInCallbacksStub extends BinderStub
        implements SignInCallbacks {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only code 8 is passed on; the other callbacks are read and dropped.
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {

            // Arguments are read in the order the sender wrote them, even though these values go
            // unused.
            case 3: {
                ConnectionResult cr =
                        ParcelHelper.readParcelable(data, ConnectionResult.CREATOR);
                zaa rr =
                        ParcelHelper.readParcelable(data, zaa.CREATOR);
                break;
            }

            case 4: {
                Status s =
                        ParcelHelper.readParcelable(data, Status.CREATOR);
                break;
            }

            case 6: {
                Status s =
                        ParcelHelper.readParcelable(data, Status.CREATOR);
                break;
            }

            case 7: {
                Status s =
                        ParcelHelper.readParcelable(data, Status.CREATOR);
                GoogleSignInAccount account =
                        ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
                break;
            }

            case 8: {
                zak response =
                        ParcelHelper.readParcelable(data, zak.CREATOR);
                onSignInResponse(response);
                break;
            }

            case 9: {
                zag sr =
                        ParcelHelper.readParcelable(data, zag.CREATOR);
                break;
            }

            // Unknown codes report the transaction as not handled and write no reply.
            default:
                return false;
        }

        // Every handled code answers with an empty exception header, including the ones whose
        // values are dropped.
        reply.writeNoException();
        return true;
    }
}
