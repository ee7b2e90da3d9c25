package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubHighlight;
import com.draratro.drbd.epubreader2.MarkupFactory;

import org.json.JSONObject;

/**
 * This notification is sent when the highlight markup menu was selected by user to add highlight.
 * The whole message is deserialized as the highlight.
 */
public class GriffinOnAddHighlight implements IGriffinReceiver
{
    /**
     * Package-private, unlike most receivers here, so code in the same package can read or replace
     * it.
     */
    Listener        mListener;

    private GriffinOnAddHighlight(Listener listener)
    {
        mListener = listener;
    }
    public static GriffinOnAddHighlight newInstance(Listener listener)
    {
        return new GriffinOnAddHighlight(listener);
    }

    /**
     * The whole message, not a nested field, is deserialized as the highlight. Nothing happens if
     * the message or the listener is null.
     */
    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        if ((msg != null) && (mListener != null)) {
            IEpubHighlight light = MarkupFactory.deserializeHighlight(msg);
            // A message without both CFIs gives no highlight, and the listener is not called.
            if (light != null) {
                mListener.onReceived(light);
            }
        }
    }

    @Override
    public String authority()
    {
        return "onAddHighlight";
    }

    public interface Listener
    {
        void onReceived(IEpubHighlight highlight);
    }
}
