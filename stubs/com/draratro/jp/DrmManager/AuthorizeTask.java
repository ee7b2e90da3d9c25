/*
 * Stand-in for com.draratro.jp.DrmManager.AuthorizeTask of the DRM library (its Java part): the
 * asynchronous form of DrmManager.callNativeAuthorize.
 */
package com.draratro.jp.DrmManager;

import java.util.concurrent.Callable;

public class AuthorizeTask implements Callable<Integer> {
    private final DrmManager mDrmManager;
    private final String mServiceID;
    private final String mURL;
    private final String mContentURL;
    private final DrmListener mListener;

    public AuthorizeTask(DrmManager drmManager, String serviceID, String URL, String contentURL, DrmListener listener) {
        mDrmManager = drmManager;
        mServiceID = serviceID;
        mURL = URL;
        mContentURL = contentURL;
        mListener = listener;
    }

    @Override
    public Integer call() {
        return mDrmManager.callNativeAuthorize(mServiceID, mURL, mContentURL, mListener);
    }
}
