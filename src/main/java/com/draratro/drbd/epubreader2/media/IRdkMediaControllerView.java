package com.draratro.drbd.epubreader2.media;

/**
 * The controller shown over an audio area (play/pause, seek bar). It follows the player it is
 * given through the player's callbacks.
 */
public interface IRdkMediaControllerView extends IRdkMediaPlayer.ICallback {
    /** Attaches the view to a player (null detaches it). */
    void setMediaPlayer(IRdkMediaPlayer mediaPlayer);
}
