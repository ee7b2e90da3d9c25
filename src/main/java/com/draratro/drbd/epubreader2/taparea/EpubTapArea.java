/*
 * Base class for tappable regions on a page. It holds the region's rectangle and builds the
 * concrete subtype from a JSON description. newInstance reads a numeric "type" and switches to the
 * matching subclass factory. Each subclass constructor calls the JSON constructor here for the
 * bounds before reading its own keys, and the copy constructor lets subclasses duplicate the
 * rectangle.
 */
package com.draratro.drbd.epubreader2.taparea;

import org.json.JSONObject;

public abstract class EpubTapArea implements IEpubTapArea {
    /**
     * Type codes expected in the JSON "type" field. -1 is also the fallback when the key is
     * missing.
     */
    private static final int kGriffinInternalLink = 0;
    private static final int kGriffinExternalLink = 1;
    private static final int kGriffinNonLinearLink = 2;
    private static final int kGriffinAudioLink = 3;
    private static final int kGriffinVideoLink = 4;
    private static final int kGriffinImageArea = 5;
    private static final int kGriffinOtherArea = -1;

    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;

    /**
     * Constructor
     */
    public EpubTapArea(float left, float top, float right, float bottom, String path, boolean convert) {
        // 第5引数と第6引数は使用しない.

        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * Constructor
     *  for children
     */
    public EpubTapArea(JSONObject json) {
        // optInt gives 0 for a missing or non-numeric key, so absent bounds collapse toward the
        // origin.
        mLeft = (float)json.optInt("left");
        mTop = (float)json.optInt("top");
        mRight = (float)json.optInt("right");
        mBottom = (float)json.optInt("bottom");
    }

    /**
     * static constructor
     */
    public static IEpubTapArea newInstance(JSONObject json) {
        int type = json.optInt("type", kGriffinOtherArea);

        // A region carrying audioControlInfo is treated as audio unless it is already audio or
        // video. For example, type 0 with audioControlInfo becomes an audio area.
        if ( (type != kGriffinVideoLink) && (type != kGriffinAudioLink) && (json.optString("audioControlInfo", null) != null) ) {
            type = kGriffinAudioLink;
        }

        switch(type) {
        case kGriffinInternalLink:
            return EpubTapAreaInternalLink.newInstance(json);
        case kGriffinExternalLink:
            return EpubTapAreaExternalLink.newInstance(json);
        case kGriffinNonLinearLink:
            return EpubTapAreaNonLinearLink.newInstance(json);
        case kGriffinAudioLink:
            return EpubTapAreaAudio.newInstance(json);
        case kGriffinVideoLink:
            return EpubTapAreaVideo.newInstance(json);
        case kGriffinImageArea:
            return EpubTapAreaImage.newInstance(json);
        // Unknown codes such as 7 fall through to the generic area.
        case kGriffinOtherArea:
        default:
            return EpubTapAreaOther.newInstance(json);
        }
    }

    public EpubTapArea(EpubTapArea other) {
        this.mLeft = other.mLeft;
        this.mTop = other.mTop;
        this.mRight = other.mRight;
        this.mBottom = other.mBottom;
    }

    @Override
    public float getBottom() {
        return mBottom;
    }

    @Override
    public float getLeft() {
        return mLeft;
    }

    @Override
    public float getRight() {
        return mRight;
    }

    @Override
    public float getTop() {
        return mTop;
    }
}
