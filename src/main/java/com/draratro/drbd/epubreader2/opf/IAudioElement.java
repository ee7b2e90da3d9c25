/*
 * Audio or video area of a page with playback flags, CFI, id, queue id and optional image media.
 */
package com.draratro.drbd.epubreader2.opf;

import androidx.annotation.Nullable;

public interface IAudioElement extends IAreaElement {
    /**
     * Start position stored when a pos value cannot be parsed as a number.
     */
    int kNotValidPosition = -1;

    String getAudioElementCfi();

    String getId();
    @Nullable IMedia getImageMedia();
    int getInitialPosition();
    int getLoopCount();
    int getQueueId();

    /**
     * Setter overloaded on the same name as the hasControls() getter.
     */
    void hasControls(boolean _hasControls);
    boolean hasControls();
    boolean isAutoStart();
    boolean isControllable();
    boolean isToggleable();
    boolean isVideo();

    void setAudioElementCfi(String _cfi);
    void setAutoStart(boolean _autoStart);
    void setControllable(boolean _controllable);
    void setId(String _id);
    void setImageMedia(@Nullable IMedia _coverImageMedia);
    void setInitialPosition(int _initialPosition);
    void setLoopCount(int _loopCount);
    void setQueueId(int _queueId);
    void setToggleable(boolean _av);
}
