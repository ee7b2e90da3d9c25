package com.draratro.drbd.epubreader2.opf;

import java.util.HashMap;

class MediaTypeUtil {

    private final static HashMap<String, Integer> mMediaTypeTable;

    static {
        mMediaTypeTable = new HashMap<String, Integer>();
        mMediaTypeTable.put("application/xhtml+xml", 0);
        mMediaTypeTable.put("image/jpeg", 1);
        mMediaTypeTable.put("image/png", 2);
        mMediaTypeTable.put("image/svg+xml", 3);
        mMediaTypeTable.put("text/css", 4);
        mMediaTypeTable.put("application/x-dtbncx+xml", 5);
        mMediaTypeTable.put("image/gif", 6);
        mMediaTypeTable.put("audio/mpeg", 7);
        mMediaTypeTable.put("audio/mp4", 8);
    }

    public MediaTypeUtil() {
        // nop
    }

    /**
     * Returns the fixed id for a media type string, or -1 for any type not listed here. A null
     * argument also yields -1, since HashMap lookups accept null keys.
     */
    static public int getMediaTypeId(String strMediaType) {
        Integer id;
        id = mMediaTypeTable.get(strMediaType);
        return (id != null) ? id : -1;
    }
}
