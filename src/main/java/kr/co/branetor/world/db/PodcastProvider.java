package kr.co.branetor.world.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class PodcastProvider extends ContentProvider {
	protected static final String TABLE = KBSWorldDatabaseSchema.Podcast.AUTHORITY;
    private static final String VND_SSP_DIR_PODCAST = "vnd.android.cursor.dir/"+TABLE;
    private static final String VND_SSP_DIR_PODCAST_ID = "vnd.android.cursor.item/"+TABLE;
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * Holds each podcast column name mapped to itself.
     */
    private static final HashMap<String, String> PROJECTION_MAP;
    
    private static final int PODCAST = 0;
    private static final int PODCAST_ID = 1;
    
    private SQLiteOpenHelper mOpenHelper;
    
    static {
    	URL_MATCHER.addURI(TABLE, null, PODCAST);
    	URL_MATCHER.addURI(TABLE, "#", PODCAST_ID);
        
        PROJECTION_MAP = new HashMap<String, String>();
        
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Podcast._ID, KBSWorldDatabaseSchema.Podcast._ID);
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Podcast.FILENAME, KBSWorldDatabaseSchema.Podcast.FILENAME);
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Podcast.DESCRITION, KBSWorldDatabaseSchema.Podcast.DESCRITION);
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Podcast.LANGUAGE, KBSWorldDatabaseSchema.Podcast.LANGUAGE);
    	PROJECTION_MAP.put(KBSWorldDatabaseSchema.Podcast.IMAGEURL, KBSWorldDatabaseSchema.Podcast.IMAGEURL);
    }
	
	@Override
	public boolean onCreate() {

		// Because the helper is a singleton, this provider and ScrapProvider share one helper and
		// its database.
		mOpenHelper = KBSWorldDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri url, final String[] projection, final String selection, final String[] selectionArgs, final String order) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (URL_MATCHER.match(url)) {
	        case PODCAST:{
            	qBuilder.setTables(TABLE);
            	break;
            }

            case PODCAST_ID: {
            	qBuilder.setTables(TABLE);
				// For a row URI the id test goes into the builder's WHERE, which
				// SQLiteQueryBuilder joins with the caller's selection by AND.
				qBuilder.appendWhere("(" + KBSWorldDatabaseSchema.Podcast._ID + " = " + url.getPathSegments().get(0) + ")");
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final Cursor result = qBuilder.query(db, projection, selection, selectionArgs, null, null, order);

        // Registers the cursor for this URI so that notifyChange from the write methods reaches
        // whoever observes it.
        result.setNotificationUri(getContext().getContentResolver(), url);

        return result;
	}

	@Override
	public String getType(Uri uri) {
		
        switch (URL_MATCHER.match(uri)) {
        case PODCAST:
            return VND_SSP_DIR_PODCAST;
            
        case PODCAST_ID:
        	return VND_SSP_DIR_PODCAST_ID;
            
        default:
            throw new IllegalArgumentException("getType Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int uriType = URL_MATCHER.match(uri);
		int row = 0;
	
		switch (uriType) {
		case PODCAST:
			row = db.update(TABLE, values, selection, selectionArgs);
			break;
		case PODCAST_ID:
			// For a row URI the caller's selection and selectionArgs are not used; only the id
			// picks the row, turned into a number by Long.parseLong before it goes into the
			// clause.
			row = db.update(TABLE, values,
					KBSWorldDatabaseSchema.Podcast._ID + " =" + Long.parseLong(uri.getPathSegments().get(0)), null);
				break;
		default:
			throw new IllegalArgumentException("update Unknown URI " + uri);
		}
		
		// Notifies even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return row;		
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URL_MATCHER.match(uri) != PODCAST) {
			throw new IllegalArgumentException("insert Unknown URI " + uri);
		}
		
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// db.insert returns -1 when the row cannot be written, and the check below turns that into
		// an SQLException.
		final long rowId = db.insert(TABLE, null, values);
		
		if (rowId > 0) {
			getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(uri, rowId), null);
			return ContentUris.withAppendedId(uri, rowId);
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int uriType = URL_MATCHER.match(uri);
		int deletedCount = 0;
		
		switch (uriType) {
		case PODCAST:
			deletedCount = db.delete(TABLE, selection, selectionArgs);
			break;
		case PODCAST_ID:
			final String podcastId = uri.getPathSegments().get(0);
			// Unlike update, the row form keeps the caller's selection by joining it with AND,
			// e.g. "_id=5 AND (filename=?)", with selectionArgs still bound to it.
			deletedCount = db.delete(TABLE, KBSWorldDatabaseSchema.Podcast._ID + "=" + podcastId
			+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("delete Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return deletedCount;
	}

	 
}
