/*
 * Rebuilds a zag from a safe-parcel. Field 1 is read as a list of strings and field 2 as a string,
 * and fields with other IDs are skipped. Both values go to zag's public constructor, so no
 * reflection is needed.
 */
package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeListResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Both stay null when their field is absent, and zag receives the nulls.
        ArrayList<String> scopes = null;
        String serverAuthCode = null;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);

            if (id != 1) {
                if (id != 2) {
                    // Unknown IDs are skipped by the size in their header.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                serverAuthCode = SafeParcelReader.createString(parcel, header);
                continue;
            }
            scopes = SafeParcelReader.createStringList(parcel, header);
        }

        // Throws if the reads did not land exactly on end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zag(scopes, serverAuthCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }
}
