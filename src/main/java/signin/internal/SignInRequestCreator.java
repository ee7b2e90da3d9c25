package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.signin.internal.zai;

import safeparcel.ParcelFieldReader;

/**
 * Rebuilds a zai from a field-tagged parcel. Field 1 is the version and field 2 a nested zat.
 */
public final class SignInRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelFieldReader.readObjectEnd(parcel);
        // An absent field leaves version at 0 and the nested request null. Fields may arrive in
        // any order.
        int version = 0;
        zat accountRequest = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelFieldReader.readFieldHeader(parcel);
            int id = ParcelFieldReader.getFieldId(header);

            if (id != 1) {
                if (id != 2) {
                    // Unknown ids are skipped.
                    ParcelFieldReader.skipField(parcel, header);
                    continue;
                }
                accountRequest = ParcelFieldReader.readParcelable(parcel, header, zat.CREATOR);
                continue;
            }
            version = ParcelFieldReader.readInt(parcel, header);
        }

        ParcelFieldReader.ensureAtEnd(parcel, end);
        return new zai(version, accountRequest);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zai[size];
    }
}
