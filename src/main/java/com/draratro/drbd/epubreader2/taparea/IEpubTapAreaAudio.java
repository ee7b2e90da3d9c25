package com.draratro.drbd.epubreader2.taparea;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.media.RdkMediaControllerView;
import com.draratro.drbd.epubreader2.opf.IAudioElement;

/**
 * Audio (or video) region. Its audioControlInfo gives the playback options of IAudioElement, so
 * the area is also the audio element that a media player is made from; a controller view is shown
 * on it when it has controls.
 */
public interface IEpubTapAreaAudio extends IEpubTapArea, IAudioElement {
    /** Snapshot of the controller view, null when there is none (any more). */
    @Nullable
    Bitmap getControlBitmap();

    void setAudioControllerView(RdkMediaControllerView audioController);

    /** True for any loop count other than 1. */
    boolean isLoop();
}
