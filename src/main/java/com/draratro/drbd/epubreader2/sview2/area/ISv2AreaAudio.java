package com.draratro.drbd.epubreader2.sview2.area;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.opf.IAudioElement;

/**
 * Marks an area whose tap requests playback of its audio element.
 */
public interface ISv2AreaAudio extends ISv2Area {
    /**
     * getter of the audio element this area representing
     * @return the audio element of this area
     */
    @NonNull
    IAudioElement getAudioElement();
}
