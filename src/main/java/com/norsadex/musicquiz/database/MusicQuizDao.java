package com.norsadex.musicquiz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.norsadex.musicquiz.model.MusicItem;
import com.norsadex.musicquiz.model.QuestionItem;

/**
 * Single access point for both quiz tables. Every public method opens the shared helper's database
 * and closes it again before returning, so no connection is held between calls.
 */
public class MusicQuizDao {

    //This is the access point for most database

    /* Instance of this class */
    private static MusicQuizDao instance;

    /**
     * Instance of our open helper class
     */
    private MusicDbHelper dbHelper;

    /**
     * Instance of our SQLiteDatabase (readable or writeable, depends on the
     * open helper class)
     */
    private SQLiteDatabase db;

    /**
     * Default constructor, expects a context to create an instance of our open
     * helper class.
     *
     * @param context The current application context to initialize the
     *                MusicDBHelper.
     */
    public MusicQuizDao(Context context) {
        // The helper is itself a process-wide singleton, so every MusicQuizDao, including ones
        // built directly with this public constructor, shares the same helper.
        this.dbHelper = MusicDbHelper.getInstance(context);
    }

    /**
     * Static method to return a single instance of this object.
     *
     * @param context The current application context to initialize the
     *                MusicQuizDao class.
     *
     * @return the instance of this class (singleton).
     */
    public synchronized static MusicQuizDao getInstance(Context context) {
        // Check if the instance already exists and if not, create it.
        if (instance == null) {
            // Only the first caller's context is used; later calls return this instance whatever
            // context they pass.
            instance = new MusicQuizDao(context);
        }
        return instance;
    }

    /**
     * Opens the database with the open helper class implementation and creates
     * it, if it does not exist.
     */
    private void openDatabase() {
        // On the platform this normally returns a writable handle; it is used for inserts and
        // updates as well as reads.
        this.db = this.dbHelper.getReadableDatabase();
    }

    /**
     * Closes the database which was opened in openDatabase() method (see
     * above).
     */
    private void closeDatabase() {
        // Closing the helper closes the shared database for every user of it, so another thread
        // still working on the db handle may find it closed.
        this.dbHelper.close();
    }

    /**
     * Creates or updates a music item in the database.
     *
     * @param music The music item object to create or update.
     *
     * @return the row ID of the newly created music item (-1 on error), or the
     * number of updated rows if the item already existed.
     */
    public long saveMusic(MusicItem music) {
        // Check if music is already saved and return the saved item if present
        MusicItem duplicate = getMusicById(music.getId());

        ContentValues values = new ContentValues();
        long retId;

        // The database is opened only after getMusicById has run, because that lookup closes the
        // database on return; opening earlier would leave a closed handle here.
        this.openDatabase();

        // Use the update method if the music is present in our database
        if (duplicate != null) {
            // image
            values.put(MusicDbHelper.COLUMN_IMAGE, music.getImage());
            // ans_char
            values.put(MusicDbHelper.COLUMN_ANS_CHAR, music.getAnsChar());
            // ans_full
            values.put(MusicDbHelper.COLUMN_ANS_FULL, music.getAnsFull());

            // Update and return the number of updated rows in the database
            String where = MusicDbHelper.COLUMN_ID + "=" + music.getId();
            // The update path keys on the item's id. The insert path below ignores it and lets
            // AUTOINCREMENT pick a new id, so an item whose id is not yet stored gets a different
            // id once saved.
            retId = this.db.update(MusicDbHelper.table80s, values,
                    where, null);
        } else {
            // image
            values.put(MusicDbHelper.COLUMN_IMAGE, music.getImage());
            // ans_char
            values.put(MusicDbHelper.COLUMN_ANS_CHAR, music.getAnsChar());
            // ans_full
            values.put(MusicDbHelper.COLUMN_ANS_FULL, music.getAnsFull());

            // Insert the music item and return the id of the newly created
            // music item.
            retId = this.db.insert(MusicDbHelper.table80s, null, values);
        }

        // Clean up database
        this.closeDatabase();

        // The two branches mean different things: an insert gives a row id or -1, an update gives
        // a row count, usually 1. A caller cannot tell them apart by the value alone.
        return retId;
    }

    /**
     * Inserts a new question in the database. If the ID already exists, it will
     * be updated.
     *
     * @param question The question to create in the database.
     *
     * @return the row ID of the new question (-1 on error), or the number of
     * updated rows if the question already existed.
     */
    public long saveQuestion(QuestionItem question) {
        // Check if question is already saved and return the saved item if present
        QuestionItem duplicate = getQuestionById(question.getId());

        ContentValues values = new ContentValues();
        long retId;

        // As in saveMusic, the database is opened only after the duplicate lookup, which closes it
        // on return.
        this.openDatabase();

        // Use the update method if the question is present in our database
        if (duplicate != null) {
            // the values to update
            // question
            values.put(MusicDbHelper.COLUMN_QUESTION, question.getQuestion());
            // correct
            values.put(MusicDbHelper.COLUMN_CORRECT, question.getCorrect());
            // answer0
            values.put(MusicDbHelper.COLUMN_ANSWER0, question.getAnswer0());
            // answer1
            values.put(MusicDbHelper.COLUMN_ANSWER1, question.getAnswer1());
            // answer2
            values.put(MusicDbHelper.COLUMN_ANSWER2, question.getAnswer2());
            // answer3
            values.put(MusicDbHelper.COLUMN_ANSWER3, question.getAnswer3());
            // answer4
            values.put(MusicDbHelper.COLUMN_ANSWER4, question.getAnswer4());

            // Update and return the number of updated rows in the database
            String where = MusicDbHelper.COLUMN_ID + "=" + question.getId();
            // The matching row in the music90s table is replaced column by column; _id itself is
            // never written.
            retId = this.db.update(MusicDbHelper.table90s, values,
                    where, null);
        } else {
            // question
            values.put(MusicDbHelper.COLUMN_QUESTION, question.getQuestion());
            // correct
            values.put(MusicDbHelper.COLUMN_CORRECT, question.getCorrect());
            // answer0
            values.put(MusicDbHelper.COLUMN_ANSWER0, question.getAnswer0());
            // answer1
            values.put(MusicDbHelper.COLUMN_ANSWER1, question.getAnswer1());
            // answer2
            values.put(MusicDbHelper.COLUMN_ANSWER2, question.getAnswer2());
            // answer3
            values.put(MusicDbHelper.COLUMN_ANSWER3, question.getAnswer3());
            // answer4
            values.put(MusicDbHelper.COLUMN_ANSWER4, question.getAnswer4());
            // Insert the question and return the id of the newly created
            // question object.
            retId = this.db.insert(MusicDbHelper.table90s, null, values);
        }

        // Clean up database
        this.closeDatabase();

        // Returns a row id or -1 from insert, or an updated-row count from update, as documented
        // above.
        return retId;
    }

    /**
     * Returns a music item with the specified ID from the database.
     *
     * @param id The ID of the music item to search.
     *
     * @return the music item object which is identified by the specified id or
     * null if there is no music item with the specified ID.
     */
    public MusicItem getMusicById(long id) {
        MusicItem retMusic = null;

        Cursor cursor;
        this.openDatabase();
        // The id is a long, so concatenating it cannot add extra SQL text to the query.
        String selQuery = "select * from " + MusicDbHelper.table80s +
                " where " + MusicDbHelper.COLUMN_ID + " = " + id;

        // get a cursor (not moved to first record yet)
        cursor = this.db.rawQuery(selQuery, null);

        // The finally block closes both the cursor and the database even if cursorToMusic throws
        // on a missing column.
        try {
            // Check if the cursor contains at least one element and move to the
            // first entry.
            if (cursor.moveToFirst()) {
                // create a music object from the cursor information.
                retMusic = this.cursorToMusic(cursor);
            }
        } finally {
            // close the cursor and the database
            cursor.close();
            this.closeDatabase();
        }

        // Null when no row has this id; saveMusic relies on that to choose insert over update.
        return retMusic;
    }

    /**
     * Returns a question with the specified ID from the database.
     *
     * @param id The ID of the question to search.
     *
     * @return the question object which is identified by the specified id or
     * null if there is no question with the specified ID.
     */
    public QuestionItem getQuestionById(long id) {
        QuestionItem retQuestion = null;

        Cursor cursor;
        this.openDatabase();
        String selQuery = "select * from " + MusicDbHelper.table90s +
                " where " + MusicDbHelper.COLUMN_ID + " = " + id;

        // get a cursor (not moved to first record yet)
        cursor = this.db.rawQuery(selQuery, null);

        // The cursor and database are released even if parsing the row throws.
        try {
            // Check if the cursor contains at least one element and move to the
            // first entry.
            if (cursor.moveToFirst()) {
                // create a question object from the cursor information.
                retQuestion = this.cursorToQuestion(cursor);
            }
        } finally {
            // close the cursor and the database
            cursor.close();
            this.closeDatabase();
        }

        return retQuestion;
    }

    /**
     * Internal method which parses the information of a cursor and returns an
     * music item object.
     *
     * @param cursor The data from the "music80s" table in the database.
     * @return a new music item object built from the specified cursor.
     */
    private MusicItem cursorToMusic(Cursor cursor) {
        MusicItem music = new MusicItem();

        // getColumnIndexOrThrow fails fast if the schema in MusicDbHelper and these column names
        // drift apart. The id is read as an int, so ids above the int range would be truncated.
        music.setId(cursor.getInt(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ID)));
        music.setImage(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_IMAGE)));
        music.setAnsChar(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ANS_CHAR)));
        music.setAnsFull(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ANS_FULL)));

        return music;
    }

    /**
     * Internal method which parses the information of a cursor and returns a
     * question object.
     *
     * @param cursor The data from the "music90s" table in the
     *               database.
     * @return a new question object built from the specified cursor.
     */
    private QuestionItem cursorToQuestion(Cursor cursor) {
        QuestionItem question = new QuestionItem();

        // The id is read as an int, as in cursorToMusic.
        question.setId(cursor.getInt(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ID)));
        question.setQuestion(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_QUESTION)));
        question.setCorrect(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_CORRECT)));
        question.setAnswer0(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ANSWER0)));
        question.setAnswer1(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ANSWER1)));
        question.setAnswer2(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ANSWER2)));
        question.setAnswer3(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ANSWER3)));
        question.setAnswer4(cursor.getString(cursor.getColumnIndexOrThrow(
                MusicDbHelper.COLUMN_ANSWER4)));

        return question;
    }

    /**
     * Returns the number of rows in a specified table.
     *
     * @param table Type of table 1 if you want counting table music 80s or
     *              type 2 for counting table music question 90s
     *
     * @return the number of rows.
     */
    public long countEntries(int table) {
        // Any value other than 1, including 0 or 2, counts the music90s table.
        long count;
        // open the database
        this.openDatabase();

        // count entries of specified table
        if (table == 1)
            count = DatabaseUtils.queryNumEntries(this.db, MusicDbHelper.table80s);
        else
            count = DatabaseUtils.queryNumEntries(this.db, MusicDbHelper.table90s);

        // close the database
        this.closeDatabase();

        return count;
    }
}
