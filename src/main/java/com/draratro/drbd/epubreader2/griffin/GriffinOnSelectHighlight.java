package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * This notification is sent when the highlight markup was selected.
 *   x        {int}    - X coordinate
 *   y        {int}    - Y coordinate
 *   text    {String}- highlighted text
 */
public class GriffinOnSelectHighlight implements IGriffinReceiver
{
    Listener    mListener;

    private GriffinOnSelectHighlight(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinOnSelectHighlight newInstance(Listener listener)
    {
        return new GriffinOnSelectHighlight(listener);
    }

    /**
     * Missing coordinates default to 0 and missing text to an empty string. A message without
     * these keys still reaches the listener as (0, 0, "").
     */
    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        if ((msg != null) && (mListener != null)) {
            int x = msg.optInt("x");
            int y = msg.optInt("y");
            String text = msg.optString("text");
            mListener.onReceived(x, y, text);
        }
    }

    @Override
    public String authority()
    {
        return "onSelectHighlight";
    }

    public interface Listener
    {
        void onReceived(int x, int y, String text);
    }
}
