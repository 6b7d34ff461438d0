/*
 * Wraps one SQLite table of notes, each row holding a title, text, date, state and password as
 * text columns beside an auto-incremented id. A caller builds the adapter, calls open or openL to
 * get a writable or readable handle into db, runs the row methods, then calls close. Every row
 * method dereferences db, so calling one before an open throws. The nested helper creates the
 * table from the create statement on first use, and drops and recreates it when an older schema
 * version is found.
 */
package com.zalsaren.blocknotas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

@SuppressWarnings("deprecation")
public class DBAdapter {

	/**
	 * Column positions follow the order of ALL_KEYS, so cursors from getAllRows and getRow can be
	 * read by these indexes; reordering either side breaks every reader.
	 */
	public static final int COL_ROWID = 0;
    public static final int COL_TITULO = 1;
    public static final int COL_TEXTO = 2;
    public static final int COL_DATE = 3;
    public static final int COL_ESTADO = 4;
    public static final int COL_PASSWORD = 5;
    // CONSTANTES
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITULO = "titulo";
    public static final String KEY_TEXTO = "texto";
    public static final String KEY_DATE = "date";
    public static final String KEY_ESTADO = "estado";
    public static final String KEY_PASSWORD = "password";

    public static final String[] ALL_KEYS = new String[] { KEY_ROWID,
            KEY_TITULO, KEY_TEXTO, KEY_DATE, KEY_ESTADO, KEY_PASSWORD };

    public static final String DATABASE_NAME = "dbNotas";
    public static final String DATABASE_TABLE = "notas";
    /**
     * Raising this number makes the helper run onUpgrade on existing installs, which wipes every
     * stored note.
     */
    public static final int DATABASE_VERSION = 13;

    private static final String TAG = "DBAdapter";

    // DATABASE HELPER.
    private DatabaseHelper myDBHelper;

    private SQLiteDatabase db;

    private final Context context;

    public DBAdapter(Context ctx) {
        context = ctx;
        myDBHelper = new DatabaseHelper(context);

    }

    public DBAdapter open() {
    	
    	
        // On the first call this creates the database file and runs onCreate to build the table.
        db = myDBHelper.getWritableDatabase();
        return this;
    }

    public DBAdapter openL() {
        db = myDBHelper.getReadableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes db, so the adapter must be opened again before any further
     * row call.
     */
    public void close() {
        myDBHelper.close();
    }

    public long insertRow(String titulo, String texto, String date,
            String estado, String password ) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITULO, titulo);
        initialValues.put(KEY_TEXTO, texto);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_ESTADO, estado);
        initialValues.put(KEY_PASSWORD, password);

        // Returns the new row id, or -1 if the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    public boolean deleteRow(long rowId) {
        // rowId is a long, so this builds a selection such as _id=7.
        String where = KEY_ROWID + "=" + rowId;
        // True when at least one row was removed, false when no row had that id.
        return db.delete(DATABASE_TABLE, where, null) != 0;
    }
    public void deleteAll() {
        // Each row is deleted by id while iterating the cursor, so the adapter must have been
        // opened with open, not openL.
        Cursor c = getAllRows();
        int indiceRowId = c.getColumnIndexOrThrow(KEY_ROWID);
        if (c.moveToFirst()) {
            do {
                deleteRow(c.getLong(indiceRowId));
            } while (c.moveToNext());
        }
        c.close();
    }
    @SuppressWarnings("deprecation")
	public Cursor getAllRows() {
        String where = null;
        // A null selection returns every row, distinct and sorted by title ascending.
        Cursor c = 	db.query(true, DATABASE_TABLE, ALL_KEYS, 
        				where, null, null, null, KEY_TITULO+" ASC", null);
        // moveToFirst leaves an empty cursor unpositioned, so callers still need to check the move
        // before reading.
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getRow(long rowId) {
        String where = KEY_ROWID + "=" + rowId;
        // The id is the primary key, so the cursor holds one row or none.
        Cursor c = 	db.query(true, DATABASE_TABLE, ALL_KEYS, 
                			where, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    public boolean updateRow(long rowId, String titulo, String texto,
            String date, String estado, String password) {
        String where = KEY_ROWID + "=" + rowId;

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_TITULO, titulo);
        newValues.put(KEY_TEXTO, texto);
        newValues.put(KEY_DATE, date);
        newValues.put(KEY_ESTADO, estado);
        newValues.put(KEY_PASSWORD, password);

        // All five columns are overwritten, so a caller changing one field must pass the current
        // values of the rest; the result is true when a row was changed.
        return db.update(DATABASE_TABLE, newValues, where, null) != 0;
    }
    // Clase privada
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DATABASE_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion,
                            int newVersion) {
            Log.w(TAG, "Upgrading application's database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data!");
            // Dropping and then calling onCreate rebuilds an empty table with the current schema.
            _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(_db);
        }
      }
    // SQL Statement to create a new database.
    private static final String DATABASE_CREATE_SQL = "CREATE TABLE " + DATABASE_TABLE
            + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_TITULO + " TEXT, " + KEY_TEXTO + " TEXT, " + KEY_DATE
            + " TEXT, " + KEY_ESTADO + " TEXT, " + KEY_PASSWORD +" TEXT );";
}
