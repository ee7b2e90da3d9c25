/*
 * Maps a path or URL to a MIME type by its last extension, through one static table filled once
 * when the class loads. extension strips query and fragment, finds the final segment's extension
 * and lowercases it, and getMimeType looks that key up, falling back to a generic binary type.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME types of the files of a book and of the reader's assets, by file extension.
 */
public class MimeTypeTable {
    private static final String kDefault = "application/octet-stream";

    private static final HashMap<String, String> mTable = new HashMap<>();

    static {
        mTable.put("xhtml", "application/xhtml+xml");
        mTable.put("xht", "application/xhtml+xml");
        mTable.put("html", "text/html");
        mTable.put("htm", "text/html");
        mTable.put("xml", "application/xml");
        mTable.put("opf", "application/oebps-package+xml");
        mTable.put("ncx", "application/x-dtbncx+xml");
        mTable.put("css", "text/css");
        mTable.put("js", "application/javascript");
        mTable.put("json", "application/json");
        mTable.put("txt", "text/plain");
        mTable.put("jpg", "image/jpeg");
        mTable.put("jpeg", "image/jpeg");
        mTable.put("png", "image/png");
        mTable.put("gif", "image/gif");
        mTable.put("svg", "image/svg+xml");
        mTable.put("webp", "image/webp");
        mTable.put("otf", "font/otf");
        mTable.put("ttf", "font/ttf");
        mTable.put("woff", "font/woff");
        mTable.put("woff2", "font/woff2");
        mTable.put("mp3", "audio/mpeg");
        mTable.put("m4a", "audio/mp4");
        mTable.put("aac", "audio/aac");
        mTable.put("ogg", "audio/ogg");
        mTable.put("wav", "audio/wav");
        mTable.put("mp4", "video/mp4");
        mTable.put("m4v", "video/mp4");
        mTable.put("webm", "video/webm");
    }

    private MimeTypeTable() {
    }

    /** The extension of the path, without query or fragment, in lower case; "" when none. */
    @NonNull
    private static String extension(@Nullable String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        // The query is cut before the fragment, so "a/b.mp3?x=1#t" becomes "a/b.mp3" and then
        // "mp3".
        int cut = p.indexOf('?');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        cut = p.indexOf('#');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        int slash = p.lastIndexOf('/');
        int dot = p.lastIndexOf('.');
        // A dot only in a directory name does not count: "dir.v2/file" has dot 3 and slash 6, so
        // it has no extension.
        if (dot < 0 || dot < slash) {
            return "";
        }
        // Locale.US keeps results stable across device languages; for example, under a Turkish
        // locale "GIF" could lowercase to a dotless-i key that is not in the table.
        return p.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The MIME type of the file, "application/octet-stream" for an unknown extension. */
    @NonNull
    public static String getMimeType(@Nullable String path) {
        // A trailing dot, as in "file.", yields an empty key, which no entry has, so the default
        // applies.
        String type = mTable.get(extension(path));
        return type != null ? type : kDefault;
    }

    /** True when the URL names an audio file (audio/* type). */
    public static boolean isAudioLink(@Nullable String url) {
        // Case and query do not matter: "track.M4A?t=3" gives "audio/mp4" and returns true, while
        // null gives the default type and returns false.
        return getMimeType(url).startsWith("audio/");
    }
}
