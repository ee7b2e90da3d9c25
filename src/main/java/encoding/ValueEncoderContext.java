/*
 * Receives a single value, a nullable string or a boolean, with no field name; calls chain and may
 * throw IOException.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ValueEncoderContext {

    @NonNull
    ValueEncoderContext add(@Nullable String value) throws IOException;

    @NonNull
    ValueEncoderContext addBoolean(boolean value) throws IOException;
}
