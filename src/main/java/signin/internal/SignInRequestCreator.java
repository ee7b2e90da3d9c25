/*
 * Rebuilds a zai from a safe-parcel. Field 1 is read as an int version and field 2 as a zat, and
 * fields with other IDs are skipped. The two values are passed to zai's (int, zat) constructor.
 */
package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.signin.internal.zai;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.lang.reflect.Constructor;

public final class SignInRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // When a field is absent its default is used: version 0, request null.
        int version = 0;
        zat accountRequest = null;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);

            if (id != 1) {
                if (id != 2) {
                    // Unknown IDs are skipped by the size in their header.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                accountRequest = SafeParcelReader.createParcelable(parcel, header, zat.CREATOR);
                continue;
            }
            version = SafeParcelReader.readInt(parcel, header);
        }

        // Throws if the reads did not stop exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The zai constructor is package-private in play-services-base, so it is called
        // reflectively.
        try {
            Constructor<zai> constructor = zai.class.getDeclaredConstructor(int.class, zat.class);
            constructor.setAccessible(true);
            return constructor.newInstance(version, accountRequest);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible constructor becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        return new zai[size];
    }
}
