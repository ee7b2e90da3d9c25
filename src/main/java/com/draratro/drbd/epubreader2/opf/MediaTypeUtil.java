/*
 * Maps MIME media-type strings to the integer type ids defined in IMedia, using a fixed table
 * filled once when the class loads.
 */
package com.draratro.drbd.epubreader2.opf;

import java.util.HashMap;

class MediaTypeUtil {

    private final static HashMap<String, Integer> mMediaTypeTable;

    static {
        mMediaTypeTable = new HashMap<String, Integer>();
        mMediaTypeTable.put("application/xhtml+xml", IMedia.kTypeXHTML);
        mMediaTypeTable.put("image/jpeg", IMedia.kTypeJPEG);
        mMediaTypeTable.put("image/png", IMedia.kTypePNG);
        mMediaTypeTable.put("image/svg+xml", IMedia.kTypeSVG);
        mMediaTypeTable.put("text/css", IMedia.kTypeCSS);
        mMediaTypeTable.put("application/x-dtbncx+xml", IMedia.kTypeNCX);
        mMediaTypeTable.put("image/gif", IMedia.kTypeGIF);
        mMediaTypeTable.put("audio/mpeg", IMedia.kTypeMPEG);
        mMediaTypeTable.put("audio/mp4", IMedia.kTypeMP4);
    }

    public MediaTypeUtil() {
        // nop
    }

    /**
     * Lookup is an exact, case-sensitive string match. An unlisted type, or null (HashMap accepts
     * a null key), yields kTypeOTHERS. For example, "image/png" gives kTypePNG, but "Image/PNG"
     * gives kTypeOTHERS.
     */
    static public int getMediaTypeId(String strMediaType) {
        Integer id;
        id = mMediaTypeTable.get(strMediaType);
        return (id != null) ? id : IMedia.kTypeOTHERS;
    }
}
