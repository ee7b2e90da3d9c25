package com.draratro.drbd.epubreader2.taparea;

import org.json.JSONObject;

/**
 * Video region. It is read like an audio region (type 4 of the tap-area JSON) and differs only in
 * isVideo.
 */
public class EpubTapAreaVideo extends EpubTapAreaAudio {
    public static IEpubTapArea newInstance(JSONObject json) {
        return new EpubTapAreaVideo(json);
    }

    private EpubTapAreaVideo(JSONObject json) {
        super(json);
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
