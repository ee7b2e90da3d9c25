/*
 * Declares the contract for a player bound to one EPUB audio element. set attaches a package and
 * audio element with a looping flag, then start, pause, seekTo and stop drive playback while
 * getters report position, duration and state. Listeners registered through setCallback receive
 * lifecycle events via ICallback, and several control methods return an int status tagged @Result.
 */
package com.draratro.drbd.epubreader2.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.opf.IAudioElement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IRdkMediaPlayer {
    interface ICallback {
        void onCompletion(IRdkMediaPlayer player);
        void onInitialized(IRdkMediaPlayer player);
        void onPause(IRdkMediaPlayer player);
        void onPrepared(IRdkMediaPlayer player);
        void onProgress(IRdkMediaPlayer player);
        void onReleased(IRdkMediaPlayer player);
        void onSeekComplete(IRdkMediaPlayer player);
        void onStart(IRdkMediaPlayer player);
    }
    /**
     * Source-retained marker for int returns holding one of the three status codes below; it is
     * dropped at compile time and checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result{}
    int kSuccess = 0;
    int kError = 1;
    int kNotSupported = 2;
    void cleanup();
    @Nullable
    String getAudioElementCfi();
    /**
     * Position and duration share the millisecond unit of seekTo; the controller view divides
     * their difference by 1000 to show remaining seconds.
     */
    int getCurrentPosition();
    int getDuration();
    @Nullable
    String getHref();
    @Nullable
    String getId();
    int getQueueId();
    float getSpeedRate();
    boolean hasControls();
    boolean isControllable();
    boolean isLooping();
    boolean isPaused();
    boolean isPlaying();
    boolean isPrepared();
    @Result int pause();
    @Result int pause_at_completed();
    @Result int removeCallback(@Nullable ICallback callback);
    void rewindAndStart();
    void seekTo(int msec);
    @Result int set(@NonNull IEpubPackage epubPackage, @NonNull IAudioElement audioElement, boolean looping);
    @Result int setCallback(@Nullable ICallback callback);
    void setSpeedRate(float speed);
    void showPlayerView(boolean show);
    void start();
    @Result int stop();
}
