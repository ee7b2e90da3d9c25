/*
 * Link to another place in the book. On tap, the href from the JSON is passed to the view
 * controller's internal-link handler.
 */
package com.draratro.drbd.epubreader2.taparea;

import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IViewController;

import org.json.JSONObject;

public class EpubTapAreaInternalLink extends EpubTapArea implements IEpubTapAreaInternalLink {
    private String mHref;

    public static IEpubTapArea newInstance(JSONObject json) {
        return new EpubTapAreaInternalLink(json);
    }

    private EpubTapAreaInternalLink(JSONObject json) {
        super(json);

        // Null when the key is missing.
        mHref = json.optString("href", null);
    }

    /**
     * copy constructor
     */
    private EpubTapAreaInternalLink(@NonNull EpubTapAreaInternalLink other) {
        super(other);

        this.mHref = other.mHref;
    }

    @Override
    public String getHref() {
        return mHref;
    }

    @Override
    public boolean onTap(MotionEvent event, IViewController viewController) {
        boolean ret = false;
        // A null or empty href returns false, so the tap stays unhandled.
        if (!TextUtils.isEmpty(mHref)) {
            viewController.tapInternalLink(mHref);
            ret = true;
        }
        return  ret;
    }
}
