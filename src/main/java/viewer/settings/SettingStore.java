/*
 * Reads and writes the reader's settings in the private SharedPreferences file "store_setting"
 * through static methods. createSetting starts a ViewerSetting from its defaults and overlays the
 * stored values. saveViewerSetting writes the general values back, while savePageTurnEffect writes
 * the page transition and OMF values to the fixed-layout or reflow keys. Each getter and its saver
 * share one key name, and several defaults are repeated in more than one place, so a change to a
 * key or a default must be made at every site. Writes use apply, and the list of reading positions
 * is kept as one Gson JSON string.
 */
package viewer.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.CrashlyticsRepositoryImpl;
import com.draratro.drbd.epubreader2.IEpubSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.LogUtils;

public class SettingStore {

    /**
     * Gson maps these fields by name, so renaming a field drops that value from positions saved
     * earlier.
     */
    public static class ReadingPosition {
        public String filePath;
        public String anchor;
        public boolean isFixed;
    }

    public static float getBrightness(Context context) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);

        final String VALUE_KEY_OLD = "brightvalue";
        // After a migration the old key is reset to 0, so later calls skip this branch.
        int intValueIfHaveSetting = settings.getInt(VALUE_KEY_OLD, 0);
        float floatValueIfHaveSetting = 0;
        boolean needMigrate = intValueIfHaveSetting > 0;
        if (needMigrate) {
            // Example: a stored 80 becomes 0.8f.
            floatValueIfHaveSetting = intValueIfHaveSetting / 100.0f;
            // migrate
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(VALUE_KEY_OLD, 0);
            editor.putFloat("brightvalue_float", floatValueIfHaveSetting);
            // apply updates the in-memory preferences at once, so the getFloat below already sees
            // the migrated value even though the disk write finishes later.
            editor.apply();
        }

        // With no float stored and nothing migrated, the result is 0.
        return settings.getFloat("brightvalue_float", floatValueIfHaveSetting);
    }

    /**
     * ディスプレイ点灯維持の設定値を取得
     *
     * @param context
     * @return true:点灯維持する, false:点灯維持しない
     */
    public static boolean isDisplayLightingKeep(@NonNull Context context) {
        return context.getSharedPreferences("store_setting", Context.MODE_PRIVATE)
                .getBoolean("display_lighting_keep", false);
    }

    /**
     * ダブルタップ無効の設定値を取得
     *
     * @param context
     * @return true:ダブルタップ有効, false:ダブルタップ無効
     */
    public static boolean isDoubleTapEnabled(@NonNull Context context) {
        return context.getSharedPreferences("store_setting", Context.MODE_PRIVATE)
                .getBoolean("enable_double_tap", true);
    }

    /**
     * @return the file name part of the path
     */
    public static String getFileName(@NonNull String path) {
        // Without a '/', lastIndexOf returns -1 and substring(0) returns the whole path;
        // "books/a.epub" gives "a.epub".
        int i = path.lastIndexOf('/');
        String fn = path.substring(i + 1);
        return fn;
    }

    /**
     * フォントサイズ一覧
     */
    public static int[] getFontSizeCandidates() {
        // createSetting copies these into a TreeSet, so this order does not affect the snapping
        // there.
        int[] candidates = {65, 81, 97, 113, 129, 145, 176, 219};
        return candidates;
    }

    /**
     * 設定されていなければ空のリストを返す
     */
    @NonNull
    public static List<ReadingPosition> loadLastPages(@NonNull final Context context) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        // A missing key yields null, which selects the empty-list branch.
        String json = settings.getString("last_reading_position", null);
        List<ReadingPosition> lastPages = null;
        if (json != null) {
            Gson gson = new Gson();

            // The anonymous TypeToken subclass keeps the generic type ArrayList<ReadingPosition>,
            // so Gson builds ReadingPosition objects instead of generic maps.
            lastPages = (List<ReadingPosition>) gson.fromJson(json, new TypeToken<ArrayList<ReadingPosition>>() {
            }.getType());
        } else {
            lastPages = new ArrayList<ReadingPosition>();
        }

        return lastPages;
    }



    public static boolean isOmfMode(@NonNull final Context context) {
        return context.getSharedPreferences("store_setting", Context.MODE_PRIVATE)
                .getBoolean("omfmode", false);
    }

    /**
     * @param context コンテキスト
     * @return OMFオプションモード
     */
    public static int getOmfOptionMode(@NonNull Context context) {
        return context.getSharedPreferences("store_setting", Context.MODE_PRIVATE)
                .getInt("omfoptionmode", 1);
    }

    /**
     * @param context
     * @return ページ遷移の種類
     */
    public static int getPageTransition(@NonNull final Context context) {
        // Fixed-layout and reflow books keep their transition under separate keys, page_trans and
        // page_trans_reflow, and both default to 0.
        return context.getSharedPreferences("store_setting", Context.MODE_PRIVATE)
                .getInt("page_trans", 0);
    }

    /**
     * @param context コンテキスト
     * @return リフローのページ遷移アニメーション
     */
    public static int getPageTransitionReflow(@NonNull final Context context) {
        return context.getSharedPreferences("store_setting", Context.MODE_PRIVATE)
                .getInt("page_trans_reflow", 0);
    }

    /**
     * @param context
     * @return システムノドならtrue
     */
    public static boolean isSystemNode(@NonNull final Context context) {
        // This uses the same key and the same default of true that createSetting reads for
        // setSystemNode.
        return context.getSharedPreferences("store_setting", Context.MODE_PRIVATE).getBoolean("sysnodo", true);
    }

    /**
     * 設定を作成
     *
     * @param context コンテキスト
     */
    public static IEpubSetting createSetting(Context context, String pathName, boolean isOmf) {
        // A null JSONObject makes the setting start from resetToDefaults; each call below then
        // replaces one of those defaults.
        ViewerSetting iSetting = ViewerSetting.create(null, pathName);

        SharedPreferences store_settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);

        // The default 105 is not a candidate, so it is always snapped to one.
        int fconfig = store_settings.getInt("font_size", 105); // デフォルトは105
        int[] fs = SettingStore.getFontSizeCandidates();
        TreeSet<Integer> fontSizeSet = new TreeSet<Integer>();
        for (int i : fs) {
            fontSizeSet.add(Integer.valueOf(i));
        }
        // 保存値以上で最小の候補、無ければ保存値以下で最大の候補を使う
        Integer f1 = fontSizeSet.floor(fconfig);
        Integer f2 = fontSizeSet.ceiling(fconfig);
        int fmax = 0;
        int fmin = 0;
        if (f1 != null) fmax = fontSizeSet.floor(fconfig).intValue();
        if (f2 != null) fmin = fontSizeSet.ceiling(fconfig).intValue();

        // Example: 105 has floor 97 and ceiling 113, so fmin is 113 and is used. A saved 250 has
        // no ceiling, so fmin stays 0 and fmax, 219, is used. A saved 97 gives 97 on both sides.
        iSetting.setFontRatio(fmin != 0 ? fmin : fmax);

        // getBrightness may migrate the old integer key as a side effect.
        iSetting.setScreenBrightness(SettingStore.getBrightness(context));

        iSetting.setSystemNode(store_settings.getBoolean("sysnodo", true));

        iSetting.setLineHeight(store_settings.getInt("line_interval", 0));

        int tmpPageTransition;
        if (isOmf) {
            tmpPageTransition = getPageTransition(context);
            // 保存値7は-2として扱う
            if (tmpPageTransition == 7) {
                tmpPageTransition = -2;
            }
            // setOmfView runs before setPageTransition, while pageTransition still holds the reset
            // value 0. The later setPageTransition then decides griffinSetting's transition, and a
            // stored value from 2 to 5 also turns OMF view back off.
            iSetting.setOmfView(isOmfMode(context));
            iSetting.setOmfOptionMode(getOmfOptionMode(context));
        } else {
            tmpPageTransition = getPageTransitionReflow(context);
        }
        iSetting.setPageTransition(tmpPageTransition);

        iSetting.setBackground(store_settings.getInt("background", 0));
        iSetting.setNode(store_settings.getBoolean("nodo", true));

        iSetting.setTurnByVolumeKey(store_settings.getBoolean("volume_key_control", true));

        iSetting.setEnableAutoStart(store_settings.getBoolean("auto_start", false));

        // Both are forced on here instead of being read from the preferences.
        iSetting.enableMagnify(true);
        iSetting.enableQuickZoom(true);

        // Called after every setter, so it receives the fully built setting.
        CrashlyticsRepositoryImpl.INSTANCE.setKeyAndValueForViewer(iSetting);

        return iSetting;
    }

    public static void savePageTurnEffect(Context context, IEpubSetting setting, boolean isOmf) {
        LogUtils.logMessage("SettingUtil.savePageTurnEffectPreferences isFixed:" + isOmf);
        // Callers should pass the same isOmf they gave createSetting, so the transition goes back
        // to the key it was read from.
        if (isOmf) {
            // OMFの場合の保存
            savePageTransition(context, setting.getPageTransition());
            saveOmfMode(context, setting.getOmfView());
            saveOmfOptionMode(context, setting.getOmfOptionMode());
        } else {
            // リフローの場合の保存
            savePageTransitionReflow(context, setting.getPageTransition());
        }
    }

    /**
     * @param context コンテキスト
     * @param setting セッティング
     */
    public static void saveViewerSetting(Context context, IEpubSetting setting) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // getFontRatio returns the snapped candidate that createSetting set, not the raw value
        // that was loaded.
        editor.putInt("font_size", setting.getFontRatio());
        editor.putFloat("brightvalue_float", setting.getScreenBrightness());
        editor.putInt("line_interval", setting.getLineHeight());
        editor.putInt("background", setting.getBackground());
        editor.putBoolean("nodo", setting.getNode());
        editor.putBoolean("volume_key_control", setting.getTurnByVolumeKey());
        editor.putBoolean("auto_start", setting.enableAutoStart());

        // Page transition, OMF and system node values are not written here; savePageTurnEffect and
        // saveSystemNode handle them.
        editor.apply();
    }

    /**
     * 明るさを保存します。
     *
     * @param context    コンテキスト
     * @param brightness 明るさ
     */
    public static void saveBrightness(@NonNull Context context, float brightness) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("brightvalue_float", brightness);
        editor.apply();
    }

    /**
     * 画面点灯維持を保存します。
     *
     * @param context           コンテキスト
     * @param isLightingKeep true:点灯維持する, false:点灯維持しない
     */
    public static void saveLightingKeep(@NonNull Context context, boolean isLightingKeep) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("display_lighting_keep", isLightingKeep);
        editor.apply();
    }

    /**
     * ダブルタップを保存します。
     *
     * @param context コンテキスト
     * @param enable  true:ダブルタップ可能, false:ダブルタップ無効
     */
    public static void saveDoubleTap(@NonNull Context context, boolean enable) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("enable_double_tap", enable);
        editor.apply();
    }

    /**
     * 最後に読んだ位置の一覧を保存します。
     *
     * @param lastPages
     */
    public static void saveLastPages(@NonNull final Context context, List<ReadingPosition> lastPages) {
        // For a null list, putString receives null, which SharedPreferences treats as removing the
        // key, so loadLastPages then returns an empty list.
        String json = null;
        if (lastPages != null) {
            Gson gson = new Gson();
            json = gson.toJson(lastPages);
        }
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString("last_reading_position", json);
        editor.apply();
    }

    /**
     * OMFモードを保存します。
     *
     * @param flag OMFモード設定の値。OMFモードならtrue、OMFモードでないならfalseを設定する。
     */
    public static void saveOmfMode(@NonNull Context context, boolean flag) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("omfmode", flag);
        editor.apply();
    }

    public static void saveOmfOptionMode(@NonNull Context context, int omfOptionMode) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("omfoptionmode", omfOptionMode);
        editor.apply();
    }

    /**
     * @param context            コンテキスト
     * @param pageTransitionType ページ遷移アニメーションの種類。
     */
    public static void savePageTransition(@NonNull Context context, int pageTransitionType) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("page_trans", pageTransitionType);
        editor.apply();
    }

    /**
     * リフロー用のページ遷移種類を保存
     * @param context コンテキスト
     * @param pageTransitionType ページ遷移アニメーションの種類
     */
    public static void savePageTransitionReflow(@NonNull Context context, int pageTransitionType) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("page_trans_reflow", pageTransitionType);
        editor.apply();
    }

    /**
     * @param isSystemNode システムノドか小口ノドかを表す。（システムノドの場合true。）
     */
    public static void saveSystemNode(@NonNull Context context, boolean isSystemNode) {
        final SharedPreferences settings = context.getSharedPreferences("store_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sysnodo", isSystemNode);
        editor.apply();
    }
}
