/*
 * Stand-in for com.draratro.jp.DrmManager.DeauthorizeTask of the DRM library (its Java part): the
 * asynchronous form of DrmManager.callNativeDeauthorize.
 */
package com.draratro.jp.DrmManager;

import java.util.concurrent.Callable;

public class DeauthorizeTask implements Callable<Integer> {
    private final DrmManager mDrmManager;
    private final String mServiceID;
    private final String mURL;
    private final DrmListener mListener;

    public DeauthorizeTask(DrmManager drmManager, String serviceID, String URL, DrmListener listener) {
        mDrmManager = drmManager;
        mServiceID = serviceID;
        mURL = URL;
        mListener = listener;
    }

    @Override
    public Integer call() {
        return mDrmManager.callNativeDeauthorize(mServiceID, mURL, mListener);
    }
}
