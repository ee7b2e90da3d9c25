/*
 * Rebuilds a zaa from a safe-parcel. Field 1 is read as an int version, field 2 as an int status
 * code, and field 3 as an Intent; fields with other IDs are skipped. The three values are then
 * passed to zaa's (int, int, Intent) constructor.
 */
package signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zaa;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.lang.reflect.Constructor;

public final class ResolveResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults are kept for any field that is absent: version and status code 0, intent
        // null.
        int version = 0;
        Intent intent = null;
        int statusCode = 0;

        // end is the position where this object's data stops, so the loop reads only this object's
        // fields and leaves any following data alone.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);

            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        // Unknown IDs are skipped using the size in their header, so newer writers
                        // with extra fields can still be read.
                        SafeParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    continue;
                }
                statusCode = SafeParcelReader.readInt(parcel, header);
                continue;
            }
            version = SafeParcelReader.readInt(parcel, header);
        }

        // Throws if the reads did not stop exactly at end, which happens when a field's size
        // disagrees with what was read.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The zaa constructor is package-private in play-services-base, so it is called
        // reflectively.
        try {
            Constructor<zaa> constructor = zaa.class.getDeclaredConstructor(int.class, int.class, Intent.class);
            constructor.setAccessible(true);
            // Arguments follow the constructor's order, so the status code from field 2 comes
            // before the intent from field 3.
            return constructor.newInstance(version, statusCode, intent);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a missing constructor, becomes an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        return new zaa[size];
    }
}
