/*
 * Declares the integer codes for background colour, line spacing, page-turn animation and OMF view
 * mode. Each group carries a source-only IntDef annotation so that lint can check fields and
 * parameters against the allowed values. Implementations turn these settings into JSON through
 * toJSONObject.
 */
package com.draratro.drbd.epubreader2.griffin;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public interface IGriffinSetting {

    /**
     * 本文表示領域の背景色の定義
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = { BACKGROUND_DAYLIGHT, BACKGROUND_NIGHT, BACKGROUND_SEPIA })
    @interface Background {
    }

    /**
     * These raw ints are what GriffinSetting writes to JSON, for example bgColor set to 2 for
     * sepia.
     */
    int BACKGROUND_DAYLIGHT = 0;
    int BACKGROUND_NIGHT = 1;
    int BACKGROUND_SEPIA = 2;

    /**
     * 行間幅の定義
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = { LINE_HEIGHT_NORMAL, LINE_HEIGHT_BIG })
    @interface LineHeight {
    }

    int LINE_HEIGHT_NORMAL = 0;
    int LINE_HEIGHT_BIG = 1;

    /**
     * ページめくりのアニメーション効果
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = { PAGE_TRANSITION_FLIP, PAGE_TRANSITION_SLIDE, PAGE_TRANSITION_CURL })
    @interface PageTransition {
    }

    int PAGE_TRANSITION_FLIP = 0;
    int PAGE_TRANSITION_SLIDE = 1;
    int PAGE_TRANSITION_CURL = 2;

    /**
     * OMFビューのオプション
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = { OMF_PLAIN, OMF_VERTICAL_SCROLL })
    @interface OmfOptionMode {
    }

    int OMF_PLAIN = 0;
    int OMF_VERTICAL_SCROLL = 1;

    /**
     * GriffinSetting's version catches the exception and returns null instead of throwing.
     */
    JSONObject toJSONObject(int requestId) throws JSONException;

}
