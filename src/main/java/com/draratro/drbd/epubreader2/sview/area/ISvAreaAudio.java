package com.draratro.drbd.epubreader2.sview.area;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.opf.IAudioElement;

/**
 * Area whose tap plays its audio element.
 */
public interface ISvAreaAudio extends ISvArea {
    @NonNull
    IAudioElement getAudioElement();
}
