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

public class ScrapProvider extends ContentProvider {
	protected static final String TABLE = KBSWorldDatabaseSchema.Scrap.AUTHORITY;
    private static final String VND_SSP_DIR_SCRAP = "vnd.android.cursor.dir/"+TABLE;
    private static final String VND_SSP_DIR_SCRAP_ID = "vnd.android.cursor.item/"+TABLE;
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * Maps each scrap column to the same name.
     */
    private static final HashMap<String, String> PROJECTION_MAP;
    
    private static final int SCRAP = 0;
    private static final int SCRAP_ID = 1;
    
    private SQLiteOpenHelper mOpenHelper;
    
    static {
    	URL_MATCHER.addURI(TABLE, null, SCRAP);
    	URL_MATCHER.addURI(TABLE, "#", SCRAP_ID);
        
        PROJECTION_MAP = new HashMap<String, String>();
        
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Scrap._ID, KBSWorldDatabaseSchema.Scrap._ID);
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Scrap.THUMBNAIL, KBSWorldDatabaseSchema.Scrap.THUMBNAIL);
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Scrap.TITLE, KBSWorldDatabaseSchema.Scrap.TITLE);
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Scrap.URL, KBSWorldDatabaseSchema.Scrap.URL);
    	PROJECTION_MAP.put(KBSWorldDatabaseSchema.Scrap.IMAGEURL, KBSWorldDatabaseSchema.Scrap.IMAGEURL);
        PROJECTION_MAP.put(KBSWorldDatabaseSchema.Scrap.DATE, KBSWorldDatabaseSchema.Scrap.DATE);
    }
	
	@Override
	public boolean onCreate() {

		// Only fetches the helper; the database file is opened later, by the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = KBSWorldDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri url, final String[] projection, final String selection, final String[] selectionArgs, final String order) {

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (URL_MATCHER.match(url)) {
	        case SCRAP:{
	        	qBuilder.setTables(TABLE);
            	break;
            }

            case SCRAP_ID: {
            	qBuilder.setTables(TABLE);
				qBuilder.appendWhere("(" + KBSWorldDatabaseSchema.Scrap._ID + " = " + url.getPathSegments().get(0) + ")");
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No grouping or having is applied; order is passed through, and a null order leaves row
        // order to SQLite.
        final Cursor result = qBuilder.query(db, projection, selection, selectionArgs, null, null, order);

        // Ties the cursor to this URI so that change notifications sent by the write methods reach
        // anyone observing the cursor.
        result.setNotificationUri(getContext().getContentResolver(), url);

        return result;
	}

	@Override
	public String getType(Uri uri) {
		
        switch (URL_MATCHER.match(uri)) {
        case SCRAP:
            // The dir type describes the whole table, the item type one row.
            return VND_SSP_DIR_SCRAP;
            
        case SCRAP_ID:
        	return VND_SSP_DIR_SCRAP_ID;
            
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
        case SCRAP:
            row = db.update(TABLE, values, selection, selectionArgs);
            break;
        case SCRAP_ID:
        	// Only the id chooses the row here: selection and selectionArgs are dropped, and a
        	// digit string too long for a long makes parseLong throw NumberFormatException.
        	row = db.update(TABLE, values,
        			KBSWorldDatabaseSchema.Scrap._ID + " =" + Long.parseLong(uri.getPathSegments().get(0)), null);
                break;
        default:
            throw new IllegalArgumentException("update Unknown URI " + uri);
        }
        
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URL_MATCHER.match(uri) != SCRAP) {
            throw new IllegalArgumentException("insert Unknown URI " + uri);
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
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
        case SCRAP:
            deletedCount = db.delete(TABLE, selection, selectionArgs);
            break;

        case SCRAP_ID:
            final String scrapId = uri.getPathSegments().get(0);
            // With scrapId 12 and selection "date<?" the clause becomes "_id=12 AND (date<?)"; an
            // empty or null selection leaves just "_id=12".
            deletedCount = db.delete(TABLE, KBSWorldDatabaseSchema.Scrap._ID + "=" + scrapId
            		+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("delete Unknown URI " + uri);
        }

        // The notification goes out on the URI as given, whether or not any row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedCount;
	}

	 
}
