/*
 * Contract for an overlay view that is shown at a point and reports open, magnify and close events
 * through ICallback.
 */
package com.draratro.drbd.epubreader2.sview;

import androidx.annotation.NonNull;

public interface IExtensionView {
    void show(float x, float y, @NonNull ICallback callback);

    interface ICallback {
        void onOpen(float x, float y);
        void onMagnify(float x, float y);
        void onClose();
    }
}
