/*
 * Receiver for the turnPageAreaTappedNotification authority. It reads the tappedArea number from
 * the payload and reports it to the listener as kLeft or kRight.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * ページめくり領域のタップ通知を受け取るためのクラス。
 * onReceived() の引数は、タップされた領域（左または右）を示す。
 */
public class GriffinTurnPageAreaTappedNotification implements IGriffinReceiver {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {kLeft, kRight})
    public @interface Area {
    }

    public static final int kLeft = 0;
    public static final int kRight = 1;

    public interface Listener {
        void onReceived(@Area int area);
    }

    private Listener mListener;

    private GriffinTurnPageAreaTappedNotification(Listener listener) {
        mListener = listener;
    }

    public static GriffinTurnPageAreaTappedNotification newInstance(Listener listener) {
        return new GriffinTurnPageAreaTappedNotification(listener);
    }

    @Override
    public void parse(Context context, JSONObject json) {
        // A missing payload or listener ends handling here, so nothing is reported.
        if (null == json || mListener == null) {
            return;
        }
        // optInt returns 0 when the key is absent or not numeric, so such a payload is reported as
        // a left tap.
        int tappedArea = json.optInt("tappedArea");
        // Only 0 and 1 reach the listener; any other value, such as 2, is dropped without a
        // callback.
        switch (tappedArea) {
            case 0:
                mListener.onReceived(kLeft);
                break;
            case 1:
                mListener.onReceived(kRight);
                break;
        }
    }

    @Override
    public String authority() {
        return "turnPageAreaTappedNotification";
    }
}
