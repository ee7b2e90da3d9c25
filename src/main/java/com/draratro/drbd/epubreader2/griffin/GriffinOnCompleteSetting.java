/*
 * Tells the listener the latest request ID whose settings have been applied. When either the
 * message or the listener is null, nothing is reported.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * This notification is sent when settings were applied.
 *   latestRequestId    {int}    - The latest request ID
 */
public class GriffinOnCompleteSetting implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinOnCompleteSetting(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinOnCompleteSetting newInstance(Listener listener)
    {
        return new GriffinOnCompleteSetting(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        if ((msg != null) && (mListener != null)) {
            // A message without "latestRequestId" reports 0, so the listener cannot tell a real ID
            // of 0 from a missing one.
            int requestId = msg.optInt("latestRequestId", 0);
            mListener.onReceived(requestId);
        }
    }

    @Override
    public String authority()
    {
        return "onCompleteSetting";
    }

    public interface Listener
    {
        void onReceived(int requestId);
    }
}
