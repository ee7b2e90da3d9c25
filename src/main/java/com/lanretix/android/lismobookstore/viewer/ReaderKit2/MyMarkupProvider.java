/*
 * Serves a single SQLite table, "markup", through a content provider. URIs ending in
 * "markup/<number>" match code 0 and address one row by its SQLite rowid; URIs ending in "markup"
 * match code 1 and address the whole table. insert appends the new rowid to the URI it was given,
 * so the result can be passed back to query or delete as a code-0 URI. dbHelper is created in
 * onCreate and must exist before any other call.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class MyMarkupProvider extends ContentProvider implements BaseColumns {

	/**
	 * Codes pass through mapMatch unchanged, so unmatched URIs give UriMatcher.NO_MATCH (-1).
	 */
	public static final MarkupUriMatcher uriMatcher = new MarkupUriMatcher(UriMatcher.NO_MATCH);

	public MarkupDatabaseHelper dbHelper;

	static {
		uriMatcher.addURI("com.draratro.sme.sampleforkddi.markup", "markup/#", 0);
		uriMatcher.addURI("com.draratro.sme.sampleforkddi.markup", "markup", 1);
	}

	public MyMarkupProvider() {
	}

	@NonNull
	public final SQLiteDatabase readableDatabase() {
		return dbHelper.getReadableDatabase();
	}

	@NonNull
	public final SQLiteDatabase writableDatabase() {
		return dbHelper.getWritableDatabase();
	}

	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		int delCount = 0;
		// For an unmatched URI nothing is deleted and 0 is returned, but observers are still
		// notified.
		switch (uriMatcher.match(uri)) {
			case 0:
				// For ".../markup/5" the segments are ["markup", "5"], so this yields "5". Any
				// extra selection is ANDed inside parentheses, so its own OR clauses stay grouped.
				// The id is the row id that insert returned; the _id column stays null.
				String id = uri.getPathSegments().get(1);
				delCount = writableDatabase().delete("markup", "rowid = " + id
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case 1:
				delCount = writableDatabase().delete("markup", selection, selectionArgs);
				break;
		}
		if (getContext() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return delCount;
	}

	@Override
	public String getType(@NonNull Uri uri) {
		String str = null;
		switch (uriMatcher.match(uri)) {
			case 0:
				// Code 0 is a single item and code 1 a directory; any other URI throws.
				str = "vnd.android.cursor.item/cnd.com.sony.sme.sampleforkddi.markup.provider.markup";
				break;
			case 1:
				str = "vnd.android.cursor.dir/cnd.com.sony.sme.sampleforkddi.markup.provider.markup";
				break;
			case -1:
			default:
				throw new UnsupportedOperationException("Not yet implemented:" + uri);
		}
		return str;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		Uri newUri = null;
		// The URI is not matched here. With ".../markup" and a new rowid of 7, the result is
		// ".../markup/7". SQLite returns -1 on failure, so then null comes back and no one is
		// notified.
		long rowID = writableDatabase().insert("markup", "", values);
		if (rowID > 0) {
			newUri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(newUri, null);
		}
		return newUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new MarkupDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int match = uriMatcher.match(uri);
		queryBuilder.setTables("markup");

		if (match == 0) {
			// Single-row URIs are restricted to that row id; the caller's selection is combined
			// with it by the builder.
			queryBuilder.appendWhere("rowid = " + uri.getPathSegments().get(1));
		}

		if (TextUtils.isEmpty(sortOrder)) {
			// Without a caller order, rows sort by the _id column.
			sortOrder = _ID;
		}

		cursor = queryBuilder.query(readableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

		if (getContext() != null) {
			// Cursors watching this URI can then react to the change notifications sent by insert
			// and delete.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Any update call throws; rows can only be inserted, queried or deleted.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public static class MarkupDatabaseHelper extends SQLiteOpenHelper {


		public MarkupDatabaseHelper(Context context) {
			// Database version 2; an older on-device version goes through onUpgrade.
			super(context, "epubMarkup", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// No primary key is declared, so rows are identified by SQLite's implicit rowid, which
			// is what the single-row URIs use.
			db.execSQL("CREATE TABLE markup (_id integer,type integer,content_path text,start_cfi text,end_cfi text,"
					+ "text text,"
					+ "page_number integer,"
					+ "thumbnail text"
					+");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Upgrading discards every stored markup and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS markup");

			onCreate(db);
		}
	}

	public static class MarkupUriMatcher extends UriMatcher {
		public MarkupUriMatcher(int uriCode) {
			super(uriCode);
		}

		public final int mapMatch(int mapped) {
			return mapped;
		}

		@Override
		public int match(Uri uri) {
			return mapMatch(super.match(uri));
		}
	}
}
