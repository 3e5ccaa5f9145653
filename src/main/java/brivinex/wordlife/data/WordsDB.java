/*
 * Stores My Words in a local SQLite table, one row per saved word with its save time and an
 * integer type. A WordsDB must be opened with openToWrite or openToRead before insert, search_name
 * or queueAll, because those methods use the db field that only the open methods set. close closes
 * the helper and with it that database.
 */
package brivinex.wordlife.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * My Words: each word looked up or shown as word of the day, with the time it was saved.
 */
public class WordsDB {
    private static final String DATABASE_NAME = "wordlife.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "words";
    public static final String KEY_ID = "_id";
    public static final String KEY_WORD = "word";
    public static final String KEY_TIME = "time";
    public static final String KEY_TYPE = "type";

    private final SQLiteHelper helper;
    /**
     * Null until openToWrite or openToRead runs, so calling a query or insert first fails.
     */
    private SQLiteDatabase db;

    public WordsDB(Context context) {
        helper = new SQLiteHelper(context);
    }

    public WordsDB openToWrite() {
        db = helper.getWritableDatabase();
        return this;
    }

    public WordsDB openToRead() {
        db = helper.getReadableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public long insert(String word, long time, int type) {
        ContentValues values = new ContentValues();
        values.put(KEY_WORD, word);
        values.put(KEY_TIME, time);
        values.put(KEY_TYPE, type);
        // Returns the new row's id, or -1 when SQLite rejects the row, for example a null word
        // against the NOT NULL column.
        return db.insert(TABLE, null, values);
    }

    /**
     * The word is passed as a bound argument and matched exactly; an empty cursor means the word
     * was never saved.
     */
    public Cursor search_name(String word) {
        return db.query(TABLE, null, KEY_WORD + " = ?", new String[]{word}, null, null, null);
    }

    /**
     * Every row, in the order saved; column 1 is the word.
     */
    public Cursor queueAll() {
        return db.query(TABLE, new String[]{KEY_ID, KEY_WORD, KEY_TIME, KEY_TYPE}, null, null, null, null, KEY_ID);
    }

    private static class SQLiteHelper extends SQLiteOpenHelper {
        SQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_WORD + " TEXT NOT NULL, " + KEY_TIME + " INTEGER, " + KEY_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
