package com.draratro.drbd.epubreader2;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import monitor.ObjectMonitor;

import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.media2.INotificationHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Application customization should be implemented in this interface.
 */
public interface IReaderApplication {
    /** Returns resource provider for the reader */
    IResourceProvider getResourceProvider();

    /** Returns media player manager for the reader */
    IRdkMediaPlayerManager getMediaPlayerManager();

    /** Creates a media player object */
    IRdkMediaPlayer createMediaPlayer(IRdkMediaPlayerManager mgr, IRdkMediaPlayer.ICallback callback,
                boolean isTtsEnabled);

    /** Returns content path */
    String getContentPath();

    /** Sets up package provider instance */
    IEpubPackage setupPackageProvider(String contentPath);

    /** Returns EpubPackageManager for this reader */
    IEpubPackageManager getEpubPackageManager();

    /** Returns Drawable object used in magnifier */
    @Deprecated
    Drawable getMagnifierOverlay();

    /** Returns Drawable object used in magnifier */
    Drawable getMagnifierOverlay(int dpiScale);

    /** Returns a maximum number of bytes */
    int getMaxBytesCount();

    /** Returns Class object of SoundService service */
    Class getSoundServiceClass();

    /** Returns a PendingIntent to call back activity when the notification area is closed by the user */
    PendingIntent getCloseSoundServicePendingIntent();

    /** Returns user's swipe distance for volume change event */
    float getDistanceForVolumeKey();

    /**
     * Delay before evaluating some JavaScript as an application specific constant.
     */
    int getCaptureDelay();

    /**
     * Delay before evaluating some JavaScript as an application specific constant. Called by jumpTo
     */
    int getCaptureDelayForJump();

    /** Returns a delay to process an injected message */
    long getDelayForProcessingMessage();

    /**
     * Max scroll distance to block tap event on overlay data
     * @return Allowed maximum scroll length to accept as a valid tap gesture
     */
    float getMaxScrollDistance();

    /** Velocity adjust factor for flip-over animation to move adjacent pages */
    float getVelocityAdjust();

    /** Length of over-scroll distance */
    float getOverScrollLength();

    /** Minimum duration to accept NewPage event */
    long getMinDuration();

    /** Maximum wait duration to accept NewPage event */
    long getMaxDuration();

    /** Each page duration */
    long getDurationPerPage();

    /** True to ignore double tap in reader */
    boolean ignoreDoubleTap();

    /** True to ignore double tap in page-turn area in reader */
    boolean ignoreDoubleTapInPageTurnArea();

    /** System tap area for device specific behaviors in JavaScript */
    @NonNull
    RectF getSystemTapArea();

    /** This devices's max texture size */
    int getMaxTextureSize();

    /** link color RGB mapping */
    float[] getLinkColor();

    /** True to ignore focus related event in quick-zooming */
    boolean ignoreFocusInQuickZooming();

    /** Gets the image cache */
    IRdkImageCache getImageCache();

    /** True to force odd width to even */
    boolean forceOddWidthToEven();

    /** True if background playback is enabled */
    boolean enableBackgroundPlayback();
    /** Enables or disables background playback */
    void enableBackgroundPlayback(boolean enable);

    /** Returns notification helper object */
    @Nullable
    INotificationHelper getNotificationHelper(@Nullable String baseUrl);

    /** Returns magnify setting */
    @NonNull
    IMagnifySetting getMagnifySetting();

    /** Returns max pool size */
    int getMaxPoolSize();

    /** Returns object monitor */
    @NonNull
    ObjectMonitor getObjectMonitor();

    /*
     * Experimental features
     */
    void setExperimentalFeature(int initialState);
    /**
     * featureValue takes an ExpFeatures value, either kFeatureNone (0) or kFeature1 (1).
     */
    boolean useExperimentalFeature(int featureValue);

    /**
     * Loading setting for the publication
     *
     * @param contentId publication id (content path)
     * @return Returns setting object for IEpubReader2, or null
     */
    IEpubSetting loadSetting(@NonNull String contentId);

    /**
     * Save setting for the publication
     *
     * @param setting setting object to save
     */
    void saveSetting(@Nullable IEpubSetting setting);

    /**
     * Loading bookmarks/highlights for the publication
     *
     * @param contentId publication id (content path)
     * @return Returns markup store, or null
     */
    IEpubMarkupStore loadMarkups(@NonNull String contentId);

    /**
     * Delegate to IEpubReader2.getLastReadingPosition
     * @param contentId publication id (content path)
     * @param callback lambda callback function
     */
    void getLastReadingPosition(@NonNull String contentId,
                                @Nullable ILastReadingPositionCallback callback);
    /**
     * The callback passed to getLastReadingPosition may be null. Each of the three results it
     * receives may also be null on its own, so check each field separately.
     */
    interface ILastReadingPositionCallback {
        void onResult(@Nullable Bitmap thumbnail,
                      @Nullable String locator,
                      @Nullable String cfi);
    }

    /**
     * Save markup information for the publication
     *
     * @param markupStore bookmark/highlight object
     */
    void saveMarkups(@Nullable IEpubMarkupStore markupStore);

    /**
     * Delegate to IEpubReader2.saveMediaStatus
     *
     * @param contentId publication id (content path)
     * @param mediaInfo JSON serialized MediaInfo object
     */
    void saveMediaStatus(@NonNull String contentId, @Nullable String mediaInfo);

    /**
     * Save current reading position information for the publication
     *
     * @param contentId publication id (content path)
     * @param thumbnail thumbnail bitmap
     * @param cfi reading position
     * @param percentage reading progress in percent
     * @param mediaStatus JSON serialized media player status, or null
     */
    void saveLastReadingPosition(@NonNull String contentId,
                                 @Nullable Bitmap thumbnail,
                                 String cfi,
                                 int percentage,
                                 @Nullable String mediaStatus);

    /**
     * Save current reading position information for the publication
     *
     * @param contentId publication id (content path)
     * @param thumbnail thumbnail bitmap
     * @param cfi reading position
     * @param mediaStatus JSON serialized media player status, or null
     */
    @Deprecated
    void saveLastReadingPosition(@NonNull String contentId,
                                 @Nullable Bitmap thumbnail,
                                 String cfi,
                                 @Nullable String mediaStatus);

    /**
     * Save current reading position information for the publication (what the readers call when a
     * page is left)
     *
     * @param contentId publication id (content path)
     * @param thumbnail thumbnail bitmap
     * @param cfi reading position
     * @param percentage reading progress in percent
     * @param currentPage reading page number
     * @param totalPage total page number
     * @param mediaStatus JSON serialized media player status, or null
     */
    void saveLastReadingPosition(@NonNull String contentId,
                                 @Nullable Bitmap thumbnail,
                                 String cfi,
                                 int percentage,
                                 int currentPage,
                                 int totalPage,
                                 @Nullable String mediaStatus);

    /**
     * Delegate to IEpubReader2.saveLastPlaybackPosition
     *
     * @param contentId publication id (content path)
     * @param status JSON serialized status string
     */
    @Deprecated
    void saveLastPlaybackPosition(@NonNull String contentId, @NonNull String status, int pageNo);

    /**
     * Update status JSON string for reading position
     *
     * @param json Current status JSON structure
     * @param id current media element if any, otherwise empty string
     * @param offset current playback position
     * @return updated status string
     */
    String updateStatusString(String json, String id, int offset);

    /** Flags for experimental features */
    @IntDef(
            {
                    // Experimental feature flags go through setExperimentalFeature and
                    // useExperimentalFeature. A new flag needs a constant below and an entry in
                    // this list, or lint will reject it.
                    kFeatureNone,
                    kFeature1
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    @interface ExpFeatures {}
    /**
     * The 0 value stands for no experimental feature.
     */
    int kFeatureNone = 0;
    int kFeature1 = 1;

    /**
     * Set to -1, which differs from both ExpFeatures values (0 and 1), so an uninitialized state
     * cannot be mistaken for kFeatureNone.
     */
    static final int NOT_YET_INITIALIZED = -1;
}
