package com.lanretix.android.lismobookstore.viewer.db;

import androidx.annotation.Nullable;

/**
 * One row of the annotations_v1 table (a bookmark or a highlight), as AnnotationDao reads it. The
 * positions are CFI strings.
 */
public class AnnotationDto {
    private final long mId;
    @Nullable
    private final String mFileId;
    @Nullable
    private final String mBeginPos;
    @Nullable
    private final String mEndPos;
    private final int mAnnoType;
    private final int mStatus;
    private final int mSyncFlag;
    private final long mUpdated;

    AnnotationDto(long id, @Nullable String fileId, @Nullable String beginPos, @Nullable String endPos,
                  int annoType, int status, int syncFlag, long updated) {
        mId = id;
        mFileId = fileId;
        mBeginPos = beginPos;
        mEndPos = endPos;
        mAnnoType = annoType;
        mStatus = status;
        mSyncFlag = syncFlag;
        mUpdated = updated;
    }

    public long getId() {
        return mId;
    }

    @Nullable
    public String getFileId() {
        return mFileId;
    }

    @Nullable
    public String getBeginPos() {
        return mBeginPos;
    }

    /** Null for a bookmark. */
    @Nullable
    public String getEndPos() {
        return mEndPos;
    }

    /** AnnotationDao.TYPE_BOOKMARK or TYPE_HIGHLIGHT. */
    public int getAnnoType() {
        return mAnnoType;
    }

    /** AnnotationDao.STATUS_NORMAL or STATUS_DELETED. */
    public int getStatus() {
        return mStatus;
    }

    /** AnnotationDao.SYNC_REQUIRED or SYNC_NOT_REQUIRED. */
    public int getSyncFlag() {
        return mSyncFlag;
    }

    /** Last change, in milliseconds. */
    public long getUpdated() {
        return mUpdated;
    }
}
