/*
 * Keeps the reader's settings: a GriffinSetting object for rendering values, plus fields for
 * brightness, page-turn input, volume, auto start, fade length and zoom options. These are loaded
 * from a JSON object and written back by toJSONObject under the same keys. Rendering getters and
 * setters pass straight through to the GriffinSetting. Page transition is held both as the app's
 * own choice in mPageTransition and as derived GriffinSetting flags (GL mode, dog ear, OMF view,
 * renderer transition), which setPageTransition and setOmfView keep in step with each other.
 * Registered observers hear of changes only when notifyUpdate is called.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.griffin.GriffinSetting;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EpubSetting implements IEpubSetting {
    // Preferences
    private GriffinSetting mGriffinSetting;
    /**
     * App-level transition choice. Values 0 to 5 map to GriffinSetting state, while any other
     * value is stored but changes nothing there. The GriffinSetting transition derived from it
     * only takes 0, 1 or 2.
     */
    private int mPageTransition;

    private float   mScreenBrightness;
    private boolean mTurnByVolumeKey;
    private boolean mTurnByScreenTap;
    private int     mMasterVolume;
    private boolean bEnableAutoStart;
    private int     mFadeLength;
    private boolean mUseFitToPage;

    // Keys
    private static final String kQuickZoom = "quick_zoom";

    private final String kGriffinSetting = "griffinSetting";
    private final String kPageTransition = "pageTransition";
    private final String kScreenBrightness = "screenBrightness";

    private final String kPageTurnByVolumeKey = "pageTurnByVolumeKey";
    private final String kPageTurnByScreenTap = "pageTurnByScreenTap";
    private final String kMasterVolume        = "MasterVolume";
    private final String kEnableAutoStart     = "enableAutoStart";
    private final String kFadeLength          = "fadeLength";

    // Default values
    private final int kDefaultFadeLength = 1000;

    private final String kUseFitTopage = "useFitToPage";


    /**
     * 試作拡大の有効無効フラグ
     */
    private final String kEnableMagnify = "enableMagnify";
    private boolean mEnableMagnify;
    private boolean mQuickZoom;
    // ~試作

    private String  mContentPath;
    /**
     * Observers are kept in registration order, and duplicates are allowed.
     */
    private LinkedList<IObserver> mObserverList = new LinkedList<>();


    /**
     * With a null src every field takes its setDefaults value. Otherwise each key falls back to
     * that same default when missing. The constructor does not call setPageTransition, so the GL,
     * dog-ear and OMF flags come from the stored GriffinSetting JSON rather than being derived
     * again.
     */
    public EpubSetting(@Nullable JSONObject src, final String path) {
        mContentPath = path;
        if (src == null) {
            this.setDefaults();
        } else {
            // GriffinSetting
            JSONObject griffin = src.optJSONObject(kGriffinSetting);
            if (griffin == null) {
                mGriffinSetting = GriffinSetting.newInstance();
            } else {
                mGriffinSetting = GriffinSetting.newInstance(griffin);
            }

            // optInt without a fallback gives 0 for a missing key, which matches setDefaults.
            mPageTransition = PageTransition(src.optInt(kPageTransition));
            // A missing key reads as the -1.0f of setDefaults.
            mScreenBrightness = (float)src.optDouble(kScreenBrightness, -1.0);

            mTurnByVolumeKey = src.optBoolean(kPageTurnByVolumeKey, true);
            mTurnByScreenTap = src.optBoolean(kPageTurnByScreenTap, true);
            mMasterVolume = src.optInt(kMasterVolume, -1);
            bEnableAutoStart = src.optBoolean(kEnableAutoStart, false);
            // A missing key gives 1000, the same value as kDefaultFadeLength in setDefaults.
            mFadeLength = src.optInt(kFadeLength, kDefaultFadeLength);
            mUseFitToPage = src.optBoolean(kUseFitTopage, false);
            mEnableMagnify = src.optBoolean(kEnableMagnify, false);
            mQuickZoom = src.optBoolean(kQuickZoom, false);

        }
    }

    public static EpubSetting newInstance(@Nullable JSONObject src, @Nullable String path) {
        return new EpubSetting(src, path);
    }

    private void setDefaults() {
        mGriffinSetting = GriffinSetting.newInstance();

        mPageTransition = 0;

        mScreenBrightness = -1.0f;

        mTurnByVolumeKey = true;
        mTurnByScreenTap = true;

        mMasterVolume = -1;
        bEnableAutoStart  = false;
        mFadeLength       = kDefaultFadeLength;
        mUseFitToPage     = false;
        mEnableMagnify    = false;
        mQuickZoom        = false;
    }


    public int getBackground() {
        return mGriffinSetting.background;
    }

    /**
     * Turns the float scale into a percentage by truncation. A fontSize of 1.25 gives 125, but
     * 0.999 gives 99, so a value set through setFontRatio comes back only as exactly as the float
     * holds it.
     */
    public int getFontRatio() {
        return (int)(mGriffinSetting.fontSize * 100f);
    }

    public int getLineHeight() {
        return mGriffinSetting.lineHeight;
    }

    public boolean getNode() {
        return mGriffinSetting.showNode;
    }

    public int getOmfOptionMode() {
        return mGriffinSetting.omfOptionMode;
    }

    public boolean getOmfView() {
        return mGriffinSetting.useOmfView;
    }

    /**
     * Only the returned value is changed; mPageTransition keeps the stored choice. For example, a
     * stored 3 with OMF view on returns 1, and returns 3 again once OMF view is off.
     */
    @Override
    public int getPageTransition() {
        int transitionIndex = mPageTransition;

        // OMF表示中は 2〜5 のアニメーションを 1 に置き換える
        if (mGriffinSetting.useOmfView) {
            switch (transitionIndex) {
                case 2:
                case 3:
                case 4:
                case 5:
                    transitionIndex = 1;
                    break;
                default:
                    break;
            }
        }

        return transitionIndex;
    }


    public JSONObject getSettingObject(int reason) {
        return mGriffinSetting.toJSONObject(reason);
    }


    /**
     * This has a side effect: before serializing, it sets showDogEar to the opposite of
     * glAnimationMode, so the parameters always show the dog ear exactly when GL mode is off. It
     * returns an empty string only if there is no GriffinSetting.
     */
    public String loadingParameter() {
        String result = "";

        if (mGriffinSetting != null) {
            // モード変更のための設定
            mGriffinSetting.showDogEar = !mGriffinSetting.glAnimationMode;

            // 現在のパラメータを返す
            result = mGriffinSetting.toJSONObject(0).toString();
        }

        return result;
    }

    /**
     * The list is iterated directly, so observers must not register or unregister from inside
     * onConfigurationChanged. The LinkedList iterator is fail-fast and would throw.
     */
    public void notifyUpdate() {
        for (IObserver obs: mObserverList) {
            obs.onConfigurationChanged(this);
        }
    }

    /**
     * Adding the same observer twice makes it notified twice per notifyUpdate.
     */
    public void registerObserver(IObserver observer) {
        mObserverList.add(observer);
    }

    public void setBackground(int color) {
        mGriffinSetting.background = color;
    }

    public void setFontRatio(int value) {
        mGriffinSetting.fontSize = (float)value / 100f;
    }

    public void setLineHeight(int value) {
        mGriffinSetting.lineHeight = value;
    }

    public void setNode(boolean value) {
        mGriffinSetting.showNode = value;
    }

    public void setOmfOptionMode(int type) {
        mGriffinSetting.omfOptionMode = type;
    }

    /**
     * Turning OMF on forces the dog ear and non-GL mode. It maps the stored transition to the
     * renderer's 0 (for 0) or 1 (for 1 to 5), but leaves mPageTransition unchanged.
     */
    public void setOmfView(boolean value) {
        if (value) {
            mGriffinSetting.useOmfView = true;
            mGriffinSetting.showDogEar = true;
            mGriffinSetting.glAnimationMode = false;

            // ページ送りに対応するアニメーションを変更
            switch(this.mPageTransition) {
                case 0:
                    mGriffinSetting.pageTransition = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    mGriffinSetting.pageTransition = 1;
                    break;
                default:
                    break;
            }

        } else {
            mGriffinSetting.useOmfView = false;
            // Turning OMF off re-applies the stored choice. For example, a stored 4 becomes GL
            // mode with renderer transition 2 and no dog ear again.
            this.setPageTransition(mPageTransition);

        }
    }

    /**
     * Types 0 and 1 leave useOmfView as it is. Types 2 to 5 all switch to GL mode with renderer
     * transition 2, and turn OMF view off.
     */
    public void setPageTransition(int type) {
        mPageTransition = type;
        switch(type) {
            case 0:
                mGriffinSetting.showDogEar = true;
                mGriffinSetting.glAnimationMode = false;
                mGriffinSetting.pageTransition = 0;
                break;
            case 1:
                mGriffinSetting.showDogEar = true;
                mGriffinSetting.glAnimationMode = false;
                mGriffinSetting.pageTransition = 1;
                break;
            case 2:
                mGriffinSetting.glAnimationMode = true;
                mGriffinSetting.pageTransition = 2;
                mGriffinSetting.showDogEar = false;
                mGriffinSetting.useOmfView = false;
                break;
            case 3:
                mGriffinSetting.glAnimationMode = true;
                mGriffinSetting.pageTransition = 2;
                mGriffinSetting.showDogEar = false;
                mGriffinSetting.useOmfView = false;
                break;
            case 4:
                mGriffinSetting.glAnimationMode = true;
                mGriffinSetting.pageTransition = 2;
                mGriffinSetting.showDogEar = false;
                mGriffinSetting.useOmfView = false;
                break;
            case 5:
                mGriffinSetting.glAnimationMode = true;
                mGriffinSetting.pageTransition = 2;
                mGriffinSetting.showDogEar = false;
                mGriffinSetting.useOmfView = false;
                break;
            // An unknown type is still kept in mPageTransition, but the GriffinSetting keeps its
            // previous transition state.
            default:
                // NOP
                break;
        }
    }

    /**
     * Returns its argument unchanged, so the stored JSON value is used as-is, with no range check.
     */
    private int PageTransition(int src) {
        return src;
    }

    /**
     * A bookmark is drawn here only in GL animation mode.
     */
    @Override
    public boolean shouldDrawBookmark() {
        // GLの場合は true
        return mGriffinSetting.glAnimationMode;
    }

    /**
     * The GriffinSetting is serialized with reason 0, the same value loadingParameter uses.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            result.put(kGriffinSetting, mGriffinSetting.toJSONObject(0));
        } catch (JSONException e) {
            Logger.error(e.toString());
            // If serializing the current GriffinSetting fails, a new default GriffinSetting is put
            // under the same key instead.
            try {
                result.put(kGriffinSetting, GriffinSetting.newInstance());
            } catch (JSONException e1) {
                Logger.error(e1.toString());
            }
        }
        // All the scalar keys share one try, so an exception stops the remaining puts. For
        // instance, a NaN or infinite brightness makes JSONObject.put throw, and every key after
        // it is left out.
        try {
            result.put(kPageTransition, mPageTransition);
            result.put(kScreenBrightness, mScreenBrightness);
            result.put(kPageTurnByVolumeKey, mTurnByVolumeKey);
            result.put(kPageTurnByScreenTap, mTurnByScreenTap);
            result.put(kMasterVolume, mMasterVolume);
            result.put(kEnableAutoStart, bEnableAutoStart);
            result.put(kFadeLength, mFadeLength);
            result.put(kUseFitTopage, mUseFitToPage);
            result.put(kEnableMagnify, mEnableMagnify);
            result.put(kQuickZoom, mQuickZoom);

        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return result;
    }


    @Override
    public String toString() {

        // Locale.US keeps the decimal point in %.2f the same on every device. Animation shows the
        // OMF-adjusted value from getPageTransition, not the stored one.
        return String.format(Locale.US,
                "FontSize:%d OMF:%b OmfOptionMode:%d Node:%b LineHeight:%d Background:%d Animation:%d useGL:%b brightness:%.2f masterVolume:%d",
                getFontRatio(), getOmfView(), getOmfOptionMode(), getNode(), getLineHeight(), getBackground(),
                getPageTransition(), useGL(), getScreenBrightness(), mMasterVolume);
    }

    public void unregisterObserver(IObserver observer) {
        // Removes only the first occurrence of an observer that was added more than once.
        mObserverList.remove(observer);
    }

    public void useFitToPage(boolean value) {
        mUseFitToPage = value;
    }

    public boolean useGL() {
        return mGriffinSetting.glAnimationMode;
    }

    public void enableMagnify(boolean value) { mEnableMagnify = value; }

    public boolean enableMagnify() { return mEnableMagnify;}

    public void enableQuickZoom(boolean value) { mQuickZoom = value; }

    public boolean enableQuickZoom() { return mQuickZoom;}

    public boolean useFitToPage(){return mUseFitToPage;}
    //~試作

    public boolean  enableAutoStart() {
        return bEnableAutoStart;
    }

    @Nullable
    public String   getContentPath() {
        return mContentPath;
    }

    public int getFadeLength() {
        return mFadeLength;
    }

    public int getMasterVolume() {
        return mMasterVolume;
    }

    public float getScreenBrightness() {
        return mScreenBrightness;
    }

    public boolean getTurnByScreenTap() {
        return mTurnByScreenTap;
    }

    public boolean getTurnByVolumeKey() {
        return mTurnByVolumeKey;
    }

    /* --- setter --- */
    public void setEnableAutoStart(boolean value) {
        bEnableAutoStart = value;
    }

    public void setFadeLength(int value) {
        mFadeLength = value;
    }

    public void setMasterVolume(int value) {
        mMasterVolume = value;
    }

    public void setScreenBrightness(float scalar) {
        mScreenBrightness = scalar;
    }

    public void setTurnByScreenTap(boolean value) {
        mTurnByScreenTap = value;
    }

    public void setTurnByVolumeKey(boolean value) {
        mTurnByVolumeKey = value;
    }
}
