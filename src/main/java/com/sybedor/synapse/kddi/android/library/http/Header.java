/*
 * Immutable name/value pair for an HTTP header. Either part may be null, and two headers are equal
 * only when both name and value match, with null matching only null.
 */
package com.sybedor.synapse.kddi.android.library.http;

public class Header {

    private final String mName;

    private final String mValue;


    /**
     * Constructor.
     *
     * @param name  Name.
     * @param value Value.
     */
    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Header header = (Header) o;

        // A null name equals only another null name. Non-null names are compared case-sensitively
        // through String.equals, and the value is checked the same way below.
        if (mName != null ? !mName.equals(header.mName) : header.mName != null) {
            return false;
        }
        if (mValue != null ? !mValue.equals(header.mValue) : header.mValue != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null parts hash as 0. The name's hash is multiplied by 31 so that swapping name and
        // value usually gives a different result.
        return (mName != null ? mName.hashCode() : 0) * 31 + (mValue != null ? mValue.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Header{" +
                "mName='" + mName + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
