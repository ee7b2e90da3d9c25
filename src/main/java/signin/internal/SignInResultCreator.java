/*
 * Rebuilds a zak from a safe-parcel. Field 1 is read as an int version, field 2 as a
 * ConnectionResult and field 3 as a zav; fields with other IDs are skipped. The three values are
 * passed to zak's (int, ConnectionResult, zav) constructor, in that order.
 */
package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.lang.reflect.Constructor;

public final class SignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // When a field is absent its default is kept: version 0, the two parcelables null.
        int version = 0;
        ConnectionResult connectionResult = null;
        zav resolveAccountResponse = null;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);

            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        // Unknown IDs are skipped by the size in their header, so extra fields do
                        // not break reading.
                        SafeParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    resolveAccountResponse = SafeParcelReader.createParcelable(parcel, header, zav.CREATOR);
                    continue;
                }
                connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                continue;
            }
            version = SafeParcelReader.readInt(parcel, header);
        }

        // Throws if the reads did not land exactly on end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The zak constructor is package-private in play-services-base, so it is called
        // reflectively.
        try {
            Constructor<zak> constructor = zak.class.getDeclaredConstructor(int.class, ConnectionResult.class, zav.class);
            constructor.setAccessible(true);
            // The argument order matches the constructor signature looked up just above;
            // reordering either one breaks the lookup or mixes up the values.
            return constructor.newInstance(version, connectionResult, resolveAccountResponse);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        return new zak[size];
    }
}
