/*
 * Receives an object's fields one at a time, each under its FieldDescriptor. There is a general
 * add that accepts any value, including null, and typed variants for boolean, long, int and
 * double. Each call returns a context so calls can be chained, and any call may throw an
 * IOException from the underlying write.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ObjectEncoderContext {

    @NonNull
    ObjectEncoderContext add(@NonNull FieldDescriptor field, @Nullable Object value) throws IOException;

    @NonNull
    ObjectEncoderContext addBoolean(@NonNull FieldDescriptor field, boolean value) throws IOException;

    @NonNull
    ObjectEncoderContext addLong(@NonNull FieldDescriptor field, long value) throws IOException;

    @NonNull
    ObjectEncoderContext addInt(@NonNull FieldDescriptor field, int value) throws IOException;

    @NonNull
    ObjectEncoderContext addDouble(@NonNull FieldDescriptor field, double value) throws IOException;
}
