package com.sybedor.synapse.kddi.android.library;

import java.util.List;

/**
 * One partner app of the Synapse list: its name, its icons for the light and dark themes, and its
 * unread notifications.
 */
public class SynapseAppItem {

    private final String mAppName;

    private final String mLightIconUrl;

    private final String mDarkIconUrl;

    private final List<String> mNotificationTextList;

    private final int mUnreadNotificationCount;


    public SynapseAppItem(String appName, String lightIconUrl, String darkIconUrl,
                          List<String> notificationTextList, int unreadNotificationCount) {
        mAppName = appName;
        mLightIconUrl = lightIconUrl;
        mDarkIconUrl = darkIconUrl;
        mNotificationTextList = notificationTextList;
        mUnreadNotificationCount = unreadNotificationCount;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getLightIconUrl() {
        return mLightIconUrl;
    }

    public String getDarkIconUrl() {
        return mDarkIconUrl;
    }

    /**
     * May be null when the app has no notification text.
     */
    public List<String> getNotificationTextList() {
        return mNotificationTextList;
    }

    public int getUnreadNotificationCount() {
        return mUnreadNotificationCount;
    }
}
