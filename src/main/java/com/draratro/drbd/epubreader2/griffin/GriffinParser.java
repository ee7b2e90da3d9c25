/*
 * Routes a notification URL to the receiver registered for the URL's authority, passing along the
 * JSON decoded from its result query parameter. Receivers are registered with add, keyed by their
 * authority.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;
import android.net.Uri;

import java.util.Hashtable;
import java.util.Set;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GriffinParser implements IGriffinParser {
    private final String kResult = "result";
    /**
     * Keyed by authority(); adding a receiver whose authority is already present replaces the
     * earlier one.
     */
    private Hashtable<String, IGriffinReceiver> cmdTable;



    private GriffinParser() {
        super();
        cmdTable = new Hashtable<>();
    }
    /**
     * Returns null when the URL has no result parameter or its value is not valid JSON; receivers
     * are then called with null.
     */
    private JSONObject getResult(Uri uri) {
        JSONObject obj = null;
        Set<String> names = uri.getQueryParameterNames();
        if (names != null && names.contains(kResult)) {

            try {
                obj = new JSONObject(uri.getQueryParameter(kResult));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
    public static IGriffinParser newInstance() {
        return new GriffinParser();
    }

    @Override
    public void add(IGriffinReceiver receiver) {
        cmdTable.put(receiver.authority(), receiver);
    }

    @Override
    public boolean parse(Context context, String url) {
        boolean hasReceiver = true;
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        // The null check is needed because Hashtable.get throws on a null key.
        IGriffinReceiver receiver = authority == null ? null : cmdTable.get(authority);
        if (receiver != null) {
            JSONObject obj = getResult(uri);
            receiver.parse(context, obj);
        } else {
            hasReceiver = false;
            Logger.log("unsupported authority %s", authority);
        }
        return hasReceiver;
    }
}
