/*
 * Supplies the reader's application-wide configuration and services, most of it as fixed tuning
 * values. onCreate sets memory limits, experimental flags and XWalk preferences, then creates the
 * package manager, resource provider, media player manager and image cache that the getters
 * return. Those getters return null until onCreate has run. A registered lifecycle handler counts
 * live reader activities in a static counter read by doesReaderActivityExist. Saving reading
 * positions, playback positions and media status only logs here.
 */
package com.draratro.drbd.epubreader2;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.media.RdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.RdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.media2.INotificationHelper;
import com.draratro.drbd.epubreader2.media2.SoundService;
import com.draratro.drbd.epubreader2.nano.NanoResourceProvider;
import com.draratro.drbd.epubreader2.sview2.BitmapPool;
import com.draratro.drbd.util.SysUtils;

import logging.Logger;
import monitor.ObjectMonitor;
import monitor.ObjectMonitorFactory;

import org.xwalk.core.XWalkPreferences;
import org.json.JSONObject;

public class ReaderApplication extends Application implements IReaderApplication {
    /**
     * These three start from the BitmapPool singleton when the application object is constructed;
     * setLimitations later reloads only the byte count.
     */
    private int mMaxTextureSize = BitmapPool.getInstance().MAX_TEXTURE_SIZE;
    private int mMaxBytesCount = BitmapPool.getInstance().MAX_BYTES_COUNT;
    private int mMaxPoolSize = BitmapPool.getInstance().DEFAULT_POOL_SIZE;
    /**
     * Single-bit flags tested by useExperimentalFeature, and they can be ORed together.
     * kDebugCaptureMask (224) is 32 | 64 | 128, the three debug-capture bits combined.
     */
    public static final int kNone = 0;
    public static final int kModeMark = 1;
    public static final int kDrawTapArea = 2;
    public static final int kZoomMaker = 16;
    public static final int kDebugCapture1 = 32;
    public static final int kDebugCapture2 = 64;
    public static final int kDebugCapture3 = 128;
    public static final int kDebugCaptureMask = 224;
    public static final int kDetectTimeout = 512;
    public static final int kOnDemandPreparation = 256;
    public static final int kDrawScreenMarker = 1024;
    public static final int kForceSpreadCenter = 2048;
    public static final int kObjectMonitor = 4096;
    public static final int kShowLink = 8192;
    public static final int kUserDefinition = 65536;
    /**
     * Bit set of the k* flags; onCreate sets it to 1, which enables only kModeMark.
     */
    private int expFeatures;
    /**
     * Spans 0.25 to 0.75 on both axes. getSystemTapArea returns this same mutable instance, so a
     * caller's changes persist.
     */
    private RectF systemTapArea = new RectF(0.25F, 0.25F, 0.75F, 0.75F);
    private String mContentPath = null;
    private IEpubPackageManager mEpubPackageManager;
    private IResourceProvider mResourceProvider;
    private IRdkMediaPlayerManager mMediaPlayerManager;
    private IRdkImageCache mImageCache;
    private ObjectMonitor mObjectMonitor;
    /**
     * Fixed magnifier values: one third of the width and of the height, a vertical offset of 0.9,
     * no horizontal offset and a zoom factor of 2.
     */
    private IMagnifySetting defMagnifySetting = new IMagnifySetting() {
        public float getMagnifyOffsetX() {
            return 0.0F;
        }

        public float getMagnifyOffsetY() {
            return 0.9F;
        }

        public float getMagnifyWidthRatio() {
            return 0.33333334F;
        }

        public float getMagnifyHeightRatio() {
            return 0.33333334F;
        }

        public float getZoomFactor() {
            return 2.0F;
        }
    };
    /**
     * getLinkColor returns this array itself, so a caller's edits carry over to later calls.
     */
    private float[] linkColor = new float[]{1.0F, 1.0F, 0.0F, 0.5F};

    public ReaderApplication() {
    }

    /**
     * The path is stored even when it is null or the package manager does not exist yet. In either
     * case no package is opened and null is returned.
     */
    public IEpubPackage setupPackageProvider(String contentPath) {
        this.mContentPath = contentPath;
        if (contentPath != null && this.mEpubPackageManager != null) {
            return this.mEpubPackageManager.open(contentPath);
        } else {
            return null;
        }
    }

    /**
     * Returns kForceSpreadCenter regardless of which bits are set in expFeatures.
     */
    public int getExtFlags() {
        return kForceSpreadCenter;
    }

    /**
     * True when any bit of flag is also set in expFeatures. With expFeatures 1, passing kModeMark
     * | kDrawTapArea (3) gives true, while kDrawTapArea alone gives false.
     */
    public boolean useExperimentalFeature(int flag) {
        return (flag & this.expFeatures) != 0;
    }

    /**
     * Replaces the whole bit set instead of adding bits to it.
     */
    public void setExperimentalFeature(int feature) {
        this.expFeatures = feature;
    }

    public IRdkMediaPlayer createMediaPlayer(IRdkMediaPlayerManager manager, IRdkMediaPlayer.ICallback callback, boolean manageMediaSession) {
        // Because useNewMediaPlayer returns false, this always creates an RdkMediaPlayer.
        return this.useNewMediaPlayer() ? null : RdkMediaPlayer.newInstance(this, callback, manager);
    }

    public String getContentPath() {
        return this.mContentPath;
    }

    public void saveSetting(IEpubSetting setting) {
    }

    public IEpubSetting loadSetting(@NonNull String contentPath) {
        // saveSetting stores nothing, and loading passes a null JSON object, so no earlier
        // settings are restored here.
        return EpubSetting.newInstance((JSONObject) null, contentPath);
    }

    public IEpubMarkupStore loadMarkups(@NonNull String contentPath) {
        return EpubMarkupStore.newInstance(contentPath);
    }

    public void saveMarkups(@Nullable IEpubMarkupStore markup) {
        if (markup != null) {
            markup.saveStore();
        }

    }

    public float getOverScrollLength() {
        return 0.0F;
    }

    @NonNull
    public IMagnifySetting getMagnifySetting() {
        return this.defMagnifySetting;
    }

    @Deprecated
    public Drawable getMagnifierOverlay() {
        return null;
    }

    public Drawable getMagnifierOverlay(int direction) {
        return null;
    }

    public float getMaxScrollDistance() {
        return 2.5F;
    }

    public boolean ignoreDoubleTap() {
        return false;
    }

    public boolean ignoreDoubleTapInPageTurnArea() {
        return true;
    }

    public boolean ignoreFocusInQuickZooming() {
        return true;
    }

    public long getMinDuration() {
        return 500L;
    }

    public long getMaxDuration() {
        return 1000L;
    }

    public long getDurationPerPage() {
        return 500L;
    }

    public float getVelocityAdjust() {
        return 0.5F;
    }

    public float getDistanceForVolumeKey() {
        return 0.67F;
    }

    public int getCaptureDelay() {
        return 800;
    }

    public int getCaptureDelayForJump() {
        return 2000;
    }

    public long getDelayForProcessingMessage() {
        return 500L;
    }

    public boolean forceOddWidthToEven() {
        return true;
    }

    public IRdkMediaPlayerManager getMediaPlayerManager() {
        return this.mMediaPlayerManager;
    }

    @Override
    @Deprecated
    public void saveLastPlaybackPosition(@NonNull String contentPath, @NonNull String id, int position) {
        Logger.debug("saveLastPlaybackPosition(contentPath:%s, id:%s, position:%d", contentPath, id, position);
    }

    @Deprecated
    public void saveLastReadingPosition(@NonNull String contentPath, @Nullable Bitmap bitmapSnapshot, String cfiString, @Nullable String position) {
        Logger.debug("saveLastReadingPosition(contentPath:%s, image, cfi:%s", contentPath, cfiString);
    }

    /**
     * Both newer overloads log their extra page details and then forward to the deprecated
     * four-argument form, which only logs; %% prints a literal percent sign.
     */
    public void saveLastReadingPosition(@NonNull String contentPath, @Nullable Bitmap bitmapSnapshot, String cfiString, int percentage, @Nullable String position) {
        Logger.debug("saveLastReadingPosition(contentPath:%s, image, cfi:%s page:%d%%", contentPath, cfiString, percentage);
        this.saveLastReadingPosition(contentPath, bitmapSnapshot, cfiString, position);
    }

    public void saveLastReadingPosition(@NonNull String contentPath, @Nullable Bitmap bitmapSnapshot, String cfiString, int percentage, int currentPageNumber, int totalPageNumber, @Nullable String position) {
        Logger.debug("saveLastReadingPosition(contentPath:%s, image, cfi:%s page:%d%% current page:%d total pages;%d", contentPath, cfiString, percentage, currentPageNumber, totalPageNumber);
        this.saveLastReadingPosition(contentPath, bitmapSnapshot, cfiString, position);
    }

    /**
     * The callback is never invoked, so callers receive no position.
     */
    public void getLastReadingPosition(@NonNull String contentPath, @Nullable ILastReadingPositionCallback callback) {
        Logger.debug("getLastReadingPosition(contentPath:%s)", contentPath);
    }

    public void saveMediaStatus(@NonNull String contentPath, @Nullable String positionString) {
        Logger.debug("saveMediaStatus(contentPath:%s, mediaStatusData:%s)", contentPath, positionString);
    }

    @Nullable
    public INotificationHelper getNotificationHelper(String notificationTitle) {
        return null;
    }

    public boolean enableBackgroundPlayback() {
        return false;
    }

    public PendingIntent getCloseSoundServicePendingIntent() {
        Intent intent = new Intent(this, SoundService.class);
        intent.setAction("close_service");
        // Targets SoundService with the close_service action. FLAG_IMMUTABLE exists only from API
        // 23, so older versions pass no flags. Because the request code and intent are the same
        // each time, repeated calls refer to the same PendingIntent.
        return PendingIntent.getService(this, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    public Class getSoundServiceClass() {
        return SoundService.class;
    }

    @NonNull
    public RectF getSystemTapArea() {
        return this.systemTapArea;
    }

    public void onChangeInterpolatorStatus(boolean enabled, float stiffness, float dampingRatio, float stiffnessForScroll, float dampingRatioForScroll, float stiffnessForHorizontalSwipe, float dampingRatioForHorizontalSwipe, float velocityThreshold) {
    }

    /**
     * Logs the instance flag, then delegates to the two-argument form, which only logs.
     */
    public void onPlayStart(String title, boolean isService, boolean isNewInstance) {
        Logger.debug("onPlayStart (%s) service:%b newInstance:%b", title, isService, isNewInstance);
        this.onPlayStart(title, isService);
    }

    public void onPlayStart(String title, boolean isService) {
        Logger.debug("onPlayStart (%s) service:%b", title, isService);
    }

    public void onPlayReleased() {
        Logger.debug("onPlayReleased", new Object[0]);
    }

    public void enableBackgroundPlayback(boolean enable) {
    }

    public IRdkImageCache getImageCache() {
        return this.mImageCache;
    }

    public int getMaxTextureSize() {
        return this.mMaxTextureSize;
    }

    public void setMaxTextureSize(int maxTextureSize) {
        this.mMaxTextureSize = maxTextureSize;
    }

    public int getMaxBytesCount() {
        return this.mMaxBytesCount;
    }

    public void setMaxBytesCount(int mMaxBytesCount) {
        this.mMaxBytesCount = mMaxBytesCount;
    }

    public int getMaxPoolSize() {
        return this.mMaxPoolSize;
    }

    public void setMaxPoolSize(int mMaxPoolSize) {
        this.mMaxPoolSize = mMaxPoolSize;
    }

    public float[] getLinkColor() {
        return this.linkColor;
    }

    /**
     * setLimitations runs before anything else. Remote debugging is switched on only when the
     * application is built debuggable. The services are created after the flags and preferences
     * are set, and the lifecycle handler is registered last.
     */
    public void onCreate() {
        super.onCreate();
        this.setLimitations();
        this.mObjectMonitor = ObjectMonitorFactory.create(this);
        this.setExperimentalFeature(1);
        XWalkPreferences.setValue("remote-debugging", (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        XWalkPreferences.setValue("animatable-xwalk-view", true);
        this.mEpubPackageManager = EpubPackageManager.newInstance(this);
        this.mResourceProvider = NanoResourceProvider.newInstance(this);
        this.mMediaPlayerManager = RdkMediaPlayerManager.newInstance(this);
        this.mImageCache = RdkImageCache.newInstance();
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleHandler());
    }

    @NonNull
    public ObjectMonitor getObjectMonitor() {
        return this.mObjectMonitor;
    }

    public IEpubPackageManager getEpubPackageManager() {
        return this.mEpubPackageManager;
    }

    public IResourceProvider getResourceProvider() {
        return this.mResourceProvider;
    }

    public String updateStatusString(String statusString, String suffix, int paragraphIndex) {
        // Returns null while there is no media player manager, as is the case before onCreate.
        return this.mMediaPlayerManager != null ? this.mMediaPlayerManager.updateStatusString(statusString, suffix, paragraphIndex) : null;
    }

    public boolean useNewMediaPlayer() {
        return false;
    }

    public void setLimitations() {
        // One third of the maximum heap becomes the bitmap pool's size limit; for a 512 MiB heap
        // that is 536870912 / 3 = 178956970 bytes.
        long maxPoolSize = Runtime.getRuntime().maxMemory() / 3L;
        this.mMaxBytesCount = BitmapPool.getInstance().MAX_BYTES_COUNT;
        BitmapPool.getInstance().setMaxPoolSize(maxPoolSize);
        SysUtils sysUtils = new SysUtils();
        // Values are written as decimal strings, and the cache path is this application's cache
        // directory.
        sysUtils.setEnvVar("SSKWVE_DISABLE_FLING_SCROLL", String.valueOf(1));
        sysUtils.setEnvVar("SSKWVE_DISCARDABLE_MEMORY_LIMIT", String.valueOf(134217728L));
        sysUtils.setEnvVar("SSKWVE_MAX_DECODED_IMAGE_BYTES", String.valueOf(8294400L));
        sysUtils.setEnvVar("SSKWVE_APPLICATION_CACHE_PATH", this.getCacheDir().getAbsolutePath());
    }

    /**
     * Static so that doesReaderActivityExist can read it without an application instance.
     */
    private static int readerKitActivityCount = 0;

    /**
     * Only activities implementing IReaderActivity change the count, so other screens are ignored.
     */
    public class ActivityLifecycleHandler implements ActivityLifecycleCallbacks {
        private ActivityLifecycleHandler() {
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof IReaderActivity) {
                ++ReaderApplication.readerKitActivityCount;
            }

        }

        public void onActivityDestroyed(Activity activity) {
            // The decrement is clamped so a destroy with no matching counted create cannot leave
            // the count below zero.
            if (activity instanceof IReaderActivity && --ReaderApplication.readerKitActivityCount < 0) {
                ReaderApplication.readerKitActivityCount = 0;
            }

        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * True while at least one reader activity has been created and not yet destroyed.
     */
    public static boolean doesReaderActivityExist() {
        return readerKitActivityCount > 0;
    }
}
