/*
 * Runs the annotation Dao and the annotations content provider on Robolectric's SQLite, inserting
 * rows as raw ContentValues and reading them back through the Dao. The first test stays inside the
 * Dao: it inserts a row, counts it, finds it by file id and both positions, and then updates its
 * status by row id. The second test inserts a bookmark whose position is stored as bytes and
 * deletes it through the provider, with a current ReaderInformation set before the call and
 * cleared after it. Each test uses its own file id, so get(0) on the related annotations reads
 * that test's row.
 */
package com.lanretix.android.lismobookstore.viewer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import viewer.ReaderInformation;

/**
 * The reader's annotations table: a highlight is stored once per range, found again by its
 * positions, and a deletion only marks it (to be synced) instead of removing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationDaoTest {
    @Test
    public void storesFindsAndMarksAHighlightDeleted() {
        AnnotationDao dao = AnnotationDao.getInstance(ApplicationProvider.getApplicationContext());
        // The two positions differ only in their last offset (0 and 12), and together they are the
        // key the lookups below match on.
        String begin = "epubcfi(/6/4!/4/2/1:0)";
        String end = "epubcfi(/6/4!/4/2/1:12)";

        ContentValues values = new ContentValues();
        values.put("file_id", "A001");
        values.put("anno_type", AnnotationDao.TYPE_HIGHLIGHT);
        values.put("markuptitle", "a marked line");
        values.put("begin_pos", begin);
        values.put("end_pos", end);
        values.put("status", AnnotationDao.STATUS_NORMAL);
        values.put("sync_flg", AnnotationDao.SYNC_REQUIRED);
        // A fixed timestamp keeps the row independent of the clock.
        values.put("updated", 1000L);
        // A result of zero or less fails here, before any lookup depends on the row.
        assertTrue(dao.insertAnnotation(values) > 0);

        // Exactly one row matches the file id and both positions after a single insert.
        assertEquals(1, dao.countSameHighlights("A001", begin, end));
        AnnotationDto found = dao.findAnnotation("A001", begin, end);
        assertNotNull(found);
        assertEquals(AnnotationDao.TYPE_HIGHLIGHT, found.getAnnoType());
        // A null end position does not match the stored range, so begin alone finds nothing.
        assertNull(dao.findAnnotation("A001", begin, null));

        // The update must change exactly one row, the one with the id just found, and it keeps the
        // row flagged for sync.
        assertEquals(1, dao.updateById(found.getId(), AnnotationDao.STATUS_DELETED, AnnotationDao.SYNC_REQUIRED));
        // The row is still returned after the update, so the status change did not remove it, and
        // its end position is kept.
        AnnotationDto deleted = dao.findRelatedAnnotations("A001").get(0);
        assertEquals(AnnotationDao.STATUS_DELETED, deleted.getStatus());
        assertEquals(end, deleted.getEndPos());
    }

    @Test
    public void deletingABookmarkNotYetSyncedMarksItDeleted() {
        AnnotationDao dao = AnnotationDao.getInstance(ApplicationProvider.getApplicationContext());
        // A bookmark has only a begin position, so no end_pos is put.
        String begin = "epubcfi(/6/8!/4/2:0)";

        // A bookmark as the app's database layer stores it: its position as bytes.
        ContentValues values = new ContentValues();
        values.put("file_id", "A002");
        values.put("anno_type", AnnotationDao.TYPE_BOOKMARK);
        values.put("markuptitle", "a page");
        // The stored value is UTF-8 bytes, while the provider receives the same position as a
        // String selection argument; the count of 1 below shows that the two match.
        values.put("begin_pos", begin.getBytes(StandardCharsets.UTF_8));
        values.put("status", AnnotationDao.STATUS_NORMAL);
        values.put("sync_flg", AnnotationDao.SYNC_REQUIRED);
        values.put("updated", 1000L);
        assertTrue(dao.insertAnnotation(values) > 0);

        // The reader has the book open and deletes the bookmark through the annotations provider.
        ReaderInformation.setCurrent(new ReaderInformation("A002", 0, false));
        try {
            AnnotationsDbContentProvider provider = Robolectric.setupContentProvider(AnnotationsDbContentProvider.class);
            Uri uri = Uri.parse("content://com.lanretix.android.lismobookstore.annotationsprovider/annotations/filepath/book");
            // The selection is null, so the position passed as the only argument is what picks the
            // row.
            assertEquals(1, provider.delete(uri, null, new String[]{begin}));
        } finally {
            // Clearing the current reader in finally keeps book A002 from appearing open to later
            // code, even when the delete fails.
            ReaderInformation.setCurrent(null);
        }

        AnnotationDto deleted = dao.findRelatedAnnotations("A002").get(0);
        assertEquals(AnnotationDao.STATUS_DELETED, deleted.getStatus());
        // The row keeps its sync flag, so the deletion stays pending for sync.
        assertEquals(AnnotationDao.SYNC_REQUIRED, deleted.getSyncFlag());
    }
}
