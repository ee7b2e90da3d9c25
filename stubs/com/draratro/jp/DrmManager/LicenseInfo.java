/*
 * Stand-in for com.draratro.jp.DrmManager.LicenseInfo of the DRM library (its Java part; the
 * native engine that fills it from a book's licences can't be had). A plain holder of the fields
 * the app reads and writes.
 */
package com.draratro.jp.DrmManager;

/**
 * One licence of a book: its content and service, its validity periods (UTC date strings) and
 * whether the engine found it valid now.
 */
public class LicenseInfo {
    public String mContentID;
    public String mServiceID;
    public String[] mStartDate;
    public String[] mEndDate;
    /** Set by the engine; false when the licence does not allow reading now. */
    public boolean mValid;
}
