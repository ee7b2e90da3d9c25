package json;

import reflect.TypeToken;

/**
 * Returns an adapter for type, given the parser it will serve.
 */
public interface TypeAdapterFactory {
    public <T> TypeAdapter<T> create(JsonParser parser, TypeToken<T> type);
}
