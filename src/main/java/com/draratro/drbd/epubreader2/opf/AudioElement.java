/*
 * Holds one audio or video area of a page: its source href, a rectangle scaled to the page
 * viewport, and playback values such as autoplay, loop count, start position and whether it is
 * controllable. It can be built three ways: by parsing an inline style and a semicolon-separated
 * attribute string, from explicit values for video, or by copying every value an IEpubTapAreaAudio
 * tap area exposes. Setters change most values afterwards, but no setter exists for the rectangle
 * or the video flag.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.taparea.IEpubTapAreaAudio;

import logging.Logger;

public class AudioElement implements IAudioElement {
    @Nullable private IMedia mImageMedia;
    private String mHref;
    private String mId;
    @NonNull private RectF mRect;
    private boolean bHasControls;
    private boolean bAutoStart;
    private int mLoopCount;
    private boolean bControllable;
    private int mQueueId;
    private boolean bToggleable;
    private int mInitialPosition;
    private String mAudioElementCfi;
    private boolean bVideo;


    /**
     * Parsing constructor: the id is the CFI step, and the queue id, toggleable flag and image
     * media keep their defaults (0, false, null).
     */
    private AudioElement(final String _href, final String _attrs, final String _style, final RectF _viewport, final String cfiStep) {
        mAudioElementCfi = cfiStep;

        mHref = _href;
        mId = mAudioElementCfi;
        mRect = new RectF();
        // With no frame in the style the rectangle stays all zero. Otherwise each edge is divided
        // by the viewport width or height, so viewport 0,0,1000,2000 and frame 100,500,300,700
        // give 0.1, 0.25, 0.3, 0.35. The viewport's left and top are not subtracted.
        final RectF frame = ParseUtils.getRectFromStyle(_style);
        if (frame != null) {
            final float div_x = _viewport.right - _viewport.left;
            final float div_y = _viewport.bottom - _viewport.top;
            mRect.left = frame.left / div_x;
            mRect.top = frame.top / div_y;
            mRect.right = frame.right / div_x;
            mRect.bottom = frame.bottom / div_y;
        }
        bHasControls = false;   // do not has controls
        bControllable = false;
        mLoopCount = 1;
        bAutoStart = false;
        bVideo = false;

        // Segments are key or key=value separated by ';'. Keys are trimmed and matched ignoring
        // case, values are not trimmed, and unknown keys are skipped. For example,
        // "controls;autoplay;pos=1.5" sets controllable and autostart and a start of 1500 ms.
        if (!TextUtils.isEmpty(_attrs)) {
            for (String attrs : _attrs.split(";")) {
                final String[] attr_value = attrs.split("=");
                if (attr_value.length > 0 && !TextUtils.isEmpty(attr_value[0])) {
                    final String key = attr_value[0].trim();
                    if (key.equalsIgnoreCase("controls")) {
                        bControllable = true;
                    }

                    if (key.equalsIgnoreCase("autoplay")) {
                        bAutoStart = true;
                    }

                    if (key.equalsIgnoreCase("loop")) { // loop がない場合のループ回数は 1
                        // A bare loop key gives a count of 0, and loop with a value takes whatever
                        // MediaUtil.parseValue returns for it.
                        if (attr_value.length > 1 && !TextUtils.isEmpty(attr_value[1])) {
                            mLoopCount = MediaUtil.parseValue(attr_value[1]);
                        } else {
                            mLoopCount = 0;
                        }
                    }

                    if (key.equalsIgnoreCase("pos")) {
                        if (attr_value.length > 1 && !TextUtils.isEmpty(attr_value[1])) {
                            try {
                                // Seconds become whole milliseconds by truncation, so 1.2345 gives
                                // 1234. An empty value leaves the position at 0, and a non-number
                                // is logged and stored as kNotValidPosition.
                                mInitialPosition = (int) (Float.parseFloat(attr_value[1]) * 1000);
                            } catch (NumberFormatException numberFormatException) {
                                Logger.logException(numberFormatException, "number format exception by '%s'.", attr_value[1]);
                                mInitialPosition = kNotValidPosition;
                            }
                        }
                    }

                    if (key.equalsIgnoreCase("video")) {
                        bVideo = true;
                    }
                }
            }
        }
    }

    public static AudioElement newInstance (final String _href, final String _attrs, final String _style, final RectF _viewport, final String cfiStep) {
        return new AudioElement(_href, _attrs, _style, _viewport, cfiStep);
    }

    /**
     * Setter overloaded on the getter's name. The controls attribute does not reach this flag, so
     * only this setter or the full constructor sets it.
     */
    @Override
    public void hasControls(boolean _hasControls) { bHasControls = _hasControls;    }

    /**
     * Always marks the element as video and copies the rectangle, so later changes to the caller's
     * RectF do not reach it. The id equals the CFI step, and hasControls, queue id, toggleable and
     * start position stay false or 0.
     */
    public AudioElement(final @NonNull String _href, final @NonNull RectF _rect, final boolean _controllable, final boolean _autoStart,
                         final int _loopCount, final String cfiStep, final @Nullable IMedia _coverMedia) { // ビデオ専用
        mAudioElementCfi = cfiStep;

        mHref = _href;
        mId = mAudioElementCfi;
        mRect = new RectF(_rect);
        bControllable = _controllable;
        mLoopCount = _loopCount;
        bAutoStart = _autoStart;
        bVideo = true;
        mImageMedia = _coverMedia;
    }

    public static AudioElement newInstance(final @NonNull String _href, final @NonNull RectF _rect, final boolean _controllable, final boolean _autoStart,
                                           final int _loopCount, final String cfiStep, final @Nullable IMedia _coverMedia) {
        return new AudioElement(_href, _rect, _controllable, _autoStart, _loopCount, cfiStep, _coverMedia);
    }

    @Override
    public boolean hasControls() { return bHasControls; }

    /**
     * Carries over every value the tap area exposes except image media, which is left null. The id
     * comes from the tap area, not from the CFI.
     */
    public static AudioElement newInstance(final IEpubTapAreaAudio epubTapAreaAudio) {
        return new AudioElement(epubTapAreaAudio.getRect(), null,
            epubTapAreaAudio.getHref(), epubTapAreaAudio.getId(), epubTapAreaAudio.hasControls(),
            epubTapAreaAudio.isAutoStart(), epubTapAreaAudio.getLoopCount(), epubTapAreaAudio.isControllable(),
            epubTapAreaAudio.getQueueId(), epubTapAreaAudio.isToggleable(), epubTapAreaAudio.getAudioElementCfi(),
            epubTapAreaAudio.getInitialPosition(), epubTapAreaAudio.isVideo());
    }

    /**
     * Stores everything as given, with no scaling. It keeps the caller's RectF instance instead of
     * copying it, so both sides see later changes.
     */
    public AudioElement(final @NonNull RectF _rect, final @Nullable IMedia _imageIMedia, final String _href,
                        final String _id, final boolean _hasControls, final boolean _autoStart, final int _loopCount,
                        final boolean _controllable, final int _queueId, final boolean _toggleable,
                        final String cfiStep, int _initialPosition, final boolean _bVideo) {
        mRect = _rect;
        mImageMedia = _imageIMedia;
        mHref = _href;
        mId = _id;
        bHasControls = _hasControls;
        bAutoStart = _autoStart;
        mLoopCount = _loopCount;
        bControllable = _controllable;
        mQueueId = _queueId;
        bToggleable = _toggleable;
        mInitialPosition = _initialPosition;
        mAudioElementCfi = cfiStep;
        bVideo = _bVideo;
    }

    @Override
    public String getAudioElementCfi() {
        return mAudioElementCfi;
    }

    @Override
    public String getHref() {
        return mHref;
    }

    @Override
    public String getId() { return mId; }

    @Override
    public @Nullable IMedia getImageMedia() {
        return mImageMedia;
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

    /**
     * Returns the stored instance, so changing the returned RectF changes this element.
     */
    @Override
    public @NonNull RectF getRect() {
        return mRect;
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

    /**
     * The id does not follow this change; after construction the id and the CFI are independent.
     */
    @Override
    public void setAudioElementCfi(String _cfi) {
        mAudioElementCfi = _cfi;
    }

    @Override
    public void setAutoStart(boolean _autoStart) {
        bAutoStart = _autoStart;
    }

    @Override
    public void setControllable(boolean _controllable) {
        bControllable = _controllable;
    }

    @Override
    public void setHref(String _href) {
        mHref = _href;
    }

    @Override
    public void setId(String _id) {
        mId = _id;
    }

    @Override
    public void setImageMedia(@Nullable IMedia _coverImageMedia) {
        mImageMedia = _coverImageMedia;
    }

    @Override
    public void setInitialPosition(int _initialPosition) {
        mInitialPosition = _initialPosition;
    }

    @Override
    public void setLoopCount(int _loopCount) {
        mLoopCount = _loopCount;
    }

    @Override
    public void setQueueId(int _queueId) {
        mQueueId = _queueId;
    }

    @Override
    public void setToggleable(boolean _toggleable) {
        bToggleable = _toggleable;
    }
}
