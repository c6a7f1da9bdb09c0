package kr.co.branetor.world.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public final class KBSWorldDatabaseSchema {
	
	public static final String TAG = "KBSWorldDatabaseSchema";
	
	public interface BasePodcastColumns extends BaseColumns {
		public static final String FILENAME = "filename";
		public static final String DESCRITION = "descrition";
		public static final String LANGUAGE = "language";
		public static final String IMAGEURL = "imageurl";
		
	}
	
	public static final class Podcast implements BasePodcastColumns{
		public static final String AUTHORITY = "podcast";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
		
		/**
		 * Returns the _id of the first row matching selection, or 0 when no row matches. Selection
		 * is passed with no arguments, so it must hold its values inline.
		 */
		public static Long checkDuplication(SQLiteDatabase db, String selection) {
			Long id = 0l;
			final String[] projection = new String[] { _ID };
			Cursor cursor = null;
			
			try{
				cursor = db.query(AUTHORITY, projection, selection, null, null, null, null);
				if (cursor != null && cursor.moveToNext()) {
					id = cursor.getLong(cursor.getColumnIndex(_ID));
				}								
			} finally{
				// Closing in finally releases the cursor even when the query or the read throws.
				if (cursor != null) {
					cursor.close();
				}
			}
			return id;
		}
	}
	
	public interface BaseScrapColumns extends BaseColumns {
		public static final String THUMBNAIL = "thumbnail";
		public static final String TITLE = "title";
		public static final String URL = "url";
		public static final String IMAGEURL = "imageurl";
		public static final String DATE = "date";
		
	}
	
	public static final class Scrap implements BaseScrapColumns{
		public static final String AUTHORITY = "scrap";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
		
		/**
		 * Same lookup as Podcast.checkDuplication, run against the scrap table.
		 */
		public static Long checkDuplication(SQLiteDatabase db, String selection) {
			Long id = 0l;
			final String[] projection = new String[] { _ID };
			Cursor cursor = null;
			
			try{
				cursor = db.query(AUTHORITY, projection, selection, null, null, null, null);
				if (cursor != null && cursor.moveToNext()) {
					id = cursor.getLong(cursor.getColumnIndex(_ID));
				}								
			} finally{
				if (cursor != null) {
					cursor.close();
				}
			}
			return id;
		}
	}	

}
