/*
 * Stand-in for com.draratro.jp.DrmManager.DrmListener of the DRM library (its Java part, shipped
 * with the native engine libDrmManagerCore, which can't be had). Only the callbacks the app
 * implements are declared.
 */
package com.draratro.jp.DrmManager;

/**
 * Progress and result of a DRM operation (authorize, deauthorize, download, licence update).
 */
public interface DrmListener {
    /**
     * Progress of an operation (DrmManager.OP_*) in a status (DrmManager.STATUS_*); param is the
     * percentage, or the error number when status is STATUS_ERROR.
     * @return DrmManager.CMD_CONTINUE to go on, DrmManager.CMD_CANCEL to stop
     */
    int onProgress(int operation, int status, int param, String userData, String optionData);

    /** Called before an asynchronous operation starts. */
    void onPreExecute();

    /** The result of an asynchronous operation (0 when it succeeded). */
    void onPostExecute(int result);
}
