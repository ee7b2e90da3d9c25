package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * parse must accept null json; authority() must equal the token's event name.
 */
public interface IGriffinReceiver {

    /**
     * JS からの JSON 応答を解析します。
     */
    void parse(Context context, @Nullable JSONObject json);

    /**
     * JS に加工された json token がどのタイプであるかを返します
     */
    String authority();

}
