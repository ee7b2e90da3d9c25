/*
 * Image region that holds only the rectangle read from the JSON.
 */
package com.draratro.drbd.epubreader2.taparea;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IViewController;

import org.json.JSONObject;

public class EpubTapAreaImage extends EpubTapArea implements IEpubTapAreaImage {
    public static IEpubTapArea newInstance(JSONObject json) {
        return new EpubTapAreaImage(json);
    }

    private EpubTapAreaImage(JSONObject json) {
        super(json);
    }

    /**
     * copy constructor
     */
    private EpubTapAreaImage(@NonNull EpubTapAreaImage other) {
        super(other);
    }

    /**
     * Always returns false, so a tap on an image is never treated as handled here.
     */
    @Override
    public boolean onTap(MotionEvent event, IViewController viewController) {
        return false;
    }
}
