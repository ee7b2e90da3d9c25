package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import safeparcel.ParcelFieldReader;

/**
 * Rebuilds a zak from a field-tagged parcel. Field 1 is the version, field 2 a ConnectionResult
 * and field 3 a nested zav.
 */
public final class SignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelFieldReader.readObjectEnd(parcel);
        // Defaults stand for absent fields, so either nested object may be null in the result.
        int version = 0;
        ConnectionResult connectionResult = null;
        zav resolveAccountResponse = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelFieldReader.readFieldHeader(parcel);
            int id = ParcelFieldReader.getFieldId(header);

            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        // Unknown ids are skipped, so parcels with extra fields still parse.
                        ParcelFieldReader.skipField(parcel, header);
                        continue;
                    }
                    resolveAccountResponse = ParcelFieldReader.readParcelable(parcel, header, zav.CREATOR);
                    continue;
                }
                connectionResult = ParcelFieldReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                continue;
            }
            version = ParcelFieldReader.readInt(parcel, header);
        }

        ParcelFieldReader.ensureAtEnd(parcel, end);
        return new zak(version, connectionResult, resolveAccountResponse);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zak[size];
    }
}
