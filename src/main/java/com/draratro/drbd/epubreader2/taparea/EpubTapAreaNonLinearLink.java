/*
 * Link to non-linear content. On tap, the href from the JSON goes to the view controller's
 * non-linear-link handler.
 */
package com.draratro.drbd.epubreader2.taparea;

import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IViewController;

import org.json.JSONObject;

public class EpubTapAreaNonLinearLink extends EpubTapArea implements IEpubTapAreaNonLinearLink {
    private String mHref;

    /**
     * static constructor
     */
    public static IEpubTapArea newInstance(JSONObject json) {
        return new EpubTapAreaNonLinearLink(json);
    }

    private EpubTapAreaNonLinearLink(JSONObject json) {
        super(json);

        // Null if the JSON lacks "href".
        mHref = json.optString("href", null);
    }

    /**
     * copy constructor
     */
    private EpubTapAreaNonLinearLink(@NonNull EpubTapAreaNonLinearLink other) {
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
        // Only a non-empty href is forwarded, and only then is the tap reported as handled.
        if (!TextUtils.isEmpty(mHref)) {
            viewController.tapNonLinearLink(mHref);
            ret = true;
        }
        return  ret;
    }
}
