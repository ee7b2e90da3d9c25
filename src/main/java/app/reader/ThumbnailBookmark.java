/*
 * Bookmark that carries a thumbnail path alongside the base start CFI, text and page number, and
 * adds it to its JSON form under "thumbnail".
 */
package app.reader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.EpubBookmark;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.LogUtils;

/**
 * 独自フォーマットによるブックマーク実装
 */
public class ThumbnailBookmark extends EpubBookmark {
    public String thumbnailPath;

    public ThumbnailBookmark(@NonNull String startCfi, @Nullable String text, int pageNumber, String thumbnailPath) {
        super(startCfi, text, pageNumber);
        this.thumbnailPath = thumbnailPath;
    }

    public static ThumbnailBookmark create(@NonNull String startCfi, @Nullable String text, int pageNumber, String thumbnailPath) {
        return new ThumbnailBookmark(startCfi, text, pageNumber, thumbnailPath);
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = super.toJSONObject();
        try {

            // A null path leaves the key out entirely, so JSON readers must treat a missing
            // "thumbnail" as no thumbnail.
            if (thumbnailPath != null) {

                jsonObject.put("thumbnail", thumbnailPath);

            }

        } catch (JSONException e) {
            // The error is only logged, and the object is returned without the thumbnail key.
            LogUtils.printError(e);
        }
        return jsonObject;
    }

}
