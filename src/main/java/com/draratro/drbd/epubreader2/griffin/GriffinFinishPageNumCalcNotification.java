/*
 * Passes the total page count from a page-calculation message to the listener. The listener is
 * called even when the message is null, and the count is then 0. A message without "totalNumPages"
 * also reports 0.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * This notification is sent when the page number calculation completes.
 *   totalNumPages        {int}        - total page number
 */
public class GriffinFinishPageNumCalcNotification implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinFinishPageNumCalcNotification(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinFinishPageNumCalcNotification newInstance(Listener listener)
    {
        return new GriffinFinishPageNumCalcNotification(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        // Stays 0 unless a non-null message supplies a count. The listener check in the next
        // condition only skips the read, while the call below has its own check.
        int pageNum = 0;
        if ((msg != null) && (mListener != null)) {
            pageNum = msg.optInt("totalNumPages", 0);
        }

        if (mListener != null) {
            mListener.onReceived(pageNum);
        }
    }

    @Override
    public String authority()
    {
        return "finishPageNumCalcNotification";
    }

    public interface Listener
    {
        void onReceived(int pageNum);
    }
}
