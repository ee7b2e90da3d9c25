package com.sybedor.synapse.kddi.android.library.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary data with a mime type, read through a stream.
 */
public interface TypedInput {

    String mimeType();

    long length();

    InputStream in() throws IOException;
}
