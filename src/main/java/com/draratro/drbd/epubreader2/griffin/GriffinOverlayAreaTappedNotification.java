/*
 * Signals a tap on the overlay area by calling the listener with no arguments. The message is not
 * read, so a null message still triggers the callback whenever a listener was given.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import org.json.JSONObject;

/**
 * This notification is sent when the overlay area is tapped.
 */
public class GriffinOverlayAreaTappedNotification implements IGriffinReceiver
{
    /**
     * Package-private rather than private, so other classes in this package can read or replace
     * the listener after creation.
     */
    Listener    mListener;

    private GriffinOverlayAreaTappedNotification(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinOverlayAreaTappedNotification newInstance(Listener listener)
    {
        return new GriffinOverlayAreaTappedNotification(listener);
    }

    @Override
    public void parse(Context context, JSONObject msg)
    {
        if (mListener != null) {
            mListener.onReceived();
        }
    }

    @Override
    public String authority()
    {
        return "overlayAreaTappedNotification";
    }

    public interface Listener
    {
        void onReceived();
    }
}
