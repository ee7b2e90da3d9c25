package com.sybedor.synapse.kddi.android.library.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary data with a mime type, written to a stream.
 */
public interface TypedOutput {

    String mimeType();

    long length();

    void writeTo(OutputStream outputStream) throws IOException;
}
