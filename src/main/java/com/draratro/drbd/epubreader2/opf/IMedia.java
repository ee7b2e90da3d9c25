/*
 * Read-only view of one package item: base path, href, id, fallback, properties, package path, a
 * rectangle, and its media type both as a MIME string and as a numeric id.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.RectF;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IMedia {
    @Retention(value= RetentionPolicy.SOURCE)
    @IntDef({kTypeXHTML, kTypeJPEG, kTypePNG, kTypeSVG, kTypeCSS, kTypeNCX, kTypeGIF, kTypeMPEG, kTypeMP4, kTypeOTHERS})
    @interface MediaTypeId {
    }

    int kTypeXHTML = 0;
    int kTypeJPEG = 1;
    int kTypePNG = 2;
    int kTypeSVG = 3;
    int kTypeCSS = 4;
    int kTypeNCX = 5;
    int kTypeGIF = 6;
    int kTypeMPEG = 7;
    int kTypeMP4 = 8;
    /**
     * kTypeOTHERS (-1) has no matching MT string, while each other kType id pairs by name with
     * one.
     */
    int kTypeOTHERS = -1;

    String MT_XHTML = "application/xhtml+xml";
    String MT_JPEG = "image/jpeg";
    String MT_PNG = "image/png";
    String MT_SVG = "image/svg+xml";
    String MT_CSS = "text/css";
    String MT_NCX = "application/x-dtbncx+xml";
    String MT_GIF = "image/gif";
    String MT_MPEG = "audio/mpeg";
    String MT_MP4 = "audio/mp4";

    String getBasePath();

    String getFallback();

    String getHref();

    String getId();

    String getMediaType();

    @MediaTypeId
    int getMediaTypeId();

    String getPackagePath();

    String getProperties();

    RectF getRect();
}
