/*
 * Reports that no next page can be shown by calling the listener with no arguments. The message is
 * never read, so even a null message produces the callback. Only a null listener suppresses it.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import org.json.JSONObject;

/**
 * This notification is sent when the next page cannot be displayed.
 */
public class GriffinNoNextPageNotification implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinNoNextPageNotification(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinNoNextPageNotification newInstance(Listener listener)
    {
        return new GriffinNoNextPageNotification(listener);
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
        return "noNextPageNotification";
    }

    /**
     * The callback carries no data, because parse takes nothing from the message.
     */
    public interface Listener
    {
        void onReceived();
    }
}
