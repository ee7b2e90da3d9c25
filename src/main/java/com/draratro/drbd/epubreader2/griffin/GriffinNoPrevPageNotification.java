/*
 * Reports that no previous page can be shown by calling the listener with no arguments. The
 * message is never read, so a null message still produces the callback. Only a null listener
 * suppresses it.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import org.json.JSONObject;

/**
 * This notification is sent when the previous page cannot be displayed.
 */
public class GriffinNoPrevPageNotification implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinNoPrevPageNotification(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinNoPrevPageNotification newInstance(Listener listener)
    {
        return new GriffinNoPrevPageNotification(listener);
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
        return "noPrevPageNotification";
    }

    /**
     * The callback carries no data, because parse takes nothing from the message.
     */
    public interface Listener
    {
        void onReceived();
    }
}
