package com.norsadex.musicquiz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schema is version 1. Any version bump runs onUpgrade, which drops both tables and all their
 * rows.
 */
public class MusicDbHelper extends SQLiteOpenHelper {

    /* Database version. Increase this if you change the structure
     * of your database tables! */
    public static int dbVersion = 1;

    /**
     * Instance of this class. Only one single instance is required for the
     * whole lifetime of the application.
     */
    private static MusicDbHelper instance;

    // Constants for storing our SQLite database:
    /* The name of the database file on the file system */
    private static String databaseName = "musicquiz.db";

    /* Name of table 80s and columns*/
    public static String table80s = "music80s";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_ANS_CHAR = "ans_char";
    public static final String COLUMN_ANS_FULL = "ans_full";

    /* Name of table 90s and columns*/
    public static String table90s = "music90s";

    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_CORRECT = "correct";
    public static final String COLUMN_ANSWER0 = "answer0";
    public static final String COLUMN_ANSWER1 = "answer1";
    public static final String COLUMN_ANSWER2 = "answer2";
    public static final String COLUMN_ANSWER3 = "answer3";
    public static final String COLUMN_ANSWER4 = "answer4";

    private static final String createMusicTableSql = "create table "
            + table80s + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_IMAGE + " text, "
            + COLUMN_ANS_CHAR + " text, "
            + COLUMN_ANS_FULL + " text)";

    private static final String createQuestionTableSql = "create table "
            + table90s + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_QUESTION + " text, "
            + COLUMN_CORRECT + " text, "
            + COLUMN_ANSWER0 + " text, "
            + COLUMN_ANSWER1 + " text, "
            + COLUMN_ANSWER2 + " text, "
            + COLUMN_ANSWER3 + " text, "
            + COLUMN_ANSWER4 + " text)";

    /**
     * Constructor method for creating a new object.
     *
     * @param context Current application context.
     */
    public MusicDbHelper(Context context) {
        // A null CursorFactory gives the default cursors. Only the application context reaches
        // this constructor through getInstance, so no Activity is kept alive.
        super(context, databaseName, null, dbVersion);
    }

    /**
     * Runs only when the database file does not exist yet. Both tables must be created here
     * because onUpgrade also relies on this method.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createMusicTableSql);
        database.execSQL(createQuestionTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          int oldVersion, int newVersion) {
        // Simply delete and recreate the database:
        database.execSQL("DROP TABLE IF EXISTS " + table80s);
        // Both tables are dropped before they are recreated, so a version change loses all stored
        // music items and questions.
        database.execSQL("DROP TABLE IF EXISTS " + table90s);

        onCreate(database);
    }

    /**
     * Static method to return a single instance of this object.
     *
     * @param context The current application context to initialize the class.
     * @return instance A {@link MusicDbHelper} instance of this class
     * (singleton).
     */
    static synchronized MusicDbHelper getInstance(Context context) {
        // Check if the instance already exists and if not, create it.
        if (instance == null) {
            // Holds the application context so the singleton does not keep an Activity alive.
            instance = new MusicDbHelper(context.getApplicationContext());
        }

        return instance;
    }
}
