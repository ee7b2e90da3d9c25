/*
 * Fallback region for unknown or missing type codes, holding only its rectangle.
 */
package com.draratro.drbd.epubreader2.taparea;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IViewController;

import org.json.JSONObject;

public class EpubTapAreaOther extends EpubTapArea implements IEpubTapAreaOther {
    public static IEpubTapArea newInstance(JSONObject json) {
        return new EpubTapAreaOther(json);
    }

    private EpubTapAreaOther(JSONObject json) {
        super(json);
    }

    /**
     * copy constructor
     */
    private EpubTapAreaOther(@NonNull EpubTapAreaOther other) {
        super(other);
    }

    /**
     * Never handles a tap.
     */
    @Override
    public boolean onTap(MotionEvent event, IViewController viewController) {
        return false;
    }
}
