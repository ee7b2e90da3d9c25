/*
 * Stand-in for com.draratro.jp.DrmManager.MnhExtractor of the DRM library, which opens a book's
 * protected container (.mnh) through the native engine and streams its decrypted entries. The
 * native engine can't be had, so no container is ever opened: open() reports the engine as not
 * initialized and no entry, stream or licence is given out. No licence or expiry check is passed
 * by this stand-in.
 */
package com.draratro.jp.DrmManager;

import java.io.File;
import java.util.HashMap;

public class MnhExtractor {
    /** DRM_ERR_FIO: the file can't be read. */
    private static final int DRM_ERR_FIO = 0x30B;
    /** DRM_ERR_UNINITIALIZED: the DRM engine is not there. */
    private static final int DRM_ERR_UNINITIALIZED = 0x31A;

    private String mPath;

    /**
     * Opens the container. Returns 0 (DRM_ERR_NOERROR) when it is open; here always an error:
     * DRM_ERR_FIO for a missing file, DRM_ERR_UNINITIALIZED otherwise.
     */
    public int open(String path) {
        mPath = path;
        if (path == null || !new File(path).isFile()) {
            return DRM_ERR_FIO;
        }
        return DRM_ERR_UNINITIALIZED;
    }

    /** Entry names of the container with their indexes; null while nothing is open. */
    public HashMap<String, Integer> getItemEntries() {
        return null;
    }

    /** Decrypted stream of an entry; null while nothing is open. */
    public DecryptedInputStream getStream(String path) {
        return null;
    }

    /** The licences of the container; none while nothing is open. */
    public LicenseInfo[] getLicenseInfo() {
        return new LicenseInfo[0];
    }

    public void close() {
        mPath = null;
    }

    @Override
    public String toString() {
        return "MnhExtractor(" + mPath + ")";
    }
}
