/*
 * Static helpers that pass each call unchanged to the resolver method of the same name and hand
 * back its result.
 */
package kr.co.branetor.world.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs inserts, queries and deletes through the given ContentResolver.
 */
public class SqliteWrapper {
	/**
	 * Returns the new row's address as the resolver gives it.
	 */
	public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
		return resolver.insert(uri, values);
	}
	
	/**
	 * Returns null when the resolver returns no cursor.
	 */
	public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}
	
	/**
	 * Returns the resolver's count of rows removed.
	 */
	public static int delete(Context context, ContentResolver resolver, Uri uri, String where, String[] selectionArgs) {
		return resolver.delete(uri, where, selectionArgs);
	}
}
