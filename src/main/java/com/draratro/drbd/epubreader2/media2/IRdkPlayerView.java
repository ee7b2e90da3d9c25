/*
 * Lets a view be given an IRdkMediaPlayer, or null, and have its visibility read and set.
 */
package com.draratro.drbd.epubreader2.media2;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;

public interface IRdkPlayerView {

    void setRdkMediaPlayer(@Nullable IRdkMediaPlayer mediaPlayer);

    int getVisibility();

    void setVisibility(int visibility);
}
