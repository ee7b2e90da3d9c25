/*
 * Serves reader annotations (bookmarks and highlights) stored in the annotations_v1 table through
 * a content-provider interface. Queries read the table directly. Inserts and deletes go through
 * AnnotationDao, stamp the current book's file id from ReaderInformation and mark rows for server
 * sync. Sample files are handled apart: their inserts are not flagged for sync, and their deletes
 * remove rows outright, whereas other files get soft deletes that set a deleted status. After an
 * insert into a non-sample book, or a soft delete of a bookmark or highlight, the reader view is
 * refreshed and an operation log entry is sent through appLogger.
 */
package com.lanretix.android.lismobookstore.viewer.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import viewer.ReaderInformation;
import logging.Logger;
import app.repository.AppLogger;
import app.util.CalendarUtil;
import app.util.ContentIdFactory;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.CrashlyticsRepositoryImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AnnotationsDbContentProvider extends ContentProvider {

    /**
     * Codes: 0 is the whole table, 1 is annotations/filepath/ followed by any one segment, and 2
     * is annotations/id/ followed by a number. Unmatched URIs give UriMatcher.NO_MATCH, which is
     * -1.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public DatabaseHelper databaseHelper;
    /**
     * Receives the operation log codes written after successful inserts and deletes.
     */
    public AppLogger appLogger = CrashlyticsRepositoryImpl.INSTANCE;

    static {
        URI_MATCHER.addURI("com.lanretix.android.lismobookstore.annotationsprovider", "annotations", 0);
        URI_MATCHER.addURI("com.lanretix.android.lismobookstore.annotationsprovider", "annotations/filepath/*", 1);
        URI_MATCHER.addURI("com.lanretix.android.lismobookstore.annotationsprovider", "annotations/id/#", 2);
    }

    @Override
    public boolean onCreate() {
        // The shared helper is fetched once here; query and the sample-file branch of delete open
        // their databases from it.
        databaseHelper = DatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Only codes 0 and 1 are queried. The id URI (code 2) and unmatched URIs fall to default
        // and return null.
        switch (URI_MATCHER.match(uri)) {
            case 0:
                // Code 0 passes the caller's selection, arguments and sort order through
                // unchanged, so any rows can be read, deleted ones included.
                cursor = db.query("annotations_v1", projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case 1:
                // For a file path URI the caller's selection is ignored. Only status 0 rows are
                // returned whose bookpath equals the URI's full path, which still carries the
                // annotations/filepath/ prefix.
                cursor = db.query("annotations_v1", projection, "bookpath = ? AND status = 0",
                        new String[]{uri.getPath()}, null, null, sortOrder);
                break;
            default:
                cursor = null;
                break;
        }
        // Registering the URI lets observers be notified of changes. Without a context there is no
        // resolver, so the cursor is closed and null is returned rather than an open cursor.
        if (cursor != null) {
            if (getContext() != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } else {
                cursor.close();
                cursor = null;
            }
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }


    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Logger.log("AnnotationsDbContentProvider.insert");
        // Stays 0 unless an insert runs. A skipped highlight, or an unrecognised anno_type,
        // therefore yields a URI ending in /0.
        long longId = 0;
        String file_id = "";

        // Without a context, file_id stays empty and any file_id the caller put in values is kept.
        // The empty id is then what isSampleFile and countSameHighlights receive.
        if (getContext() != null) {
            file_id = ReaderInformation.getCurrentFileId(getContext());
        }

        if (!TextUtils.isEmpty(file_id)) {
            values.put("file_id", file_id);
        }

        // Every insert is stored with normal status, whatever the caller sent. The sync flag is
        // then chosen by whether the current file is a sample.
        values.put("status", AnnotationDao.STATUS_NORMAL);

        if (!ContentIdFactory.isSampleFile(file_id)) {
            values.put("sync_flg", AnnotationDao.SYNC_REQUIRED);
        }else{
            values.put("sync_flg", AnnotationDao.SYNC_NOT_REQUIRED);
        }
        Logger.log("BOOKMARK_TITLE : " + values.get("markuptitle"));
        Logger.log("BEGIN_POS : " + values.get("begin_pos"));
        Logger.log("END_POS : " + values.get("end_pos"));
        Logger.log("UPDATED_DATE(before) : " + values.get("updated"));
        Logger.log("CREATED_DATE(before) : " + values.get("created"));

        // check Annotations Type
        String anno_type = (String) values.get("anno_type");
        int SameHighlightCount = 0;

        // Highlights only: the title is capped, duplicates are counted, and both timestamps are
        // set to now, overwriting the caller's created and updated values. markuptitle, begin_pos
        // and end_pos must be present, since each is read with toString.
        if (anno_type != null && (anno_type.equals(String.valueOf(AnnotationDao.TYPE_HIGHLIGHT)))) {
            // check length
            if (values.get("markuptitle").toString().length() > 100) {
                // Example: a 150-character title keeps characters 0 to 99, so 100 remain.
                values.put("markuptitle",
                        values.get("markuptitle").toString().substring(0, 100));
                Logger.log("BOOKMARK_TITLE.substring:" + values.get("markuptitle"));
            }

            String begin_pos = values.get("begin_pos").toString();
            String end_pos = values.get("end_pos").toString();

            AnnotationDao anotationsDao = AnnotationDao.getInstance(getContext());
            // Counts existing highlights in this file with the same begin and end positions; any
            // non-zero count stops the insert below.
            SameHighlightCount = anotationsDao.countSameHighlights(file_id, begin_pos, end_pos);
            Logger.log("SameHighlightCount : " + SameHighlightCount);

            long nowTime = new Date().getTime();
            Logger.log("long nowTime : " + nowTime);
            values.put("created", nowTime);
            values.put("updated", nowTime);
        }

        // Bookmarks are inserted as given, with no duplicate or title check. anno_type must be
        // stored as a String, because it is cast to String and compared with the type constants in
        // string form.
        AnnotationDao anotationsDao = AnnotationDao.getInstance(getContext());
        if (anno_type != null && (anno_type.equals(String.valueOf(AnnotationDao.TYPE_BOOKMARK)))) {
            longId = anotationsDao.insertAnnotation(values);
            Logger.log("ANNOTAIONS_TYPE_BOOKMARKinsert.longId = " + longId);
        } else if (anno_type != null && (anno_type.equals(String.valueOf(AnnotationDao.TYPE_HIGHLIGHT)))) {
            // A highlight is inserted only when no identical span exists and its title is
            // non-empty. Otherwise the method returns early with /0 appended, skipping the refresh
            // and the operation log.
            if ((SameHighlightCount == 0)
                    && !TextUtils.isEmpty(values.get("markuptitle").toString())) {
                longId = anotationsDao.insertAnnotation(values);
                Logger.log("ANNOTAIONS_TYPE_HIGHLIGHT.insert.longId = " + longId);
            } else {
                Logger.log("ANNOTAIONS_TYPE_HIGHLIGHT.no insert.longId = " + longId);
                return Uri.withAppendedPath(uri, String.valueOf(longId));
            }
        }

        // A negative id from insertAnnotation gives null. For non-sample files, updated must hold
        // a long here: highlights got it above, while bookmarks must bring it from the caller.
        if (longId >= 0) {
            if (!ContentIdFactory.isSampleFile(file_id)) {
                String bookmark_title = (String)values.get("markuptitle");
                String BEGIN_POS = (String)values.get("begin_pos");
                String END_POS = (String)values.get("end_pos");
                long updateTime = (long)values.get("updated");
                Logger.log("UPDATED_DATE(after) : " + values.get("updated"));
                Logger.log("CREATED_DATE(after) : " + values.get("created"));
                Calendar updateCal = Calendar.getInstance();
                updateCal.setTimeInMillis(updateTime);
                CalendarUtil.formatDateTime(updateCal);

                // Tells the reader to redraw so the new mark appears. Sample books skip both this
                // and the operation log.
                ReaderInformation.refreshView(getContext());

                // Only bookmark and highlight inserts are logged, each with its own operation
                // code.
                if (anno_type != null && (anno_type.equals(String.valueOf(AnnotationDao.TYPE_BOOKMARK)))) {
                    appLogger.setOperationLog(26);
                } else if (anno_type != null && (anno_type.equals(String.valueOf(AnnotationDao.TYPE_HIGHLIGHT)))) {
                    appLogger.setOperationLog(33);
                }
            }
            return Uri.withAppendedPath(uri, String.valueOf(longId));
        }else{
            return null;
        }

    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Codes 1 and 2 share one path and ignore the URI's last segment. The target comes from
        // the current file id and selectionArgs: begin position first, optional end position
        // second. The whole-table code deletes nothing and returns 0.
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case 0:
                return 0;
            case 1:
            case 2:
                String file_id = "";
                String begin_pos = null;
                String end_pos = null;

                if (getContext() != null) {
                    file_id = ReaderInformation.getCurrentFileId(getContext());
                }

                // beginPosを引数から取得
                if (selectionArgs != null) {
                    begin_pos = selectionArgs[0];
                }

                // endPosを引数から取得
                if (selectionArgs != null && selectionArgs.length >= 2) {
                    end_pos = selectionArgs[1];
                }

                // begin_posがnullの時NGとする
                if (begin_pos == null) {
                    Logger.log("delete annotation NG. beginPos is null.");
                    // -1 marks a rejected request, kept apart from a 0 row count.
                    return -1;
                }

                // サンプルファイルの判定
                if (ContentIdFactory.isSampleFile(file_id)) {
                    // Sample rows are hard-deleted and the row count is returned, with no refresh
                    // or log. Positions are compared as text so the string arguments match numeric
                    // column values too. A null end_pos matches only rows whose end_pos is NULL.
                    SQLiteDatabase db = databaseHelper.getWritableDatabase();
                    // サンプルファイルはDBから削除する。
                    return (end_pos == null) ?
                            db.delete(
                                    "annotations_v1",
                                    "file_id = ? AND CAST(begin_pos AS TEXT) = ? AND end_pos is NULL",
                                    new String[]{file_id, begin_pos}) :
                            db.delete(
                                    "annotations_v1",
                                    "file_id = ? AND CAST(begin_pos AS TEXT) = ? AND CAST(end_pos AS TEXT) = ?",
                                    new String[]{file_id, begin_pos, end_pos});
                }

                // 引数のFile_IDとbegin_posとend_posをもとに、ユーザーが指定した（DBに格納された）ブックマークかハイライトのデータを取得
                AnnotationDao anotationsDao = AnnotationDao.getInstance(getContext());
                // Looks up the requested mark by file id and positions; its status, type and id
                // drive every step below.
                AnnotationDto anoDto = anotationsDao.findAnnotation(file_id, begin_pos, end_pos);
                // anoDtoがnullの時NGとする
                if (anoDto == null) {
                    Logger.log("delete annotation NG bookmark. anoDto is null.");
                    return -1;
                }

                // 指定されたブックマークやハイライトと同じで、同期要のものがあるかを確認する
                //  ユーザーが指定した　：　anoDto
                //  すでにローカルDBにあるもの　：　findAnnotations
                List<AnnotationDto> findAnnotations = anotationsDao.findRelatedAnnotations(anoDto.getFileId());
                // Suppose an equal row, with the same status and begin_pos and an equal end_pos
                // (or either one null), is still waiting to sync. That row's status and flags are
                // updated, and that update count is returned. The first such
                // row decides the result.
                if (findAnnotations != null && findAnnotations.size() > 0){
                    // 通常状態かつ同期要のレコードが存在するかを確認
                    boolean existFlag = false;
                    // existFlag is true when any row of the file is normal and still needs sync,
                    // not only the requested row.
                    for (AnnotationDto annotationDto : findAnnotations) {
                        if (annotationDto.getStatus() == AnnotationDao.STATUS_NORMAL &&
                                annotationDto.getSyncFlag() == AnnotationDao.SYNC_REQUIRED) {
                            existFlag = true;
                            break;
                        }
                    }

                    for (AnnotationDto annotationDto : findAnnotations) {
                        // A null begin position becomes an empty string so the comparison cannot
                        // throw. End positions match when equal or when either side is null.
                        String findBeginPos = annotationDto.getBeginPos() != null ? annotationDto.getBeginPos(): "";
                        if (annotationDto.getStatus() == anoDto.getStatus() &&
                                findBeginPos.equals(anoDto.getBeginPos()) &&
                                (annotationDto.getEndPos() == null || anoDto.getEndPos() == null ||
                                        annotationDto.getEndPos().equals(anoDto.getEndPos())) &&
                                (annotationDto.getSyncFlag() == AnnotationDao.SYNC_REQUIRED)) {
                            Logger.log("delete annotation sync NG bookmark. don't sync server. status: " + annotationDto.getStatus());
                            // With existFlag set, the matching row is marked deleted and needing
                            // sync; without it, only its sync flag is set and its status stays.
                            // Example: if the requested mark is normal and the match needs sync,
                            // that same row already made existFlag true, so the first branch runs.
                            // Types other than bookmark and highlight do not return here, and the
                            // loop goes on.
                            if (anoDto.getAnnoType() == AnnotationDao.TYPE_BOOKMARK) {
                                int ret;
                                if (existFlag) {
                                    int status = AnnotationDao.STATUS_DELETED;
                                    int sync_flg = AnnotationDao.SYNC_REQUIRED;
                                    ret = anotationsDao.updateStatusAndSyncFlag(annotationDto.getFileId(), annotationDto.getBeginPos(),
                                            Integer.toString(status), Integer.toString(sync_flg));
                                } else {
                                    int sync_flg = AnnotationDao.SYNC_REQUIRED;
                                    ret = anotationsDao.updateSyncFlag(annotationDto.getFileId(), annotationDto.getBeginPos(), Integer.toString(sync_flg));
                                }
                                Logger.log("getAnnoType().ANNOTAIONS_TYPE_BOOKMARK ret : " + ret);

                                return ret;
                            } else if (anoDto.getAnnoType() == AnnotationDao.TYPE_HIGHLIGHT) {
                                int ret;
                                if(existFlag) {
                                    int status = AnnotationDao.STATUS_DELETED;
                                    int sync_flg = AnnotationDao.SYNC_REQUIRED;
                                    ret = anotationsDao.updateStatusAndSyncFlag(annotationDto.getFileId(), annotationDto.getBeginPos(),
                                            Integer.toString(status), Integer.toString(sync_flg));
                                }else {
                                    int sync_flg = AnnotationDao.SYNC_REQUIRED;
                                    ret = anotationsDao.updateSyncFlag(annotationDto.getFileId(), annotationDto.getBeginPos(), Integer.toString(sync_flg));
                                }
                                Logger.log("getAnnoType()ANNOTAIONS_TYPE_HIGHLIGHT.ret : " + ret);

                                return ret;
                            }
                        }
                    }
                }

                // ユーザーが指定したブックマークかハイライトのデータを格納しているレコードのstatusにDEL、sync_flgにSYNCを入れる
                int result = anotationsDao.updateById(anoDto.getId(), AnnotationDao.STATUS_DELETED, AnnotationDao.SYNC_REQUIRED);
                Logger.log("result=" + result);

                Logger.log("anoDto.getAnnoType():" + anoDto.getAnnoType());

                // Only bookmark and highlight deletes refresh the reader and log; the update count
                // is returned either way.
                if(anoDto.getAnnoType() == AnnotationDao.TYPE_BOOKMARK) {
                    ReaderInformation.refreshView(getContext());
                    Calendar updateCal = Calendar.getInstance();
                    updateCal.setTimeInMillis(anoDto.getUpdated());
                    CalendarUtil.formatDateTime(updateCal);
                    // 操作ログ.ブックマーク削除時
                    appLogger.setOperationLog(27);
                }else if(anoDto.getAnnoType() == AnnotationDao.TYPE_HIGHLIGHT){
                    ReaderInformation.refreshView(getContext());
                    Calendar updateCal = Calendar.getInstance();
                    updateCal.setTimeInMillis(anoDto.getUpdated());
                    CalendarUtil.formatDateTime(updateCal);
                    // 操作ログ.ハイライトを削除
                    appLogger.setOperationLog(34);
                }

                return result;
            default:
                break;
        }
        // Only an unmatched URI reaches this line, so the value returned is NO_MATCH, -1.
        return match;
    }
}
