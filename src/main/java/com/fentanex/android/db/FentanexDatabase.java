package com.fentanex.android.db;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;

/**
 * The data from SQL 
 */
public class FentanexDatabase {

	// Helper that creates and opens the database
    private final FentanexOpenHelper mDatabaseOpenHelper;
    
    // Projection map of the columns
    private static final HashMap<String,String> mColumnMap = buildColumnMap();

    /**
     * Constructor
     * @param context The Context within which to work, used to create the DB
     */
    public FentanexDatabase(Context context) {
        // No database file is opened here; the helper opens or creates it on the first query.
        mDatabaseOpenHelper = new FentanexOpenHelper(context);
    }

    /**
     * The database holding the videoinfo table, opened (and created) on first use.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mDatabaseOpenHelper.getWritableDatabase();
    }

    /**
     * Builds a map for all columns that may be requested, which will be given to the 
     * SQLiteQueryBuilder. This is a good way to define aliases for column names, but must include 
     * all columns, even if the value is the key. This allows the ContentProvider to request
     * columns w/o the need to know real column names and create the alias itself.
     * 
     * @return Return map of Columns 
     */
    private static HashMap<String,String> buildColumnMap() {
        HashMap<String,String> map = new HashMap<String,String>();
        // Keys are the column names callers may ask for, and values are the SQL expressions used.
        // SQLiteQueryBuilder rejects any requested column that is not a key here.
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "suggest_text_1");
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, "suggest_text_2");
        // The rowid is exposed as _id because cursor adapters need a column with that name.
        map.put(BaseColumns._ID, "rowid AS " +
                BaseColumns._ID);
        // The same rowid is handed to search suggestions as the intent data id and the shortcut
        // id.
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }
    
    /**
     * Return a Cursor positioned at the word specified by rowId
     * 
     * @param rowId id of word to retrieve
     * @param columns The columns to include, if null then all are included
     * @return Cursor positioned to matching word, or null if not found.
     */
    public Cursor getWord(String rowId, String[] columns) {
        // The rowId is bound as an argument rather than joined into the SQL text, so its content
        // cannot change the statement.
        String selection = "rowid = ?";
        String[] selectionArgs = new String[] {rowId};

        return query(selection, selectionArgs, columns);
        
        /* This builds a query that looks like:
         *     SELECT <columns> FROM <table> WHERE rowid = <rowId>
         */
    }

    /**
     * Return a Cursor over all words that match given query
     * 
     * @param query The string to search for
     * @param columns The columns to include, if null then all are included
     * @return Cursor over all words that match, or null if none found.
     */
    public Cursor getWordMatches(String query, String[] columns) {
        String selection = SearchManager.SUGGEST_COLUMN_TEXT_1 + " MATCH ?";
        // The trailing "*" turns MATCH into a prefix search, so "pia" becomes "pia*" and also
        // matches "piano".
        String[] selectionArgs = new String[] {query+"*"};

        return query(selection, selectionArgs, columns);
    }

    /**
     * Performs a database query.
     * @param selection The selection clause
     * @param selectionArgs Selection arguments for "?" components in the selection
     * @param columns The columns to return from the query
     * @return A Cursor over all rows matching the query
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        /* The SQLiteBuilder provides a map for all possible columns requested to
         * actual columns in the database, creating a simple column alias mechanism
         * by which the ContentProvider does not need to know the real column names
         */
    	SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("FTSdictionary");
        builder.setProjectionMap(mColumnMap);

        // When columns is null, the builder returns every expression in the projection map.
        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, null);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }
    
    /**
     * This creates/opens the database.
     */
    private static class FentanexOpenHelper extends SQLiteOpenHelper {

        private final Context mHelperContext;
        private SQLiteDatabase mDatabase;

        /**
         * Constructor
         * @param context context in whih to operate
         */
        FentanexOpenHelper(Context context) {
            // Version 2 is stored in the file, and raising this number makes onUpgrade run on
            // existing installs.
            super(context, "dictionary", null, 2);
            mHelperContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The helper keeps the database it was handed during creation.
            mDatabase = db;
            mDatabase.execSQL("CREATE  TABLE videoinfo (_id integer  NOT NULl   ,title varchar(50) DEFAULT NULL,description varchar(50) DEFAULT NULL,period varchar(100) NOT NULL,cover_path varchar(100) NOT NULL,extend1_path varchar(100) DEFAULT NULL,extend2_path varchar(100) DEFAULT NULL,extend3_path varchar(100) DEFAULT NULL,extend4_path varchar(100) DEFAULT NULL,video_path varchar(100) NOT NULL,lock_status varchar(100) NOT NULL,instrument_ids varchar(100) DEFAULT NULL,composer_id varchar(100) DEFAULT NULL,user_id varchar(100) DEFAULT NULL,height varchar(100) NOT NULL,width varchar(100) NOT NULL,create_time  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,is_upload boolean default false,PRIMARY KEY (_id));");
            // Columns the comment-video rows of the upload queue need.
            mDatabase.execSQL("ALTER TABLE videoinfo ADD COLUMN type integer DEFAULT 0");
            mDatabase.execSQL("ALTER TABLE videoinfo ADD COLUMN video_id varchar(100) DEFAULT NULL");
            mDatabase.execSQL("ALTER TABLE videoinfo ADD COLUMN content varchar(200) DEFAULT NULL");
            mDatabase.execSQL("ALTER TABLE videoinfo ADD COLUMN convert_type integer DEFAULT 0");
            // The words getWord and getWordMatches search.
            mDatabase.execSQL("CREATE VIRTUAL TABLE FTSdictionary USING fts3 (suggest_text_1, suggest_text_2)");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("FentanexDatabase", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Upgrading drops the tables and rebuilds them, so every stored row is lost and nothing
            // is migrated.
            db.execSQL("DROP TABLE IF EXISTS FTSdictionary");
            db.execSQL("DROP TABLE IF EXISTS videoinfo");
            onCreate(db);
        }
    }
}
