/*
 * One package item built from its base path, media type, id, href, properties and fallback. The
 * media-type id and a decoded package path are worked out once in the constructor. The rectangle
 * starts empty, and nothing in this class sets it.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

class Media implements IMedia {

    private RectF mRect;

    private String mBasePath;
    private String mMediaType;
    @MediaTypeId private int mMediaTypeId;
    private String mId;
    private String mHref;
    private String mProperties;
    private String mFallback;
    private String mPackagePath;    // canonicalPath デコードされたもの

    private Media(final String basePath, final String media_type, final String id, final String href, final String properties, final String fallback) throws IOException {
        mBasePath = basePath;
        mMediaType = media_type;
        mMediaTypeId = MediaTypeUtil.getMediaTypeId(media_type);
        mId = id;
        mHref = href;
        mProperties = properties;
        mFallback = fallback;
        mRect = new RectF();

        // Joins base path and href, resolves "." and ".." segments, drops the leading slash and
        // URL-decodes as UTF-8. So base "/OEBPS" with href "../img/a%20b.jpg" becomes "img/a
        // b.jpg", and a '+' also turns into a space. getCanonicalPath can throw IOException, which
        // newInstance passes on.
        File file = new File(basePath, href);
        mPackagePath = URLDecoder.decode(file.getCanonicalPath().substring(1), "utf-8");
    }

    public static @NonNull Media newInstance (final String basePath, final String media_type, final String id, final String href, final String properties, final String fallback) throws IOException {
        return new Media(basePath, media_type, id, href, properties, fallback);
    }

    @Override
    public String getBasePath() {
        return mBasePath;
    }

    @Override
    public String getFallback() {
        return mFallback;
    }

    @Override
    public String getHref() {
        return mHref;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getMediaType() {
        return mMediaType;
    }

    @Override
    public int getMediaTypeId() {
        return mMediaTypeId;
    }

    @Override
    @Nullable public String getPackagePath() {
        return mPackagePath;
    }

    @Override
    public String getProperties() {
        return mProperties;
    }

    @Override
    public RectF getRect() {
        return mRect;
    }

    /**
     * Formats with Locale.US so the text does not depend on the device locale.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "id:%s base:%s href:%s media-type:%s properties:%s fallback:%s Rect:%s",
                mId, mBasePath, mHref, mMediaType, mProperties, mFallback, (mRect == null)? "null" : mRect.toString());
    }
}
