/*
 * Forwards each search-progress message to the listener unread, as the same JSONObject instance. A
 * null message, or a listener that was null at creation, produces no callback.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * This notification is sent during the search.
 * The whole message is passed on to the listener.
 */
public class GriffinOnSearchProgress implements IGriffinReceiver
{
    /**
     * Nullable because newInstance accepts null. In that case every parse call is silently
     * dropped.
     */
    @Nullable
    private Listener    mListener;

    private GriffinOnSearchProgress(@Nullable Listener listener)
    {
        mListener = listener;
    }

    public static GriffinOnSearchProgress newInstance(@Nullable Listener listener)
    {
        return new GriffinOnSearchProgress(listener);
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
        return "onSearchProgress";
    }

    public interface Listener
    {
        void onReceived(JSONObject msg);
    }
}
