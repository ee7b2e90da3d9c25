package json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Returns an adapter for type, given the Gson instance it will serve.
 */
public interface TypeAdapterFactory {
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
