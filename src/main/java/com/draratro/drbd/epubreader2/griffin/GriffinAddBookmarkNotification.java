/*
 * Receives the "addBookmarkNotification" message, turns the entire JSON object into one bookmark
 * through MarkupFactory, and hands that bookmark to the listener given at creation. When either
 * the message or the listener is null, parse returns without building a bookmark or making a
 * callback.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubBookmark;
import com.draratro.drbd.epubreader2.MarkupFactory;

import org.json.JSONObject;

/**
 * This notification is sent when bookmark is added.
 * The whole message is deserialized as the bookmark.
 */
public class GriffinAddBookmarkNotification implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinAddBookmarkNotification(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinAddBookmarkNotification newInstance(Listener listener)
    {
        return new GriffinAddBookmarkNotification(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        if ((msg != null) && (mListener != null)) {
            IEpubBookmark bookmark = MarkupFactory.deserializeBookmark(msg);
            mListener.onReceived(bookmark);
        }
    }

    @Override
    public String authority()
    {
        // Fixed name this receiver reports through authority(); each receiver class in this
        // package returns a different string.
        return "addBookmarkNotification";
    }

    public interface Listener
    {
        void onReceived(IEpubBookmark bookmark);
    }
}
