/*
 * Base for converters between a JSON stream and values of type T. Subclasses implement read and
 * write. nullSafe wraps an adapter so that JSON null and Java null map to each other without ever
 * reaching the wrapped adapter. toJsonTree runs write against an in-memory tree writer to build a
 * JsonElement instead of text.
 */
package json;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter<T> {
    public abstract T read(JsonReader in) throws IOException;

    public abstract void write(JsonWriter out, T value) throws IOException;

    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>(){

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    // The null token has to be consumed so the reader moves past it; returning
                    // without this call would leave the next read on the same null.
                    in.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(in);
            }

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                TypeAdapter.this.write(out, value);
            }
        };
    }

    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            this.write(treeWriter, value);
            JsonElement element = treeWriter.get();
            return element;
        }
        catch (IOException e) {
            // The IOException is rethrown as the unchecked JsonIOException, so callers of
            // toJsonTree need no try block.
            throw new JsonIOException(e);
        }
    }

}
