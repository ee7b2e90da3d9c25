/*
 * Picks a per-device identifier once and keeps it in static fields for getSerial. initialize must
 * run first: it records the app data directory and ANDROID_ID. setupUniqueId then tries, in order,
 * a value saved in unique_id.xml (Android O and later), Build.SERIAL (below Android P) and
 * ANDROID_ID. On O and later it saves any newly chosen value to that file so later runs reuse it.
 * Before initialize, getSerial returns null.
 */
package com.draratro.jp.DrmManager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class DeviceInfo {
    private static String UNIQUE_ID_TAG = "unique_id";
    private static String mDataDir = null;
    private static String mAndroidId = null;
    private static String mSavedUniqueId = null;

    final static String x86 = "x86";
    final static String x86_64 = "x86_64";
    final static String ARM32 = "armeabi-v7a";
    final static String ARM64 = "arm64-v8a";

    public static String getAbi() {
        return Build.CPU_ABI;
    }

    /**
     * Builds the path from mDataDir, so it only points at the app's data directory after
     * initialize has set that field.
     */
    private static String getUniqueIdPath() {
        return mDataDir + "/" + UNIQUE_ID_TAG + ".xml";
    }

    /**
     * Returns false for a null context or when none of the sources yields a valid identifier.
     */
    public static boolean initialize(Context context) {
        if (null != context) {
            mDataDir = context.getApplicationInfo().dataDir;
            mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            return false;
        }
        if (!setupUniqueId()) {
            return false;
        }
        return true;
    }

    /**
     * Rejects null, empty and the literal "unknown", which Build.SERIAL reports when the serial is
     * unavailable.
     */
    private static boolean isValid(String serial) {
        if (serial != null) {
            if (serial.length() != 0) {
                if (!serial.equals("unknown")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void saveUniqueId() {
        // Persistence happens only on O and later; write errors are swallowed, so the value is
        // simply picked again on the next run.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            String filePath = getUniqueIdPath();
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(filePath)));
                try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(writer);
                serializer.startDocument(null, Boolean.TRUE);
                serializer.startTag(null, UNIQUE_ID_TAG);
                serializer.text(mSavedUniqueId);
                serializer.endTag(null, UNIQUE_ID_TAG);
                serializer.endDocument();
                serializer.flush();
                writer.flush();
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private static boolean setupUniqueId() {
        // Get from the previous setup data on Android O or later.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            String filePath = getUniqueIdPath();
            File f = new File(filePath);
            if (f.exists() && f.isFile()) {
                try {
                    FileInputStream is = new FileInputStream(filePath);
                    try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new InputStreamReader(is));
                    int eventType;
                    // Stops at the first unique_id element; parse or I/O errors are swallowed,
                    // leaving mSavedUniqueId as it was and falling through to the other sources.
                    while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            final String name = parser.getName();
                            if (name.equals(UNIQUE_ID_TAG)) {
                                mSavedUniqueId = parser.nextText();
                                break;
                            }
                        }
                    }
                    } finally {
                        is.close();
                    }
                } catch (Exception e) {
                }
            }
            if (isValid(mSavedUniqueId)) {
                return true;
            }
        }

        // Short-circuiting means Build.SERIAL is read only below P; a valid value is then written
        // back for later runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && isValid(mSavedUniqueId = Build.SERIAL)) {
            saveUniqueId();
            return true;
        }

        // ANDROID_ID is the last fallback; if it is also invalid, mSavedUniqueId is left holding
        // it and false is returned.
        if (isValid(mSavedUniqueId = mAndroidId)) {
            saveUniqueId();
            return true;
        }

        return false;
    }

    public static String getSerial()
    {
        return mSavedUniqueId;
    }
}
