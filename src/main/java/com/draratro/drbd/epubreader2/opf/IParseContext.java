/*
 * Package-private parse state fed by XML start and end tags, giving the current CFI step and local
 * viewport.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.RectF;

import org.xmlpull.v1.XmlPullParser;

interface IParseContext {
    void clear();

    void endTag(XmlPullParser parser);

    String getCfiStep();

    RectF getLocalViewport();

    void startTag(XmlPullParser parser);
}
