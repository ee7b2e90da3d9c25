/*
 * Forwards the search-complete message to the listener without reading any field, so the listener
 * gets the same JSONObject instance. A null message, or a listener left null at creation, results
 * in no callback.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * This notification is sent when the search completes.
 * The whole message is passed on to the listener.
 */
public class GriffinOnSearchComplete implements IGriffinReceiver
{
    /**
     * Nullable because newInstance accepts null. In that case parse never calls out.
     */
    @Nullable
    private Listener    mListener;

    private GriffinOnSearchComplete(@Nullable Listener listener)
    {
        mListener = listener;
    }

    public static GriffinOnSearchComplete newInstance(@Nullable Listener listener)
    {
        return new GriffinOnSearchComplete(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        if ((msg != null) && (mListener != null)) {
            mListener.onReceived(msg);
        }
    }

    @Override
    public String authority()
    {
        return "onSearchComplete";
    }

    public interface Listener
    {
        void onReceived(JSONObject msg);
    }
}
