/*
 * Receives binder transactions sent to the sign-in callbacks interface. The descriptor string
 * passed to zab names that interface. For each known code, zaa reads that code's parcelable
 * arguments and then writes a reply with no exception. Codes it does not know are left unhandled.
 */
package signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbacksStub extends zab
        implements SignInCallbacks {

    public SignInCallbacksStub() {
        // This string names the interface the transactions are for; it must match the descriptor
        // the sending side uses.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only code 8 is passed on; the other callbacks are read and dropped. zab.onTransact hands
    // each transaction here.
    @Override
    public final boolean zaa(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {

            // Reads the connection result and then the zaa in that order, but neither is used.
            case 3: {
                ConnectionResult cr =
                        (ConnectionResult) zac.zaa(data, ConnectionResult.CREATOR);
                zaa rr =
                        (zaa) zac.zaa(data, zaa.CREATOR);
                break;
            }

            case 4: {
                Status s =
                        (Status) zac.zaa(data, Status.CREATOR);
                break;
            }

            case 6: {
                Status s =
                        (Status) zac.zaa(data, Status.CREATOR);
                break;
            }

            case 7: {
                Status s =
                        (Status) zac.zaa(data, Status.CREATOR);
                // The account is read after the status, following the order of this transaction's
                // arguments.
                GoogleSignInAccount account =
                        (GoogleSignInAccount) zac.zaa(data, GoogleSignInAccount.CREATOR);
                break;
            }

            case 8: {
                zak response =
                        (zak) zac.zaa(data, zak.CREATOR);
                // Subclasses decide what to do with the response; SignInCallbacksAdapter does
                // nothing with it.
                onSignInResponse(response);
                break;
            }

            case 9: {
                zag sr =
                        (zag) zac.zaa(data, zag.CREATOR);
                break;
            }

            default:
                // Unknown codes return false without writing a reply, marking the transaction as
                // not handled here.
                return false;
        }

        // Every known code reaches this point, including the ones whose arguments are dropped, so
        // the caller always sees a reply with no exception.
        reply.writeNoException();
        return true;
    }
}
