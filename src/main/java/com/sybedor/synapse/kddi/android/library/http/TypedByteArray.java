/*
 * In-memory HTTP body that serves as both TypedInput and TypedOutput. It pairs a MIME type with a
 * byte array, which is read through a fresh stream on each call, written out whole, and compared
 * by content.
 */
package com.sybedor.synapse.kddi.android.library.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class TypedByteArray implements TypedInput, TypedOutput {

    private final byte[] mBytes;

    private final String mMimeType;


    /**
     * Constructor.
     *
     * @param mime  Mime type.
     * @param bytes Byte array.
     */
    public TypedByteArray(String mime, byte[] bytes) {
        // A missing MIME type falls back to application/unknown, so mMimeType is never null and
        // equals and hashCode can use it without checks.
        if (mime == null) {
            mime = "application/unknown";
        }
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }

        mMimeType = mime;
        mBytes = bytes;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TypedByteArray that = (TypedByteArray) o;

        // Arrays.equals compares contents, so two instances holding separate but identical arrays
        // are equal, which matches the Arrays.hashCode used below.
        if (!Arrays.equals(mBytes, that.mBytes)) {
            return false;
        }
        if (!mMimeType.equals(that.mMimeType)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = mMimeType.hashCode();
        result = 31 * result + Arrays.hashCode(mBytes);
        return result;
    }


    @Override
    public InputStream in() throws IOException {
        // A new stream is made on each call, so the body can be read more than once.
        return new ByteArrayInputStream(mBytes);
    }

    @Override
    public long length() {
        return mBytes.length;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        outputStream.write(mBytes);
    }


    /**
     * @return Byte array.
     */
    public byte[] getBytes() {
        // Returns the stored array itself, so writes into it change what in(), writeTo, length,
        // equals and hashCode see.
        return mBytes;
    }

    /**
     * @return Mime type.
     */
    @Override
    public String mimeType() {
        return mMimeType;
    }
}
