/*
 * A media browser item that also carries the IAudioElement it was built from, so holders of the
 * item can return to that audio element through getAudioElement.
 */
package com.draratro.drbd.epubreader2.media2;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.opf.IAudioElement;

/*
 * @brief Specification of sound(player) data.
 *
 */
public class SoundSpec extends MediaBrowserCompat.MediaItem implements ISoundSpec {
    private IAudioElement mAudioElement;

    public SoundSpec(@NonNull MediaDescriptionCompat description, int flags,
                     IAudioElement audioElement) {
        super(description, flags);

        mAudioElement = audioElement;
    }

    @Override
    public IAudioElement getAudioElement() {
        return mAudioElement;
    }

}
