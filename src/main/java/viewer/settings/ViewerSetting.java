/*
 * Holds one reader's display and page-turn settings behind IEpubSetting. Font size, line height,
 * background, node display, the OMF flags, GL animation and the dog-ear live in the shared
 * GriffinSetting object. Brightness, the page-turn inputs, audio and zoom flags are plain fields.
 * The constructor reads these from a JSONObject, or from resetToDefaults when none is given, and
 * toJSONObject writes the same keys back. setPageTransition and setOmfView keep pageTransition,
 * glAnimationMode, showDogEar and useOmfView consistent, and no setter notifies observers; callers
 * must call notifyUpdate themselves.
 */
package viewer.settings;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.griffin.GriffinSetting;

import java.util.LinkedList;
import java.util.Locale;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSetting
        implements IEpubSetting {
    /**
     * 初期値
     */
    public final int defaultFadeLength = 1000; //msec
    /**
     * Only setSystemNode writes this field. Neither the constructor nor toJSONObject reads or
     * writes it, so it stays false until a caller sets it.
     */
    public boolean systemNode;

    /**
     * The key constants are shared by the constructor and toJSONObject. Renaming one makes JSON
     * saved earlier fall back to the opt default for that value.
     */
    public final String fadeLengthKey = "fadeLength";

    public final String griffinSettingKey = "griffinSetting";

    /**
     * ページ遷移
     */
    public final String pageTransitionKey = "pageTransition";

    /**
     * 画面の明るさ
     */
    public final String screenBrightnessKey = "screenBrightness";

    /**
     * 音量キー設定
     */
    public final String pageTurnByVolumeKeyKey = "pageTurnByVolumeKey";

    /**
     * タップ設定
     */
    public final String pageTurnByScreenTapKey = "pageTurnByScreenTap";

    /**
     * オーディオ音量
     */
    public final String masterVolumeKey = "MasterVolume";

    /**
     * オーディオ自動再生
     */
    public final String enableAutoStartKey = "enableAutoStart";

    /**
     * 上下左右に合わせる
     */
    public final String useFitToPageKey = "useFitToPage";

    public final String enableMagnifyKey = "enableMagnify";

    public int fadeLength;

    /**
     * This can be null, because create and the constructor accept a null path.
     */
    public String contentPath;

    /**
     * Both constructor paths assign this field, so the accessors that dereference it find it set
     * after construction.
     */
    public GriffinSetting griffinSetting;

    /**
     * staticに構築
     */
    public static ViewerSetting create(@Nullable JSONObject jsonObject, @Nullable String contentPath) {
        return new ViewerSetting(jsonObject, contentPath);
    }

    // ページめくり関連
    public boolean turnByVolumeKey;
    public boolean turnByScreenTap;

    public boolean useFitToPage;
    public boolean enableMagnify;
    public boolean enableQuickZoom;

    /**
     * contentPath is set on both paths. Keys missing from the JSON take the opt default, not the
     * resetToDefaults value; a missing screenBrightness becomes -1, the same as resetToDefaults.
     */
    public ViewerSetting(@Nullable JSONObject jsonObject, String contentPath) {

        this.contentPath = contentPath;
        if (jsonObject == null) {
            //デフォルトに
            resetToDefaults();
        } else {
            // A missing or non-object griffinSetting entry gives a fresh default GriffinSetting
            // instead of failing.
            JSONObject griffin = jsonObject.optJSONObject(griffinSettingKey);
            if (griffin == null) {
                griffinSetting = GriffinSetting.newInstance();
            } else {
                griffinSetting = GriffinSetting.newInstance(griffin);
            }
            // The field is assigned directly, not through setPageTransition, so glAnimationMode,
            // showDogEar and useOmfView keep whatever the saved griffinSetting block held. A
            // missing key gives optInt's 0, the same value resetToDefaults uses.
            pageTransition = normalizePageTransition(
                    jsonObject.optInt(pageTransitionKey));
            screenBrightness = (float) jsonObject.optDouble(screenBrightnessKey, -1.0);

            turnByVolumeKey = jsonObject.optBoolean(pageTurnByVolumeKeyKey, true);
            turnByScreenTap = jsonObject.optBoolean(pageTurnByScreenTapKey, true);
            masterVolume = jsonObject.optInt(masterVolumeKey, -1);
            enableAutoStart = jsonObject.optBoolean(enableAutoStartKey, false);
            fadeLength = jsonObject.optInt(fadeLengthKey, defaultFadeLength);
            useFitToPage = jsonObject.optBoolean(useFitToPageKey, false);
            enableMagnify = jsonObject.optBoolean(enableMagnifyKey, false);
            // The quick zoom key is a literal, not a key constant. toJSONObject writes the same
            // literal, so both must change together.
            enableQuickZoom = jsonObject.optBoolean("quick_zoom", false);
        }
    }

    /**
     * The constructor passes saved values through here, but setPageTransition does not, so any
     * mapping added here affects only values loaded from JSON.
     */
    public final int normalizePageTransition(int pageTransitionType) {
        // 現状は値をそのまま使う
        return pageTransitionType;
    }

    /**
     * contentPath, systemNode and the observer list are left untouched.
     */
    public final void resetToDefaults() {
        griffinSetting = GriffinSetting.newInstance();
        pageTransition = 0;
        screenBrightness = -1.0f;
        turnByVolumeKey = true;
        turnByScreenTap = true;
        masterVolume = -1;
        enableAutoStart = false;
        fadeLength = defaultFadeLength;
        useFitToPage = false;
        enableMagnify = false;
        enableQuickZoom = false;
    }


    public void setSystemNode(boolean systemNode) {
        this.systemNode = systemNode;
    }

    @Override
    public boolean enableAutoStart() {
        return this.enableAutoStart;
    }

    @Override
    public void enableMagnify(boolean bEnable) {
        this.enableMagnify = bEnable;
    }

    @Override
    public void enableQuickZoom(boolean bEnable) {
        this.enableQuickZoom = bEnable;
    }

    @Override
    public int getBackground() {
        // Background, line height, node display, OMF option mode and font size are stored in
        // griffinSetting, so these accessors read and write through it.
        return griffinSetting.background;
    }

    @Override
    @Nullable
    public String getContentPath() {
        return contentPath;
    }

    @Override
    public int getFadeLength() {
        return this.fadeLength;
    }
    public float screenBrightness;
    /**
     * 画面の明るさを取得します。
     */
    @Override
    public float getScreenBrightness() {
        return screenBrightness;
    }



    @Override
    public int getFontRatio() {
        // This reverses setFontRatio: a ratio of 113 is stored as fontSize 1.13 and comes back as
        // fontSize times 100, with the fraction cut off by the int cast.
        return (int) (griffinSetting.fontSize * 100.0f);
    }

    @Override
    public int getLineHeight() {
        return griffinSetting.lineHeight;
    }

    @Override
    public int getMasterVolume() {
        return this.masterVolume;
    }
        @Override
    public boolean getNode() {
        return griffinSetting.showNode;
    }

    @Override
    public int getOmfOptionMode() {
        return griffinSetting.omfOptionMode;
    }

    @Override
    public boolean getTurnByScreenTap() {
        return this.turnByScreenTap;
    }

    @Override
    public boolean getTurnByVolumeKey() {
        return this.turnByVolumeKey;
    }

    @Override
    public String loadingParameter() {
        // GriffinSettingのJSON文字列を返す。
        String parameterString = "";
        if (griffinSetting != null) {
            // GLアニメ時はドッグイヤーを表示しない
            griffinSetting.showDogEar = !griffinSetting.glAnimationMode;

            // Content type 0 is passed here; getSettingObject lets a caller choose another.
            parameterString = griffinSetting.toJSONObject(0).toString();
        }
        return parameterString;
    }

    @Override
    public void notifyUpdate() {
        // Observers run in registration order on the caller's thread. One that registers or
        // unregisters inside onConfigurationChanged changes the LinkedList during iteration, which
        // raises ConcurrentModificationException.
        for (IObserver o : observers) {
            o.onConfigurationChanged(this);
        }
    }

    /**
     * Observer Listをつくる
     */

    public LinkedList<IObserver> observers = new LinkedList<>();

    @Override
    public void registerObserver(IObserver observer) {
        // Duplicates are kept and are notified once per registration; unregisterObserver removes
        // only the first matching entry.
        this.observers.add(observer);
    }

    @Override
    public void setBackground(int background) {
        this.griffinSetting.background = background;
    }


    @Override
    public void setEnableAutoStart(boolean bEnabled) {
        this.enableAutoStart = bEnabled;
    }
    public boolean enableAutoStart;

    @Override
    public void setFadeLength(int milliseconds) {
        this.fadeLength = milliseconds;
    }
    @Override
    public void setFontRatio(int fontSizeRatio) {
        this.griffinSetting.fontSize = (fontSizeRatio / 100.0f);
    }
    @Override
    public void setLineHeight(int lineHeight) {
        this.griffinSetting.lineHeight = lineHeight;
    }

    @Override
    public void setMasterVolume(int masterVolume) {
        this.masterVolume = masterVolume;
    }

    /**
     * マスターボリューム
     */
    public int masterVolume;


    @Override
    public void setNode(boolean bShow) {
        this.griffinSetting.showNode = bShow;
    }


    @Override
    public void setOmfOptionMode(int omfOptionMode) {
        this.griffinSetting.omfOptionMode = omfOptionMode;
    }
    @Override
    public void setOmfView(boolean bUse) {
        if (bUse) {
            griffinSetting.useOmfView = true;

            // OMF ONなら、しおりOn、GLアニメなし、にする。
            griffinSetting.showDogEar = true;
            griffinSetting.glAnimationMode = false;
            // なおかつ、GLアニメが指定されていた場合は1に変更する
            switch (this.pageTransition) {
                case 0:
                    this.griffinSetting.pageTransition = 0;
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    this.griffinSetting.pageTransition = 1;
                    break;
            }
        } else {
            griffinSetting.useOmfView = false;

            // 保持しているpageTransitionを再適用する
            this.setPageTransition(this.pageTransition);
        }
    }

    public int pageTransition;
    @Override
    public void setPageTransition(int pageTransition) {
        // The raw value is kept even when griffinSetting receives a different one, so
        // getPageTransition and setOmfView can work from it later.
        this.pageTransition = pageTransition;
        switch (pageTransition) {
            case 0:
                this.griffinSetting.showDogEar = true;
                this.griffinSetting.glAnimationMode = false;
                this.griffinSetting.pageTransition = 0;
                break;

            case 1:
                this.griffinSetting.showDogEar = true;
                this.griffinSetting.glAnimationMode = false;
                this.griffinSetting.pageTransition = 1;
                break;

            // GLアニメ
            case 2:
            case 3:
            case 4:
            case 5:

                // Example: setPageTransition(4) stores 4, hides the dog-ear, turns GL mode on,
                // sets griffinSetting.pageTransition to 2 and switches OMF view off.
                this.griffinSetting.showDogEar = false;
                this.griffinSetting.glAnimationMode = true;
                this.griffinSetting.pageTransition = 2; //GLアニメのとき、griffinSettingのpageTransitionは2に決め打ち

                // GLアニメの時はOMFを解除する。
                this.griffinSetting.useOmfView = false;
                break;
            default:
                // Other values, such as -2 or 7, are kept only in the field, and griffinSetting
                // stays as it was.
                break;
        }
    }


    @Override
    public void setScreenBrightness(float fBright) {
        this.screenBrightness = fBright;
    }

    @Override
    public void setTurnByScreenTap(boolean bUse) {
        this.turnByScreenTap = bUse;
    }

    @Override
    public void setTurnByVolumeKey(boolean bUse) {
        this.turnByVolumeKey = bUse;
    }

    @Override
    public boolean shouldDrawBookmark() {
        return griffinSetting.glAnimationMode;
    }

    @Override
    public JSONObject toJSONObject() {
        // GriffinSettingもJSON化する
        JSONObject jsonObject = new JSONObject();

        try {
            // A failure here is logged and a default GriffinSetting is put instead; the remaining
            // keys are still written.
            jsonObject.put(griffinSettingKey, griffinSetting.toJSONObject(0));
        } catch (JSONException e) {
            Logger.error(e.toString());
            try {
                jsonObject.put(griffinSettingKey, GriffinSetting.newInstance());
            } catch (JSONException ex) {
                Logger.error(ex.toString());
            }
        }
        try {
            // These puts share one try block, so a JSONException stops the later ones. Their keys
            // are then missing, and the constructor falls back to its opt defaults for them.
            jsonObject.put(pageTransitionKey, pageTransition);
            jsonObject.put(screenBrightnessKey, screenBrightness);
            jsonObject.put(pageTurnByVolumeKeyKey, turnByVolumeKey);
            jsonObject.put(pageTurnByScreenTapKey, turnByScreenTap);
            jsonObject.put(masterVolumeKey, masterVolume);
            jsonObject.put(enableAutoStartKey, enableAutoStart);
            jsonObject.put(fadeLengthKey,
                    fadeLength);
            jsonObject.put(useFitToPageKey, useFitToPage);
            jsonObject.put(enableMagnifyKey, enableMagnify);
            jsonObject.put("quick_zoom", enableQuickZoom);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }


        return jsonObject;
    }

    @Override
    public String toString() {
        // Locale.US fixes the decimal point, so a brightness of 0.8 prints as 0.80 on any device
        // locale. Animation shows getPageTransition after its OMF mapping.
        return String.format(Locale.US, "FontSize:%d OMF:%b OmfOptionMode:%d Node:%b LineHeight:%d Background:%d Animation:%d useGL:%b brightness:%.2f masterVolume:%d"
                , this.getFontRatio()
                , this.getOmfView()
                , this.getOmfOptionMode()
                , this.getNode()
                , this.getLineHeight()
                , this.getBackground()
                , this.getPageTransition()
                , this.useGL()
                , this.getScreenBrightness()
                , masterVolume
        );
    }

    @Override
    public void unregisterObserver(IObserver observer) {
        this.observers.remove(observer);
    }


    @Override
    public void useFitToPage(boolean bEnable) {
        this.useFitToPage = bEnable;
    }

    @Override
    public int getPageTransition() {
        // OMFモードがONなら、GLアニメにならないようにする。
        if (griffinSetting.useOmfView) {
            // Example: with OMF view on, a stored 3 is reported as 1, while -2, -1, 0 and 1 pass
            // through unchanged. Values not listed, such as 7, fall through to the final return as
            // stored.
            switch (pageTransition) {
                case -2:
                case -1:
                case 1:
                case 0:
                    return pageTransition;
                case 2:
                case 3:
                case 4:
                case 5:
                    // GLアニメの指定は1にして返す。
                    return 1;
            }

        }
        return pageTransition;
    }

    @Override
    public boolean getOmfView() {
        // OMF ONならOMFモード
        return griffinSetting.useOmfView;
    }

    @Override
    public JSONObject getSettingObject(int contentType) {
        return this.griffinSetting.toJSONObject(contentType);
    }

    @Override
    public boolean useGL() {
        return this.griffinSetting.glAnimationMode;
    }

    @Override
    public boolean enableMagnify() {
        return enableMagnify;
    }

    @Override
    public boolean enableQuickZoom() {
        return enableQuickZoom;
    }

    @Override
    public boolean useFitToPage() {
        return useFitToPage;
    }
}
