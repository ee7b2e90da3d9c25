package com.draratro.drbd.epubreader2.griffin;

import androidx.annotation.Nullable;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各種設定を表現、解析するためのクラス。
 */
public class GriffinSetting implements IGriffinSetting {

    public float fontSize;
    public boolean useOmfView;
    public boolean showNode;
    public boolean glAnimationMode;
    public boolean showDogEar;
    public int lineHeight;
    public int background;
    public int pageTransition;
    public int omfOptionMode;

    private final String kFontSize = "fontSize";
    private final String kLineHeight = "lineHeight";
    private final String kBgColor = "bgColor";
    /**
     * The JSON key is "showNodo" while the field is showNode; reading and writing both use this
     * constant, so changing it changes the key in both directions.
     */
    private final String kShowNodo = "showNodo";
    private final String kUseOmfView = "useOmfView";
    private final String kPageTransition = "pageTransition";
    private final String kGLAnimationMode = "glAnimationMode";
    private final String kRequestId = "requestId";
    private final String kShowDogEar = "showDogEar";
    private final String kOmfOptionMode = "omfOptionMode";

    public GriffinSetting() {
        initObject();
    }

    /**
     * A null json gives the defaults. Otherwise, absent keys fall back to the opt defaults:
     * fontSize becomes 1.2 as in initObject, every boolean false, every int 0. So showNode and
     * showDogEar end up false even though their defaults are true.
     */
    public GriffinSetting(JSONObject json) {
        if (null == json) {
            initObject();
        } else {
            fontSize = (float) json.optDouble(kFontSize, 1.2);
            useOmfView = json.optBoolean(kUseOmfView);
            showNode = json.optBoolean(kShowNodo);
            glAnimationMode = json.optBoolean(kGLAnimationMode);
            showDogEar = json.optBoolean(kShowDogEar);
            lineHeight = LineHeight(json.optInt(kLineHeight));
            background = Background(json.optInt(kBgColor));
            pageTransition = PageTransition(json.optInt(kPageTransition));
            omfOptionMode = OmfOptionMode(json.optInt(kOmfOptionMode));
        }
    }

    /**
     * These pass values through unchanged; out-of-range ints from JSON are kept as they are.
     */
    private int LineHeight(int value) {
        return value;
    }

    private int Background(int value) {
        return value;
    }

    private int PageTransition(int value) {
        return value;
    }

    private int OmfOptionMode(int value) {
        return value;
    }

    public static GriffinSetting newInstance() {
        return new GriffinSetting();
    }

    public static GriffinSetting newInstance(@Nullable JSONObject json) {
        return new GriffinSetting(json);
    }

    /**
     * 設定をJSONObjectで取得します
     *
     * @param requestId JSON に格納するリクエストID
     * @return 設定の JSONObject、生成に失敗した場合は null
     */
    @Override
    public JSONObject toJSONObject(int requestId) {
        // requestId is written out but never read back by the JSON constructor. put throws for a
        // NaN or infinite fontSize, and this method then returns null.
        try {
            final JSONObject js = new JSONObject();
            js.put(kFontSize, fontSize);
            js.put(kLineHeight, lineHeight);
            js.put(kBgColor, background);
            js.put(kShowNodo, showNode);
            js.put(kUseOmfView, useOmfView);
            js.put(kPageTransition, pageTransition);
            js.put(kGLAnimationMode, glAnimationMode);
            js.put(kShowDogEar, showDogEar);
            js.put(kRequestId, requestId);
            js.put(kOmfOptionMode, omfOptionMode);
            return js;
        } catch (JSONException ex) {
            Logger.log(ex.toString());
        }
        return null;
    }

    /**
     * 設定の JSON 文字列を取得します
     *
     * @note json文字列を生成する際の requestId は 0 となります
     */
    @Override
    public String toString() {
        try {
            // Uses requestId 0 and an indent of 2 spaces.
            final JSONObject js = toJSONObject(0);
            if (null == js) {
                return "null";
            }
            return js.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return "JSONException:" + e.toString();
        }
    }

    /**
     * デフォルト値の設定
     */
    private void initObject() {
        // Every int default is 0, the same value an absent key yields when parsing.
        fontSize = 1.2f;
        useOmfView = false;
        showNode = true;
        glAnimationMode = false;
        showDogEar = true;
        lineHeight = GriffinSetting.LINE_HEIGHT_NORMAL;
        background = GriffinSetting.BACKGROUND_DAYLIGHT;
        pageTransition = GriffinSetting.PAGE_TRANSITION_FLIP;
        omfOptionMode = GriffinSetting.OMF_PLAIN;
    }
}
