package signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zaa;

import safeparcel.ParcelFieldReader;

/**
 * Rebuilds a zaa from a field-tagged parcel. Field 1 is the version, field 2 the status code and
 * field 3 an Intent.
 */
public final class ResolveResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelFieldReader.readObjectEnd(parcel);
        // Any field missing from the parcel keeps its default here, so the result may hold 0
        // values and a null Intent.
        int version = 0;
        Intent intent = null;
        int statusCode = 0;

        while (parcel.dataPosition() < end) {
            int header = ParcelFieldReader.readFieldHeader(parcel);
            int id = ParcelFieldReader.getFieldId(header);

            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        // Unknown ids are skipped, so parcels carrying extra fields still parse.
                        ParcelFieldReader.skipField(parcel, header);
                        continue;
                    }
                    intent = ParcelFieldReader.readParcelable(parcel, header, Intent.CREATOR);
                    continue;
                }
                statusCode = ParcelFieldReader.readInt(parcel, header);
                continue;
            }
            version = ParcelFieldReader.readInt(parcel, header);
        }

        ParcelFieldReader.ensureAtEnd(parcel, end);
        return new zaa(version, statusCode, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zaa[size];
    }
}
