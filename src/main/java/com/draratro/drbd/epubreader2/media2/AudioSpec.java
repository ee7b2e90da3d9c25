/*
 * Holds a copy of an audio element's playback settings together with the content path it came
 * from, so they can travel inside an Android Parcel, as SoundProxy does when it puts one into the
 * extras Bundle of a play request. An instance is built either by newInstance, which reads each
 * value from an IAudioElement once, or by the Parcel constructor through CREATOR when the
 * receiving side unpacks it. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, since a Parcel keeps no field names. After construction most values can be
 * changed through setters; the content path, rect and video flag cannot.
 */
package com.draratro.drbd.epubreader2.media2;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.IMedia;

public class AudioSpec implements IAudioSpec {

    /**
     * Takes each value from the element at this moment, so later changes made through this spec's
     * setters do not go back to the element.
     */
    private AudioSpec(String contentPath, IAudioElement audioElement) {
        this.contentPath = contentPath;
        id = audioElement.getId();
        bHasControls = audioElement.hasControls();
        bAutoStart = audioElement.isAutoStart();
        loopCount = audioElement.getLoopCount();
        bControllable = audioElement.isControllable();
        queueId = audioElement.getQueueId();
        bToggleable = audioElement.isToggleable();
        initialPosition = audioElement.getInitialPosition();
        cfi = audioElement.getAudioElementCfi();
        rect = audioElement.getRect();
        href = audioElement.getHref();
        bVideo = audioElement.isVideo();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; each boolean comes back from
     * one byte where any non-zero value means true, and the RectF is restored with RectF's own
     * class loader.
     */
    private AudioSpec(Parcel in) {
        contentPath = in.readString();
        id = in.readString();
        bHasControls = in.readByte() != 0;
        bAutoStart = in.readByte() != 0;
        loopCount = in.readInt();
        bControllable = in.readByte() != 0;
        queueId = in.readInt();
        bToggleable = in.readByte() != 0;
        initialPosition = in.readInt();
        cfi = in.readString();
        rect = (RectF) in.readParcelable(RectF.class.getClassLoader());
        href = in.readString();
        bVideo = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild an AudioSpec from a Parcel, for example when the spec is read back out
     * of a Bundle.
     */
    public static final Creator<AudioSpec> CREATOR = new Creator<AudioSpec>() {
        @Override
        public AudioSpec createFromParcel(Parcel in) {
            return new AudioSpec(in);
        }

        @Override
        public AudioSpec[] newArray(int size) {
            return new AudioSpec[size];
        }
    };

    /**
     * Only way to build a spec outside parcelling, since both constructors are private.
     */
    public static AudioSpec newInstance(String contentPath, IAudioElement audioElement) {
        return new AudioSpec(contentPath, audioElement);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAudioElementCfi() {
        return cfi;
    }

    @Override
    public String getContentPath() {
        return contentPath;
    }

    @Override
    public String getHref() {
        return href;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * No image media is kept, so this always returns null and setImageMedia discards its argument.
     */
    @Nullable
    @Override
    public IMedia getImageMedia() {
        return null;
    }

    @Override
    public int getInitialPosition() {
        return initialPosition;
    }

    @Override
    public int getLoopCount() {
        return loopCount;
    }

    @Override
    public int getQueueId() {
        return queueId;
    }

    @NonNull
    @Override
    public RectF getRect() {
        return rect;
    }

    @Override
    public boolean hasControls() {
        return bHasControls;
    }

    /**
     * Setter form of hasControls, told apart from the getter only by its boolean argument.
     */
    @Override
    public void hasControls(boolean hasControls) {
        this.bHasControls = hasControls;
    }

    @Override
    public boolean isAutoStart() {
        return bAutoStart;
    }

    @Override
    public boolean isControllable() {
        return bControllable;
    }

    @Override
    public boolean isToggleable() {
        return bToggleable;
    }

    @Override
    public boolean isVideo() {
        return bVideo;
    }

    @Override
    public void setAudioElementCfi(String cfi) {
        this.cfi = cfi;
    }

    @Override
    public void setAutoStart(boolean bAutoStart) {
        this.bAutoStart = bAutoStart;
    }

    @Override
    public void setControllable(boolean bControllable) {
        this.bControllable = bControllable;
    }

    @Override
    public void setHref(String href) {
        this.href = href;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setImageMedia(@Nullable IMedia imageMedia) {

    }

    @Override
    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }

    @Override
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    @Override
    public void setToggleable(boolean bToggleable) {
        this.bToggleable = bToggleable;
    }

    /**
     * Each boolean is written as one byte, 1 or 0. Changing the order or adding a field here needs
     * the same change in the Parcel constructor, or every later value is read from the wrong
     * place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentPath);
        dest.writeString(id);
        dest.writeByte((byte) (bHasControls ? 1 : 0));
        dest.writeByte((byte) (bAutoStart ? 1 : 0));
        dest.writeInt(loopCount);
        dest.writeByte((byte) (bControllable ? 1 : 0));
        dest.writeInt(queueId);
        dest.writeByte((byte) (bToggleable ? 1 : 0));
        dest.writeInt(initialPosition);
        dest.writeString(cfi);
        dest.writeParcelable(rect, flags);
        dest.writeString(href);
        dest.writeByte((byte) (bVideo ? 1 : 0));
    }

    private String contentPath;
    private String id;
    private String cfi;
    private boolean bHasControls;
    private boolean bAutoStart;
    private int loopCount;
    private boolean bControllable;
    private int queueId;
    private boolean bToggleable;
    private int initialPosition;
    private RectF rect;
    private String href;
    private boolean bVideo;
}
