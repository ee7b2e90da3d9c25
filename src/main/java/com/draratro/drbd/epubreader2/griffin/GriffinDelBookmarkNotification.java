/*
 * Handles a bookmark-deletion message by turning each entry of its "bookmarkList" array into a
 * bookmark, then passing the whole list to the listener in one call. Nothing happens when the
 * message or the listener is null. If the array is missing, the callback still happens, with an
 * empty list.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubBookmark;
import com.draratro.drbd.epubreader2.MarkupFactory;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This notification is sent when one or more bookmarks are deleted.
 */
public class GriffinDelBookmarkNotification implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinDelBookmarkNotification(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinDelBookmarkNotification newInstance(Listener listener)
    {
        return new GriffinDelBookmarkNotification(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        if ((msg != null) && (mListener != null)) {
            // A new list is built on every call and filled in array order.
            List<IEpubBookmark> list = new LinkedList<>();
            JSONArray arr = msg.optJSONArray("bookmarkList");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // optJSONObject yields null for an entry that is not an object, and that null
                    // is passed to deserializeBookmark as is.
                    list.add(MarkupFactory.deserializeBookmark(arr.optJSONObject(i)));
                }
            }
            mListener.onReceived(list);
        }
    }

    @Override
    public String authority()
    {
        return "delBookmarkNotification";
    }

    public interface Listener
    {
        void onReceived(List<IEpubBookmark> list);
    }
}
