package viewer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * What the app knows about the book open in the reader: its file id (the item's aid), its reading
 * status and whether it is kept out of read tracking, and, once the reader knows them, the book's
 * store service ids and whether its last page was reached (the application records the read end
 * position from these). The reader screen makes one when it opens a
 * book and hands it to the application (setReaderInformation) and here (setCurrent). The
 * annotations provider asks for the open book's file id, and after a bookmark or highlight change
 * asks the reader, through a local broadcast (ACTION_REFRESH), to show its markups again.
 */
public class ReaderInformation {
    /** Local broadcast that the open book's markups changed. */
    public static final String ACTION_REFRESH = "viewer.PageSeekerView.ACTION_REFRESH";

    @Nullable
    private static volatile ReaderInformation sCurrent;

    @Nullable
    private final String mFileId;
    private final int mReadingStatus;
    private final boolean bExcluded;
    /** The store service ids of the open book, "" until the reader knows them. */
    @NonNull
    private volatile String mStoreServiceIds = "";
    /** Whether the reader reached the end of the book. */
    private volatile boolean bFinished;

    public ReaderInformation(@Nullable String fileId, int readingStatus, boolean excluded) {
        mFileId = fileId;
        mReadingStatus = readingStatus;
        bExcluded = excluded;
    }

    /** The book now open in the reader; null when the reader closes. */
    public static void setCurrent(@Nullable ReaderInformation info) {
        sCurrent = info;
    }

    @Nullable
    public static ReaderInformation getCurrent() {
        return sCurrent;
    }

    /** The file id of the book open in the reader, "" when none is open. */
    @NonNull
    public static String getCurrentFileId(@NonNull Context context) {
        ReaderInformation current = sCurrent;
        return current != null && !TextUtils.isEmpty(current.mFileId) ? current.mFileId : "";
    }

    /** Tells the open reader that the book's markups changed. */
    public static void refreshView(@NonNull Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH));
    }

    @Nullable
    public String getFileID() {
        return mFileId;
    }

    public int getReadingStatus() {
        return mReadingStatus;
    }

    public boolean isExcluded() {
        return bExcluded;
    }

    /** The store service ids of the open book, "" when not known. */
    @NonNull
    public String getStoreServiceIds() {
        return mStoreServiceIds;
    }

    public void setStoreServiceIds(@Nullable String storeServiceIds) {
        mStoreServiceIds = storeServiceIds != null ? storeServiceIds : "";
    }

    /** True once the reader has shown the last page of the book. */
    public boolean isFinished() {
        return bFinished;
    }

    public void setFinished(boolean finished) {
        bFinished = finished;
    }
}
