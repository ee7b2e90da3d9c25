/*
 * A base class that lets a player listener override only the IRdkMediaPlayer events it cares
 * about, while each event it leaves alone ignores the player argument.
 */
package com.draratro.drbd.epubreader2.media;

/**
 * IRdkMediaPlayer.ICallback that does nothing on each event, for callbacks that need only some.
 */
public class SimpleMediaPlayerCallback implements IRdkMediaPlayer.ICallback {
    @Override
    public void onCompletion(IRdkMediaPlayer player) {
    }

    @Override
    public void onInitialized(IRdkMediaPlayer player) {
    }

    @Override
    public void onPause(IRdkMediaPlayer player) {
    }

    @Override
    public void onPrepared(IRdkMediaPlayer player) {
    }

    @Override
    public void onProgress(IRdkMediaPlayer player) {
    }

    @Override
    public void onReleased(IRdkMediaPlayer player) {
    }

    @Override
    public void onSeekComplete(IRdkMediaPlayer player) {
    }

    @Override
    public void onStart(IRdkMediaPlayer player) {
    }
}
