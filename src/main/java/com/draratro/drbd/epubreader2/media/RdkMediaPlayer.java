/*
 * Plays one EPUB audio element through an Android MediaPlayer and reports its lifecycle to
 * listeners. set() copies the element's settings, turns its href into a playable path, releases
 * any previous player and builds a new one with prepared and completion listeners. start() and
 * restart() either start at once or, before preparation, mark a pending play that the prepared
 * listener resumes. Each event goes first to the system callback, then to every registered
 * callback in turn. A main-looper handler posts progress each second while playing, and stop() can
 * fade the volume out before releasing.
 */
package com.draratro.drbd.epubreader2.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.opf.IAudioElement;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import logging.Logger;

/**
 * MediaPlayer for RDK
 *
 * <p>This class is a very basic MediaPlayer implementation for RDK (android.media.MediaPlayer)</p>
 */
public class RdkMediaPlayer implements IRdkMediaPlayer {
    /**
     * Set true only by the prepared listener and cleared by set() and cleanup(); gates the real
     * start path and getCurrentPosition().
     */
    private boolean bPrepared = false;
    /**
     * Duration in ms taken from the prepared player; while it is 0, updateProgress() ends the
     * progress chain.
     */
    private int mDurationTime;
    /**
     * Set when start is asked for before preparation has finished; the prepared listener clears it
     * and calls start() again.
     */
    private boolean bPendingPlay = false;
    /**
     * Set while a prepareAsync() begun in set() is running, so restart() does not start a second
     * preparation.
     */
    private boolean bUnderPreparation = false;
    private Context mContext;
    private @Nullable MediaPlayer mMediaPlayer;
    /**
     * Weakly consistent queue, so a callback can add or remove listeners while they are being
     * notified; the same callback added twice is notified twice.
     */
    private ConcurrentLinkedQueue<ICallback> mCallbacks;
    /**
     * Notified before the queued callbacks, and not dropped by the clear in callOnReleased().
     */
    private ICallback mSysCallback;
    private @Nullable String mPath;
    /**
     * Bound to the main looper; runs the progress updater.
     */
    private Handler mHandler;
    private IRdkMediaPlayerManager mMediaPlayerManager;

    private @Nullable String mID;
    private @Nullable String mHref;
    private int mQueueId;
    private @Nullable String mAudioElementCfi;
    private boolean mbHasControls;
    /**
     * 0 means loop without limit; any other value is the total number of plays.
     */
    private int mLoopCount;
    /**
     * Counts completions since the last start(); loop restarts keep it.
     */
    private int mPlayedCount;
    private float mSpeedRate;
    private boolean mbControllable;
    /**
     * Position to seek to on the next real start; -1 means none.
     */
    private int mRequestedPos;

    public interface ILambda {
        void done ();
    }

    /**
     * Reposts itself every 1000 ms for as long as updateProgress() returns true.
     */
    private Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (updateProgress()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * When true, the completion listener does not restart playback; restart() clears it.
     */
    private boolean bPauseAtCompleted = false;

    /**
     * Constructor
     *
     * @param context context
     */
    private RdkMediaPlayer(@NonNull Context context, @Nullable ICallback callback, @NonNull IRdkMediaPlayerManager mediaPlayerManager) {
        mContext = context;
        mSysCallback = callback;
        mCallbacks = new ConcurrentLinkedQueue<>();
        // Progress callbacks therefore run on the main thread.
        mHandler = new Handler(context.getMainLooper());
        mMediaPlayerManager = mediaPlayerManager;
        mRequestedPos = -1;
    }

    /**
     * Fade out the volume step by step
     *
     * @param duration Fade time in ms
     * @param callback Action after the fade completed
     */
    private void fadeOut(final long duration, @Nullable final ILambda callback) {
        final Handler fadeHandler;
        // Captured so that ticks stop changing the volume once set() or cleanup() has replaced the
        // player; the ticks still run until the callback fires.
        final MediaPlayer player = mMediaPlayer;

        fadeHandler = new Handler(mContext.getMainLooper());
        fadeHandler.postDelayed(new Runnable() {
            private long current = 0;

            @Override
            public void run() {
                // Ticks are 100 ms apart starting at 100, so with duration 1000 the callback fires
                // on the eleventh tick, about 1100 ms after the call.
                current += 100;
                if (current > duration) {
                    if (callback != null) {
                        callback.done();
                    }
                } else {
                    // Natural-log curve clamped to 0..1: with duration 1000, at 100 ms ln(3.5)*0.3
                    // ≈ 0.376 gives v ≈ 0.624, and at 1000 ms ln(26)*0.3 ≈ 0.977 gives v ≈ 0.023.
                    float v = Float.max(Float.min(1 - (float) Math.log((float) current / (float) duration * 25 + 1) * 0.3f, 1), 0);
                    Logger.debug("current:%d v:%.5f", current, v);
                    if ((player != null) && (mMediaPlayer == player)) {
                        player.setVolume(v, v);
                    }
                    fadeHandler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    private void callOnCompletion (IRdkMediaPlayer mediaPlayer) {
        for (ICallback callback : mCallbacks) {
            callback.onCompletion(mediaPlayer);
        }
    }

    private void callOnInitialized (IRdkMediaPlayer mediaPlayer) {
        for (ICallback callback : mCallbacks) {
            callback.onInitialized(mediaPlayer);
        }
    }

    private void callOnPause (IRdkMediaPlayer mediaPlayer) {
        Logger.debug("Pause %s", mediaPlayer.toString());
        for (ICallback callback : mCallbacks) {
            callback.onPause(mediaPlayer);
        }
    }

    private void callOnPrepared (IRdkMediaPlayer mediaPlayer) {
        for (ICallback callback : mCallbacks) {
            callback.onPrepared(mediaPlayer);
        }
    }

    private void callOnProgress (IRdkMediaPlayer mediaPlayer) {
        for (ICallback callback : mCallbacks) {
            callback.onProgress(mediaPlayer);
        }
    }

    /**
     * After notifying, the queue is emptied, so listeners must register again after a release.
     */
    private void callOnReleased (IRdkMediaPlayer mediaPlayer) {
        Logger.debug("Released %s", mediaPlayer.toString());
        for (ICallback callback : mCallbacks) {
            callback.onReleased(mediaPlayer);
        }
        mCallbacks.clear();
    }

    private void callOnSeekComplete (IRdkMediaPlayer mediaPlayer) {
        for (ICallback callback : mCallbacks) {
            callback.onSeekComplete(mediaPlayer);
        }
    }

    private void callOnStart (IRdkMediaPlayer mediaPlayer) {
        Logger.debug("Started %s", mediaPlayer.toString());
        for (ICallback callback : mCallbacks) {
            callback.onStart(mediaPlayer);
        }
    }

    /**
     * The constructor is private, so instances are made only through this factory.
     */
    public static RdkMediaPlayer newInstance (@NonNull Context context, @Nullable ICallback callback, @NonNull IRdkMediaPlayerManager mediaPlayerManager) {
        return new RdkMediaPlayer(context, callback, mediaPlayerManager);
    }

    /**
     * Check the player has the pre-defined controls
     * @return true if the player have controls
     */
    @Override
    public boolean hasControls () {
        return mbHasControls;
    }

    /**
     * Check the player is controllable. If not, ignore the user events.
     * @return true if controllable
     */
    @Override
    public boolean isControllable () {
        return mbControllable;
    }

    /**
     * Update the progress
     * @return true if the player is playing
     */
    private boolean updateProgress () {
        // The position is read before the duration check; the chain ends with no player or an
        // unknown duration, or once the position reaches the duration.
        if (mMediaPlayer == null) return false;
        int current = mMediaPlayer.getCurrentPosition();
        if (mDurationTime == 0) {
            return false;
        }
        if (mSysCallback != null) {
            mSysCallback.onProgress(this);
        }
        callOnProgress(this);
        return current < mDurationTime;
    }

    /**
     * Restart the audio play from the beginning
     * @param resetLoopCount if true, reset the loop count
     */
    private void restart (boolean resetLoopCount) {
        // Called with true by start() to reset the play count and with false by the completion
        // listener so finite loops keep counting.
        bPauseAtCompleted = false;
        // When already playing or waiting for preparation, or with no player at all, listeners get
        // onStart again and nothing else changes.
        if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying() || bPendingPlay)) {
            Logger.debug("playing..");
            if (mSysCallback != null) {
                mSysCallback.onStart(this);
            }
            callOnStart(this);
            return;
        } else if (mMediaPlayer == null) {
            if (mSysCallback != null) {
                mSysCallback.onStart(this);
            }
            callOnStart(this);
            return;
        }

        Logger.debug("start %s",  this.toString());

        // The prepared listener calls start() again, which comes back here with bPrepared true and
        // takes the branch below.
        if (!bPrepared) {
            bPendingPlay = true;
            if (!bUnderPreparation) {
                mMediaPlayer.prepareAsync();
            }
        }
        if (bPrepared) {
            if (resetLoopCount) {
                mPlayedCount = 0;
            }
            // Applies a position stored by seekTo() or the element's initial position before
            // playback begins.
            if (mRequestedPos >= 0) {
                mMediaPlayer.seekTo(mRequestedPos);
                mRequestedPos = -1;
            }
            // Must come before scheduling, because scheduleProgressUpdater() posts only when the
            // player already reports that it is playing.
            setPlaybackParams();
            scheduleProgressUpdater();
            if (mSysCallback != null) {
                mSysCallback.onStart(this);
            }
            callOnStart(this);
        }
    }

    /**
     * Schedule  Updater. This method cancel any scheduled progress updater
     */
    private void scheduleProgressUpdater () {
        // Removing first keeps at most one updater chain per player.
        mHandler.removeCallbacks(mProgressUpdater);
        if ((mMediaPlayer != null) && mMediaPlayer.isPlaying()) {
            mHandler.post(mProgressUpdater);
        }
    }


    /**
     * Apply the playback speed and start the player.
     */
    private void setPlaybackParams() {
        // Blocks the calling thread for 200 ms here and 200 ms again on API 23 and later.
        SystemClock.sleep(200);

        if (mMediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams params = mMediaPlayer.getPlaybackParams();
                // Speed falls back to 1.0 for elements that are not controllable.
                params.setSpeed(isControllable() ? mSpeedRate : 1.0f);
                mMediaPlayer.setPlaybackParams(params);
                SystemClock.sleep(200);
                mMediaPlayer.start();
            } else {
                // Before API 23 speed cannot be set; a rate of 0 pauses, any other rate plays at
                // normal speed.
                if (mSpeedRate == 0.0f) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.start();
                }
            }
        }
    }

    @Override
    public void cleanup () {
        // The attempt number only tags the log lines of this call.
        int attempt = mCleanupAttempts;
        mCleanupAttempts += 1;
        Logger.debug("cleanup try %d", attempt);

        synchronized (this) {
            Logger.debug("cleanup exec %d", attempt);
            if (mMediaPlayer != null) {
                // Pause and stop run only while playing; reset and release run for any existing
                // player.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                // Nulling the player ends a running progress chain on its next tick; listeners are
                // not notified here.
                mMediaPlayer = null;
                bPrepared = false;
                bPendingPlay = false;
                bUnderPreparation = false;
            }
        }
        Logger.debug("cleanup done %d", attempt);
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 until the player is prepared.
        if ((mMediaPlayer != null) && bPrepared) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isLooping () {
        return (mMediaPlayer != null) && mMediaPlayer.isLooping();
    }

    @Override
    public boolean isPaused() {
        // True for any existing player that is not playing, including one not yet prepared.
        return (mMediaPlayer != null) && !mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isPlaying() {
        return (mMediaPlayer != null) && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return bPrepared;
    }

    @Override
    public int pause() {
        // Listeners get onPause even if nothing was playing; the progress updater is not removed
        // and keeps ticking while the position is below the duration.
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            if (mSysCallback != null) {
                mSysCallback.onPause(this);
            }
            callOnPause(this);
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int pause_at_completed() {
        // While playing, the pause is deferred to the end of the current play by stopping the
        // loop; otherwise it pauses at once.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                bPauseAtCompleted = true;
            } else {
                pause();
            }
            return 0;
        }
        return 1;
    }


    @Override
    public int removeCallback(@Nullable ICallback callback) {
        if (callback != null) {
            mCallbacks.remove(callback);
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void rewindAndStart() {
        // When prepared, the paused seekTo(0) only stores the position, and the last start()
        // applies it; when not prepared, the stored 0 is applied once the prepared listener starts
        // playback.
        if (isPrepared()) {
            start();
            pause();
            seekTo(0);
            start();
        } else {
            seekTo(0);
            start();
        }
    }

    @Override
    public void seekTo(int msec) {
        // Seek now while playing, otherwise keep the position for the next start.
        if (isPlaying()) {
            // A seek while playing calls setPlaybackParams() again, which reapplies the speed and
            // start with both sleeps.
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(msec);
                setPlaybackParams();
            }
        } else {
            mRequestedPos = msec;
        }
    }

    @Override
    public void setSpeedRate(float speedRate) {
        // On API 23 and later a playing player is paused and started again so restart() applies
        // the new rate; this also notifies onPause and onStart and resets the play count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSpeedRate = speedRate;
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    pause();
                    start();
                }
            }
        } else {
            mSpeedRate = 1.0f;
        }
    }

    @Override
    public void showPlayerView (boolean fShow) {

    }

    @Override
    public int set(@NonNull IEpubPackage iep, @NonNull IAudioElement audioElement, boolean deferPrepare) {

        // Every element setting is copied before the href is checked, so they change even when
        // set() returns 1.
        String id = audioElement.getId();
        mHref = audioElement.getHref();
        mbHasControls = audioElement.hasControls();
        mLoopCount = audioElement.getLoopCount();
        mbControllable = audioElement.isControllable();
        mQueueId = audioElement.getQueueId();
        mAudioElementCfi = audioElement.getAudioElementCfi();
        // The speed goes back to the manager's default on each set().
        mSpeedRate = mMediaPlayerManager.getDefaultSpeedRate();
        mRequestedPos = audioElement.getInitialPosition();

        bPrepared = false;

        mID = id;

        // An empty href returns 1 and leaves any current player as it is.
        if (!TextUtils.isEmpty(mHref)) {
            String path;

            // An href with a URI scheme is used as it is; a relative one becomes prefix + virtual
            // path + "/" + package path, and is null if the package cannot convert it or the
            // application is not an IReaderApplication.
            if (Uri.parse(mHref).getScheme() != null) {
                path = mHref;
            } else {
                path = iep.cvtPackagePath(mHref);
                if (path != null) {
                    if (mContext.getApplicationContext() instanceof IReaderApplication) {
                        IReaderApplication application = (IReaderApplication) mContext.getApplicationContext();
                        String prefix = application.getResourceProvider().getLocalHostPrefix();
                        path = prefix + iep.getVirtualPath() + "/" + path;
                    }
                    else {
                        path = null;
                    }
                } else {
                    path = null;
                }
            }

            mPath = path;

            // The previous player is released even when the new path turned out to be null.
            cleanup();

            if (mPath != null) {
                mMediaPlayer = new MediaPlayer();
                if (mContext.getApplicationContext() instanceof IReaderApplication) {
                    IReaderApplication application = (IReaderApplication) mContext.getApplicationContext();
                    // Registers the new player with the application's object monitor.
                    application.getObjectMonitor().register(mMediaPlayer);
                }

                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The duration is known only once preparation is done; getDuration() keeps
                        // the previous element's value until then.
                        mDurationTime = mp.getDuration();
                        bUnderPreparation = false;
                        bPrepared = true;
                        if (mSysCallback != null) {
                            mSysCallback.onPrepared(RdkMediaPlayer.this);
                        }
                        callOnPrepared(RdkMediaPlayer.this);
                        if (bPendingPlay) {
                            bPendingPlay = false;
                            start();
                        }
                    }
                });

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mSysCallback != null) {
                            mSysCallback.onCompletion(RdkMediaPlayer.this);
                        }
                        callOnCompletion(RdkMediaPlayer.this);
                        // With mLoopCount 3, the first two completions restart, and the third sets
                        // bPauseAtCompleted so playback is not restarted.
                        mPlayedCount += 1;
                        Logger.debug("%s: LoopCount:%d PlayedCount:%d", mPath, mLoopCount, mPlayedCount);
                        if (mLoopCount != 0) {
                            // Finite count loop
                            if (mPlayedCount >= mLoopCount) {
                                bPauseAtCompleted = true;
                            }
                        }
                        if (bPauseAtCompleted) {
                            if (isPlaying()) {
                                pause();
                            }
                        } else {
                            restart(false);
                        }
                    }
                });

                mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Returning false leaves every info event unhandled.
                        return false;
                    }
                });

                try {
                    // From API 24 the package supplies a media data source; older versions pass
                    // the path string to the player.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // For Android 7.0 and later
                        Logger.debug("use RdkMediaDataSource");
                        mMediaPlayer.setDataSource(iep.getMediaDataSource(mPath));
                    } else {
                        // For Android 6.x and earlier
                        Logger.debug("use Httpd");
                        mMediaPlayer.setDataSource(mPath);
                    }

                    // With deferred preparation the first start() calls prepareAsync() through
                    // restart().
                    if (!deferPrepare) {
                        bUnderPreparation = true;
                        mMediaPlayer.prepareAsync();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return 1;
                }
            } else {
                return 1;
            }
        } else {
            return 1;
        }

        // Reached only when the player was built and given a data source.
        callOnInitialized(this);

        return 0;
    }

    @Override
    public int setCallback(@Nullable ICallback callback) {
        // Duplicates are not checked, so the same callback can be queued more than once.
        if (callback != null) {
            mCallbacks.add(callback);
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void start() {
        restart(true);
    }

    @Override
    public int stop () {
        // Returns 0 in every branch, with or without a player.
        Logger.debug("stop %s", toString());

        int fadeLength = mMediaPlayerManager.getDefaultFadeLength();
        // With a fade, the release happens after the fade, and only if the faded player is still
        // the current one.
        if (fadeLength > 0) {
            if (mMediaPlayer != null) {
                final MediaPlayer fading = mMediaPlayer;
                fadeOut(fadeLength, new ILambda() {
                    @Override
                    public void done() {
                        if ((mMediaPlayer != null) && (mMediaPlayer == fading)) {
                            cleanup();
                            if (mSysCallback != null) {
                                mSysCallback.onReleased(RdkMediaPlayer.this);
                            }
                            callOnReleased(RdkMediaPlayer.this);
                        }
                    }
                });
            }
            return 0;
        } else if (mMediaPlayer != null) {
            cleanup();
            if (mSysCallback != null) {
                mSysCallback.onReleased(this);
            }
            callOnReleased(this);
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public String toString () {
        return String.format(Locale.US, "%s: prepared:%b %s", super.toString(), bPrepared, mPath);
    }

    /**
     * Counts cleanup() calls only to number their log lines.
     */
    private int mCleanupAttempts;

    @Override
    public @Nullable String getAudioElementCfi() {
        return mAudioElementCfi;
    }

    @Override
    public int getDuration() {
        return mDurationTime;
    }

    @Override
    public @Nullable String getHref() {
        return mHref;
    }

    @Override
    public @Nullable String getId() {
        return mID;
    }

    @Override
    public int getQueueId() {
        return mQueueId;
    }

    @Override
    public float getSpeedRate() {
        // The stored rate, which differs from the applied speed when the element is not
        // controllable.
        return mSpeedRate;
    }
}
