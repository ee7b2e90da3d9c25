/*
 * Converts the "tapArea" array of a non-linear content message into tap area objects, one per
 * array entry, and delivers the list to the listener. The list is built before the listener is
 * checked. It is delivered even when the message is null or has no array, and in that case it is
 * empty.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.taparea.EpubTapArea;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This notification is sent when tap area objects were loaded for non-linear content.
 *   tapArea                {JSONArray}    - tap area data
 */
public class GriffinNonlinearLoaded implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinNonlinearLoaded(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinNonlinearLoaded newInstance(Listener listener)
    {
        return new GriffinNonlinearLoaded(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        // A new ArrayList is made on every call, filled in array order, and not kept by this class
        // after delivery.
        List<IEpubTapArea> list = new ArrayList<>();
        if (msg != null) {
            JSONArray arr = msg.optJSONArray("tapArea");
            if (arr != null) {
                // The length is read once before the loop; the array is not changed inside it.
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    // An entry that is not a JSON object reaches EpubTapArea.newInstance as null,
                    // from optJSONObject.
                    list.add(EpubTapArea.newInstance(arr.optJSONObject(i)));
                }
            }
        }
        if (mListener != null) {
            mListener.onReceived(list);
        }
    }

    @Override
    public String authority()
    {
        return "nonlinearLoaded";
    }

    public interface Listener
    {
        void onReceived(List<IEpubTapArea> list);
    }
}
