/*
 * Shows something at a point and reports open, magnify and close events through a callback.
 */
package com.draratro.drbd.epubreader2.sview2;

import androidx.annotation.NonNull;

interface IExtensionView {
    void show(float x, float y, @NonNull ICallback callback);

    interface ICallback {
        void onOpen(float x, float y);
        void onMagnify(float x, float y);
        void onClose();
    }

}
