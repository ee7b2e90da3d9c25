package com.draratro.drbd.epubreader2.media2;

import com.draratro.drbd.epubreader2.opf.IAudioElement;

/**
 * Placeholder of an audio element. It has a link to its IAudioElement.
 */
interface ISoundSpec {

    IAudioElement getAudioElement();

    /**
     * Key under which a CFI string is stored.
     */
    final String kCfi = "CFI";
}
