/*
 * Declares a registry that creates, looks up and removes IRdkMediaPlayer instances for an EPUB
 * package and holds settings shared across them: default fade length and speed rate, volume with
 * optional fade, the player view and the last controlled player. Playback status round-trips
 * through JSON, with saveStatus producing it, applyStatus restoring it into one player and
 * getStatus extracting an IStatus for an audio element.
 */
package com.draratro.drbd.epubreader2.media;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.media2.IRdkPlayerView;
import com.draratro.drbd.epubreader2.opf.IAudioElement;

import org.json.JSONObject;

public interface IRdkMediaPlayerManager {
    /**
     * Lets callers run one action per managed player through foreach, receiving the manager
     * alongside each player.
     */
    interface ILambda {
        void execute(IRdkMediaPlayerManager manager, IRdkMediaPlayer mediaPlayer);
    }
    interface IStatus {
        long startPos();
        boolean isResume();
        boolean isLastPlaying();
    }
    boolean applyStatus(@NonNull JSONObject status, @NonNull IRdkMediaPlayer mediaPlayer);
    void clear();
    @Nullable
    IRdkMediaPlayer create(Context context, IEpubPackage epubPackage, IAudioElement audioElement);
    void foreach(@Nullable ILambda lambda);
    @Nullable
    IRdkMediaPlayer get(String src);
    int getDefaultFadeLength();
    float getDefaultSpeedRate();
    @NonNull Object getJavascriptInterfaceObject();
    @Nullable
    IRdkMediaPlayer getLastControlledPlayer();
    int getMaxVolume();
    @Nullable
    IRdkPlayerView getPlayerView();
    /**
     * Both arguments may be null, and the result is null when no status can be derived.
     */
    @Nullable IStatus getStatus(@Nullable JSONObject status, @Nullable IAudioElement audioElement);
    int getVolume();
    void remove(IRdkMediaPlayer mediaPlayer);
    @NonNull JSONObject saveStatus();
    void setDefaultFadeLength(int newValue);
    void setDefaultSpeedRate(float newValue);
    void setLastControlledPlayer(IRdkMediaPlayer mediaPlayer);
    void setPlayerView(@Nullable IRdkPlayerView newValue);
    /**
     * doFade selects whether the change is applied gradually, presumably over the default fade
     * length.
     */
    void setVolume(int newValue, boolean doFade);
    @Nullable
    String updateStatusString(@Nullable String spineItemID, @Nullable String resourceId, int pos);
}
