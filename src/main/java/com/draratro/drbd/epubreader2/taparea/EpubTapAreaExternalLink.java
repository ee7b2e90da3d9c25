/*
 * Region for a link that leads out of the book. The href comes from the JSON, and a tap passes it
 * to the view controller's external-link handler.
 */
package com.draratro.drbd.epubreader2.taparea;

import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IViewController;

import org.json.JSONObject;

public class EpubTapAreaExternalLink extends EpubTapArea implements IEpubTapAreaExternalLink {
    private String mHref;

    /**
     * static constructor
     */
    public static IEpubTapArea newInstance(JSONObject json) {
        return new EpubTapAreaExternalLink(json);
    }

    private EpubTapAreaExternalLink(JSONObject json) {
        super(json);

        // A missing key gives null.
        mHref = json.optString("href", null);
    }

    /**
     * copy constructor
     */
    private EpubTapAreaExternalLink(@NonNull EpubTapAreaExternalLink other) {
        super(other);

        this.mHref = other.mHref;
    }

    @Override
    @Nullable
    public String getHref() {
        return mHref;
    }

    @Override
    public boolean onTap(MotionEvent event, IViewController viewController) {
        boolean ret = false;
        // A null or empty href returns false, leaving the tap unhandled here.
        if (!TextUtils.isEmpty(mHref)) {
            viewController.tapExternalLink(mHref);
            ret = true;
        }
        return  ret;
    }
}
