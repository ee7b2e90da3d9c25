/*
 * Audio tap region parsed from JSON. It holds playback settings that the player later reads
 * through getters and may change through setters. The JSON constructor takes href and an optional
 * audioControlInfo block; without that block every setting falls back to its default. On tap, an
 * area without its own controls starts playback through the view controller. An area with controls
 * leaves the tap unhandled and can supply a snapshot of its controller view through a weak
 * reference.
 */
package com.draratro.drbd.epubreader2.taparea;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IViewController;
import com.draratro.drbd.epubreader2.media.RdkMediaControllerView;
import com.draratro.drbd.epubreader2.media2.AudioSpec;
import com.draratro.drbd.epubreader2.opf.AudioElement;
import com.draratro.drbd.epubreader2.opf.IMedia;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EpubTapAreaAudio extends EpubTapArea implements IEpubTapAreaAudio {
    private String mHref;
    /**
     * Starts equal to mHref and is cleared when there is no audioControlInfo.
     */
    @Nullable private String mID;
    private boolean mbControllable;
    private boolean mbAutoStart;
    private boolean mbHasControls;
    private boolean mbToggleable;
    /**
     * A value of 1 means play once; any other value, including 0, makes isLoop true.
     */
    private int mLoopCount;
    private int mQueueId;
    /**
     * Start offset in milliseconds, or -1 when none was given.
     */
    private int mInitialPosition;
    private String mAudioElementCfi;

    /**
     * Held weakly so this area does not keep the controller view alive. It may be null or already
     * cleared.
     */
    private WeakReference<RdkMediaControllerView> mAudioControllerView;

    /**
     * static constructor
     */
    public static IEpubTapArea newInstance(JSONObject json) {
        return new EpubTapAreaAudio(json);
    }

    public EpubTapAreaAudio(JSONObject json) {
        super(json);

        mHref = json.optString("href", null);
        // optString can yield the text "null" (for a JSON null value), so that text is taken as
        // meaning there is no href.
        if (mHref != null && mHref.equalsIgnoreCase("null")) {
            mHref = null;
        }

        mID = mHref;

        JSONObject audioControlInfo = json.optJSONObject("audioControlInfo");
        if (audioControlInfo != null) {
            mbHasControls = audioControlInfo.optBoolean("hasControls", false);
            if (mbHasControls) {
                // This applies only when the JSON asked for controls. Clearing the flag sends taps
                // down the play-on-tap path in onTap.
                if ( (getLeft() == getRight()) || (getTop() == getBottom()) ) {
                    // 幅または高さが0の領域はコントロールなしとみなす.
                    mbHasControls = false;
                }
            }

            mbAutoStart = audioControlInfo.optBoolean("isAutoplay", false);

            // 1 以外ならループ扱い.
            mLoopCount = audioControlInfo.optInt("loopCount", 1);

            mbControllable = audioControlInfo.optBoolean("isControllable", false);
            mbToggleable = audioControlInfo.optBoolean("toggleable", false);
            mQueueId = audioControlInfo.optInt("queueId", 0);
            // Float.MAX_VALUE marks a missing key. A start of 2.5 seconds is stored as 2500 ms.
            float initSec = (float)audioControlInfo.optDouble("startPosition", Float.MAX_VALUE);
            if (initSec != Float.MAX_VALUE) {
                mInitialPosition = (int) (initSec * 1000.0f);
            } else {
                mInitialPosition = -1; // 開始位置の指定なし
            }
            mAudioElementCfi = audioControlInfo.optString("audioElementCfi", null);
        } else {
            // audioControlInfo がない場合は既定値.
            mID = null;
            // Even when an href is present, the id stays null here, unlike in the branch above.
            mbHasControls = false;
            mbAutoStart = false;
            mLoopCount = 1;
            mbControllable = false;
            mbToggleable = false;
            mQueueId = 0;
            mInitialPosition = -1; // 開始位置の指定なし
            mAudioElementCfi = null;
        }

        // This is set only through setAudioControllerView; until then getControlBitmap returns
        // null.
        mAudioControllerView = null;
    }

    /**
     * copy constructor
     */
    public EpubTapAreaAudio(@NonNull EpubTapAreaAudio other) {
        super(other);

        this.mHref = other.mHref;
        this.mID = other.mID;
        this.mbHasControls = other.mbHasControls;
        this.mLoopCount = other.mLoopCount;
        this.mbAutoStart = other.mbAutoStart;
        this.mbControllable = other.mbControllable;
        this.mbToggleable = other.mbToggleable;
        this.mQueueId = other.mQueueId;
        this.mInitialPosition = other.mInitialPosition;
        this.mAudioElementCfi = other.mAudioElementCfi;
        // The copy shares the same WeakReference instance, so both areas point at the same
        // controller view.
        this.mAudioControllerView = other.mAudioControllerView;
    }

    /**
     * Get bitmap for snapshot
     *  it can be null
     */
    @Override
    @Nullable
    public Bitmap getControlBitmap() {
        // Returns null when no view was set or when the view has been collected.
        if (mAudioControllerView != null) {
            RdkMediaControllerView audioController = mAudioControllerView.get();
            if (audioController != null) {
                return audioController.getCurrentSnapshot();
            }
        }
        return null;
    }

    @Override
    public String getAudioElementCfi() {
        return mAudioElementCfi;
    }

    @Override
    public String getHref() {
        return mHref;
    }

    @Nullable
    @Override
    public String getId() {
        return mID;
    }

    @Nullable
    @Override
    public IMedia getImageMedia() {
        return null;
    }

    @Override
    public int getInitialPosition() {
        return mInitialPosition;
    }

    @Override
    public int getLoopCount() {
        return mLoopCount;
    }

    @Override
    public int getQueueId() {
        return mQueueId;
    }

    @NonNull
    @Override
    public RectF getRect() {
        // A fresh RectF is built on each call, so callers can change it without touching this
        // area.
        return new RectF(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Unlike the constructor, this setter does not apply the zero-size rule.
     */
    @Override
    public void hasControls(boolean en) {
        mbHasControls = en;
    }

    @Override
    public boolean isAutoStart() {
        return mbAutoStart;
    }

    @Override
    public boolean isControllable() {
        return mbControllable;
    }

    @Override
    public boolean isLoop() {
        return mLoopCount != 1;
    }

    @Override
    public boolean isToggleable() {
        return mbToggleable;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public boolean onTap(MotionEvent event, IViewController viewController) {
        boolean ret = false;
        // Builds the sound from the package content path and this area, then returns true to mark
        // the tap handled. With controls, nothing plays and the method returns false.
        if (!mbHasControls) {
            // コントロールがない場合はタップで再生する
            viewController.playSound(AudioSpec.newInstance(viewController.getEpubPackage().getContentPath(), AudioElement.newInstance(EpubTapAreaAudio.this)));

            ret = true;
        }
        return  ret;
    }

    @Override
    public void setAudioElementCfi(String cfi) {
        mAudioElementCfi = cfi;
    }

    @Override
    public void setAudioControllerView(RdkMediaControllerView audioController) {
        // Passing null still creates a reference, which then yields null.
        mAudioControllerView = new WeakReference<>(audioController);
    }

    @Override
    public void setAutoStart(boolean en) {
        mbAutoStart = en;
    }

    @Override
    public void setControllable(boolean en) {
        mbControllable = en;
    }

    @Override
    public boolean hasControls() {
        return mbHasControls;
    }

    @Override
    public void setHref(String href) {
        mHref = href;
    }

    @Override
    public void setId(String id) {
        mID = id;
    }

    /**
     * Ignored: audio areas keep no image, so getImageMedia stays null.
     */
    @Override
    public void setImageMedia(@Nullable IMedia imageMedia) {
        // as nothing
    }

    @Override
    public void setInitialPosition(int position) {
        mInitialPosition = position;
    }

    @Override
    public void setLoopCount(int count) {
        mLoopCount = count;
    }

    @Override
    public void setQueueId(int id) {
        mQueueId = id;
    }

    @Override
    public void setToggleable(boolean en) {
        mbToggleable = en;
    }
}
