/*
 * Reads one JSON number from the reader and returns it.
 */
package json;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public interface ToNumberStrategy {
    public Number readNumber(JsonReader in) throws IOException;
}
