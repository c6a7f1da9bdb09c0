/*
 * Creates and versions the SQLite database that holds the podcast and scrap tables. getInstance
 * hands every caller one shared helper, so both providers open the same file. On first open,
 * onCreate builds both tables; when the stored version is below DATABASE_VERSION, onUpgrade drops
 * them and rebuilds them empty.
 */
package kr.co.branetor.world.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.branetor.world.utils.LogUtils;

public class KBSWorldDatabaseHelper extends SQLiteOpenHelper
{
	
	private static final String TAG = "KBSWorldDatabaseHelper";

	static final String DATABASE_NAME = "kbsworld.db";
	
	/**
	 * Raising this number makes every existing install run onUpgrade, which discards all stored
	 * podcast and scrap rows.
	 */
	static final int DATABASE_VERSION = 13;
	
    private static KBSWorldDatabaseHelper mInstance;

    private KBSWorldDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Synchronized so that two providers starting at once cannot each build a helper; the context
     * passed on the first call is the one the helper keeps.
     */
    static synchronized KBSWorldDatabaseHelper getInstance(
            Context context) {
        if (mInstance == null) {
            mInstance = new KBSWorldDatabaseHelper(context);
        }
        return mInstance;
    }
    
	@Override
	public void onCreate(SQLiteDatabase db){
		createDefaultTable(db);
	}
	
	private void createDefaultTable(SQLiteDatabase dbDefault){
		// Each table is named after its schema's AUTHORITY, so provider URIs and tables share one
		// name; _id as INTEGER PRIMARY KEY lets SQLite assign the row id that insert returns.
		dbDefault.execSQL("CREATE TABLE " + KBSWorldDatabaseSchema.Podcast.AUTHORITY + " ("+ KBSWorldDatabaseSchema.Podcast._ID 
				+ " INTEGER PRIMARY KEY,"
				+ KBSWorldDatabaseSchema.Podcast.FILENAME+ " TEXT,"
				+ KBSWorldDatabaseSchema.Podcast.DESCRITION+ " TEXT,"
				+ KBSWorldDatabaseSchema.Podcast.LANGUAGE+ " TEXT,"
				+ KBSWorldDatabaseSchema.Podcast.IMAGEURL+ " TEXT"
				+ ");");
		
		dbDefault.execSQL("CREATE TABLE " + KBSWorldDatabaseSchema.Scrap.AUTHORITY + " ("+ KBSWorldDatabaseSchema.Scrap._ID 
				+ " INTEGER PRIMARY KEY,"
				+ KBSWorldDatabaseSchema.Scrap.THUMBNAIL + " TEXT,"
				+ KBSWorldDatabaseSchema.Scrap.TITLE + " TEXT,"
				+ KBSWorldDatabaseSchema.Scrap.URL + " TEXT,"
				+ KBSWorldDatabaseSchema.Scrap.IMAGEURL + " TEXT,"			
				+ KBSWorldDatabaseSchema.Scrap.DATE + " TEXT"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ".");
		
		if (newVersion <= oldVersion){
			return;
		}
		LogUtils.e(TAG, "Destroying all old data.");
		// The drop has to come before onCreate, since CREATE TABLE without IF NOT EXISTS fails on
		// a table that still exists.
		dropAll(db);
		onCreate(db);
	}
	
	private void dropAll(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS " + KBSWorldDatabaseSchema.Podcast.AUTHORITY);
		db.execSQL("DROP TABLE IF EXISTS " + KBSWorldDatabaseSchema.Scrap.AUTHORITY);
	}
}
