/*
 * Receiver for the tocLoaded authority that ignores any JSON payload and only forwards the event
 * to its listener. Without a listener, the notification is silently dropped.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * JavaScript内でTOCが読み込まれた通知を表すクラス。
 */
public class GriffinTocLoaded implements IGriffinReceiver {
    private Listener mListener;

    private GriffinTocLoaded(Listener listener) {
        mListener = listener;
    }

    public static GriffinTocLoaded newInstance(Listener listener) {
        return new GriffinTocLoaded(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject json) {
        if (null != mListener) {
            mListener.onReceived();
        }
    }

    @Override
    public String authority() {
        return "tocLoaded";
    }

    public interface Listener {
        void onReceived();
    }
}
