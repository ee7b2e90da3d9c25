package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubHighlight;
import com.draratro.drbd.epubreader2.MarkupFactory;

import org.json.JSONObject;

/**
 * This notification is sent when the highlight markup menu was selected by user to delete highlight.
 * The whole message is deserialized as the highlight.
 */
public class GriffinOnDeleteHighlight implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinOnDeleteHighlight(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinOnDeleteHighlight newInstance(Listener listener)
    {
        return new GriffinOnDeleteHighlight(listener);
    }

    /**
     * Handled like adding a highlight: the whole message becomes the highlight, and with a null
     * message or listener the listener is not called.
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
        return "onDeleteHighlight";
    }

    public interface Listener
    {
        void onReceived(IEpubHighlight highlight);
    }
}
