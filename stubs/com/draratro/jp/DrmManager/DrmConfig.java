/*
 * Stand-in for com.draratro.jp.DrmManager.DrmConfig of the DRM library (its Java part; the native
 * engine can't be had). It holds only the settings that the app fills in.
 */
package com.draratro.jp.DrmManager;

/**
 * Settings of the DRM engine: its folders, where its native library lies, and how it reaches the
 * licence server.
 */
public class DrmConfig {
    /** Home folder of the engine; its "lib" folder is searched for the native library. */
    public String mStrHome;
    /** Folder of the engine's documents (licences). */
    public String mDocFolder;
    /** Folder for work files. */
    public String mWorkFolder;
    /** Folder of the native library, when it is not under the home folder. */
    public String mLibraryPath;
    /** The app's APK, from which the native library can be taken. */
    public String mApkPath;
    /** CA certificates for the licence server's TLS. */
    public String mSslCertPath;
    public String mUserAgent;
    public String mProxyHost;
    public String mProxyPort;
}
