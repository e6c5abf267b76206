/*
 * Keeps download ranges in one SQLite table, one row per thread and URL, so that a later start can
 * read back how far each range got. saveSegments inserts rows, updateSegment moves a row's
 * completed count, getSegments reads a URL's rows in thread order, and delete drops them once the
 * download is done.
 */
package com.ixsanex.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ranges of each URL in SQLite so that a new start resumes them. The store is used again
 * after close(), so each call opens the database that it needs.
 */
final class DownloadDatabase extends SQLiteOpenHelper {

	DownloadDatabase(Context context) {
		// Version 1 with an empty onUpgrade: the table is created once, on the first open of
		// download.db.
		super(context, "download.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// There is no key or unique constraint, so saving the same thread and URL twice leaves two
		// rows, and updates and reads then touch both.
		db.execSQL("CREATE TABLE segment (thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, complete_size INTEGER, url TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts one row per segment without a transaction, so each execSQL commits on its own; an
	 * empty list writes nothing.
	 */
	public final void saveSegments(List<DownloadSegment> segments) {
		SQLiteDatabase db = getWritableDatabase();
		for (DownloadSegment d : segments) {
			db.execSQL("INSERT INTO segment (thread_id, start_pos, end_pos, complete_size, url) VALUES (?, ?, ?, ?, ?)",
					new Object[] { d.getThreadId(), d.getStartPos(), d.getEndPos(), d.getCompleteSize(), d.getUrl() });
		}
	}

	/**
	 * Columns are read by index in SELECT order, and the url comes from the argument rather than
	 * from the row. An unknown url gives an empty list.
	 */
	public final List<DownloadSegment> getSegments(String url) {
		List<DownloadSegment> segments = new ArrayList<DownloadSegment>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT thread_id, start_pos, end_pos, complete_size FROM segment WHERE url = ? ORDER BY thread_id",
				new String[] { url });
		while (cursor.moveToNext()) {
			segments.add(new DownloadSegment(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), url));
		}
		cursor.close();
		return segments;
	}

	/**
	 * Changes only complete_size, and start and end stay as saved. A threadId with no row for this
	 * url updates nothing, without any error.
	 */
	public final void updateSegment(int threadId, int completeSize, String url) {
		getWritableDatabase().execSQL("UPDATE segment SET complete_size = ? WHERE thread_id = ? AND url = ?",
				new Object[] { completeSize, threadId, url });
	}

	public final void delete(String url) {
		getWritableDatabase().execSQL("DELETE FROM segment WHERE url = ?", new Object[] { url });
	}
}
