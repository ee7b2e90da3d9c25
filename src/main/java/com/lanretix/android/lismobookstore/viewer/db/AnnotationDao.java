package com.lanretix.android.lismobookstore.viewer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotations_v1 table (bookmarks and highlights of the books) through DatabaseHelper, for
 * the annotations provider. Rows are found by file id and CFI positions.
 */
public class AnnotationDao {
    private static final String TABLE = "annotations_v1";

    /** anno_type, as app.model.AnnotationType. */
    public static final int TYPE_BOOKMARK = 0;
    public static final int TYPE_HIGHLIGHT = 1;

    /** status, as app.model.BookmarkStatus: added or deleted (a deletion waits for the sync). */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DELETED = 1;

    /** sync_flg, as app.model.SyncFlag: not synced yet (NG) or synced (OK). */
    public static final int SYNC_REQUIRED = 0;
    public static final int SYNC_NOT_REQUIRED = 1;

    private static AnnotationDao sInstance;

    @NonNull
    private final DatabaseHelper mHelper;

    private AnnotationDao(@NonNull Context context) {
        mHelper = DatabaseHelper.getInstance(context);
    }

    public static synchronized AnnotationDao getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new AnnotationDao(context);
        }
        return sInstance;
    }

    /** Highlights of the file with exactly these positions. */
    public int countSameHighlights(String fileId, String beginPos, String endPos) {
        try (Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"_id"},
                "file_id = ? AND anno_type = ? AND CAST(begin_pos AS TEXT) = ? AND CAST(end_pos AS TEXT) = ?",
                new String[]{nz(fileId), String.valueOf(TYPE_HIGHLIGHT), nz(beginPos), nz(endPos)},
                null, null, null)) {
            return c.getCount();
        }
    }

    /** @return the new row id, -1 on failure */
    public long insertAnnotation(ContentValues values) {
        return mHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** The row of the file at these positions (endPos null for a bookmark); the newest one wins. */
    @Nullable
    public AnnotationDto findAnnotation(String fileId, String beginPos, @Nullable String endPos) {
        String where = endPos == null
                ? "file_id = ? AND CAST(begin_pos AS TEXT) = ? AND end_pos is NULL"
                : "file_id = ? AND CAST(begin_pos AS TEXT) = ? AND CAST(end_pos AS TEXT) = ?";
        String[] args = endPos == null
                ? new String[]{nz(fileId), nz(beginPos)}
                : new String[]{nz(fileId), nz(beginPos), endPos};
        List<AnnotationDto> rows = query(where, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every row of the file, newest first. */
    @NonNull
    public List<AnnotationDto> findRelatedAnnotations(@Nullable String fileId) {
        return query("file_id = ?", new String[]{nz(fileId)});
    }

    public int updateStatusAndSyncFlag(String fileId, String beginPos, String status, String syncFlag) {
        ContentValues values = new ContentValues();
        values.put("status", Integer.parseInt(status));
        values.put("sync_flg", Integer.parseInt(syncFlag));
        return mHelper.getWritableDatabase().update(TABLE, values, "file_id = ? AND CAST(begin_pos AS TEXT) = ?",
                new String[]{nz(fileId), nz(beginPos)});
    }

    public int updateSyncFlag(String fileId, String beginPos, String syncFlag) {
        ContentValues values = new ContentValues();
        values.put("sync_flg", Integer.parseInt(syncFlag));
        return mHelper.getWritableDatabase().update(TABLE, values, "file_id = ? AND CAST(begin_pos AS TEXT) = ?",
                new String[]{nz(fileId), nz(beginPos)});
    }

    public int updateById(long id, int status, int syncFlag) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("sync_flg", syncFlag);
        values.put("updated", System.currentTimeMillis());
        return mHelper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    @NonNull
    private List<AnnotationDto> query(String where, String[] args) {
        List<AnnotationDto> rows = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        try (Cursor c = db.query(TABLE,
                new String[]{"_id", "file_id", "begin_pos", "end_pos", "anno_type", "status", "sync_flg", "updated"},
                where, args, null, null, "updated DESC")) {
            while (c.moveToNext()) {
                rows.add(new AnnotationDto(c.getLong(0), c.getString(1), text(c, 2), text(c, 3),
                        c.getInt(4), c.getInt(5), c.getInt(6), c.getLong(7)));
            }
        }
        return rows;
    }

    /** A position column holds text when the provider wrote it, bytes when Room did. */
    @Nullable
    private static String text(Cursor c, int column) {
        switch (c.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_BLOB:
                return new String(c.getBlob(column), StandardCharsets.UTF_8);
            default:
                return c.getString(column);
        }
    }

    private static String nz(@Nullable String s) {
        return s != null ? s : "";
    }
}
