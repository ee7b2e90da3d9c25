package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import safeparcel.ParcelFieldReader;

/**
 * Rebuilds a zag from a field-tagged parcel. Field 1 is a list of scope strings and field 2 the
 * server auth code.
 */
public final class ScopeListResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelFieldReader.readObjectEnd(parcel);
        // Both stay null when their field is absent. Fields may come in any order.
        ArrayList<String> scopes = null;
        String serverAuthCode = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelFieldReader.readFieldHeader(parcel);
            int id = ParcelFieldReader.getFieldId(header);

            if (id != 1) {
                if (id != 2) {
                    // Unknown ids are skipped.
                    ParcelFieldReader.skipField(parcel, header);
                    continue;
                }
                serverAuthCode = ParcelFieldReader.readString(parcel, header);
                continue;
            }
            scopes = ParcelFieldReader.readStringList(parcel, header);
        }

        ParcelFieldReader.ensureAtEnd(parcel, end);
        return new zag(scopes, serverAuthCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }
}
