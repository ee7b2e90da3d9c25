/*
 * Copies bundled font configuration files from the app's assets into a font directory, then passes
 * that directory's path to SysUtils.setAppFontDir. setupFonts drives the flow: it returns early
 * unless hasBundledFonts finds fonts/fonts.xml. Otherwise it compares the version code stored in
 * the "rev" preferences with the installed package's versionCode, and calls copyFontAsset for each
 * file only when they differ or the directory is missing. Any exception skips both the version
 * update and the setAppFontDir call.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.draratro.drbd.util.SysUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.LogUtils;

public class FontSetup {

    /**
     * アセットのfontsフォルダのファイルをコピーする
     * @param context コンテキスト
     * @param assetName コピーするアセットのファイル名
     * @param dst コピー先のフォルダ(File)
     */
    public static void copyFontAsset(Context context, String assetName, File dst) throws IOException{
        LogUtils.logMessage("copy fonts/" + assetName + " to " + dst.getPath());
        // The asset is opened before the output file is created, so a missing asset throws without
        // leaving an empty file in dst.
        InputStream is = context.getAssets().open("fonts/" + assetName);
        try {
            // An existing file of the same name in dst is overwritten.
            FileOutputStream fos = new FileOutputStream(new File(dst, assetName));
            try {
                byte[] b = new byte[1024];
                int len;
                // read returns -1 at end of stream, and the last chunk can be shorter than 1024
                // bytes, so only len bytes are written.
                while (-1 != (len = is.read(b))) {
                    fos.write(b, 0, len);
                }
            } finally {
                // Both streams are closed by nested finally blocks, even when a read or write
                // throws.
                fos.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * アセットにfontsフォルダのデータがあるかどうかを返す
     * @param context コンテキスト
     * @return fonts/fonts.xmlの有無
     */
    public static boolean hasBundledFonts(Context context) {
        AssetManager assets = context.getAssets();
        boolean result = false;
        try {
            // Only existence matters, so the stream is closed at once; a missing asset throws
            // IOException and result stays false.
            assets.open("fonts/fonts.xml").close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * fontsフォルダのデータをコピーし、フォントフォルダを設定する。
     * @param context コンテキスト
     * @param withSystemFonts システムフォントも使うか(+を先頭につけるかどうかになる)
     */
    public static void setupFonts(Context context, boolean withSystemFonts) {
        if (!hasBundledFonts(context)) {
            return;
        }

        LogUtils.logMessage("setupFonts");

        //実行バージョンが変化しているかどうか
        SharedPreferences prefs =
                context.getSharedPreferences("rev", Context.MODE_PRIVATE);
        // -1 is returned when no version has been stored yet.
        int prefRev = prefs.getInt("version",-1);
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            // このアプリのdataPath
            String dataPath = context.getApplicationInfo().dataDir;
            // フォントのコピー先フォルダ
            File fdest = FontDirectory.getDirectory(context);

            LogUtils.logMessage("### dataPath:" + dataPath);
            LogUtils.logMessage("### fonts path:" + (fdest.exists() ? "exists" : "not-exists"));
            LogUtils.logMessage("### package[" + info.versionCode + "] prefs[" + prefRev + "]");

            // For example, stored 5 and installed 6 copies again even though the directory already
            // exists.
            if(!fdest.exists() || (prefRev != info.versionCode)) {
                // フォントが未コピーか、バージョンが変わっていればコピー
                LogUtils.logMessage("setup fonts.");
                // If mkdirs fails, nothing is copied and the version is not saved, so the next
                // call tries again.
                if (fdest.exists() || fdest.mkdirs()) {
                    copyFontAsset(context, "fonts.xml", fdest);
                    copyFontAsset(context, "app_lfonts.xml", fdest);

                    SharedPreferences.Editor editor = prefs.edit();
                    // This is reached only after both copies succeed, because an IOException from
                    // either copy jumps to the catch.
                    editor.putInt("version", info.versionCode);
                    editor.apply();
                }
            } else {
                LogUtils.logMessage("skip copying fonts.");
            }
            String fpath = fdest.getAbsolutePath();
            LogUtils.logMessage("setenv(" + fpath + ")");
            // With withSystemFonts true, a path "/x/fonts" becomes "+/x/fonts".
            new SysUtils().setAppFontDir((withSystemFonts ? "+" : "") + fpath);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printError(e);
        } catch (IOException e) {
            LogUtils.printError(e);
        } catch (Exception e) {
            // Every failure is only logged, so setupFonts never throws to its caller.
            LogUtils.printError(e);
        }
    }
}
