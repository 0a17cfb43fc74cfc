/*
 * Keeps the app's local SQLite store behind a single shared instance. init builds it once from the
 * Application context and opens a writable database, which makes the nested helper create or
 * upgrade the tables; getInstance then hands that instance to callers. The tables hold the latest
 * sign-in, the user's name and token, group links, serialized offline objects stored under a
 * string key, and queued posts whose images are linked to them by post id. Most writes are
 * synchronized on the instance. The column-index constants depend on each table's column order as
 * created.
 */
package org.obveria.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obveria.model.ImageObject;
import org.obveria.util.CredentialCipher;

/**
 * DBAdapter class for the app
 */

public class ObveriaDB {

	private static final String TAG = ObveriaDB.class.getSimpleName();

	private static final String USER_CREDENTIAL_TABLE = "user_credential";
	private static final String GROUP_DETAILS_TABLE = "user_group_details";
	private static final String USER_DETAILS_TABLE = "user_details";
	private static final String OFFLINE_DATA_TABLE = "offline_data_table";
	private static final String TABLE_NAME_PENDING_POSTS_TABLE = "pending_posts_table";
	private static final String TABLE_NAME_PENDING_POSTS_IMAGE_TABLE = "pending_posts_image_table";

	/**
	 * Text key of an offline entry; the table declares it unique, so a second row with the same
	 * key cannot be stored.
	 */
	private static final String COLUMN_OFFLINE_ID = "column_name_id";

	/**
	 * Holds the _id of the owning row in the pending posts table; there is no foreign key, so
	 * deleting a post leaves its image rows until they are deleted by the same id.
	 */
	public static final String COLUMN_PENDING_POST_ID = "column_pending_post_id";
	private static final String COLUMN_PENDING_POST_TIMESTAMP = "column_pending_post_timestamp";
	private static final String COLUMN_PENDING_POSTS_DATA = "column_pending_posts_data";
    /**
     * These image column names are public so callers can fill the ContentValues passed to
     * insertImagesToPendingPostImageTable.
     */
    public static final String COLUMN_PENDING_POST_IMAGE = "column_pending_post_image";
    public static final String COLUMN_PENDING_POST_IMAGE_TYPE = "column_pending_post_image_type";
    public static final String COLUMN_PENDING_POST_IMAGE_LABEL = "column_pending_post_image_label";
    public static final String COLUMN_PENDING_POST_IMAGE_FIELDID = "column_pending_post_image_fieldid";

	// User			 
	private static final String COLUMN_NAME_ID = "_id";
	private static final String COLUMN_OFFLINE_DATA = "column_name_data";

	private static final String FIELD_USER_DETAIL_ROW_ID = "user_row_id";
	private static final String FIELD_USERNAME = "username_id";
	private static final String FIELD_PASSWORD = "password_id";
	private static final String FIELD_IS_REMEMBER_ID = "is_remember_id";

	// Group 
	private static final String FIELD_GROUP_DETAIL_ROW_ID = "group_row_id";
	private static final String FIELD_GROUP_ID = "group_id";
	private static final String FIELD_MEMBER_OR_OWNER_ID = "member_owner_id";

	// User Detail
	private static final String FIELD_NAME = "name_id";
	private static final String FIELD_TOKEN_ID = "token_id";
	private static final String FIELD_GROUP_OWNER = "group_owner";
	private static final String FIELD_GROUP_MEMBER = "group_member";

	/**
	 * insertUserCredentials empties this table before each insert, so it holds at most one row.
	 */
	private static final String QUERY_USER_CREDENTIALS_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_CREDENTIAL_TABLE + " ("
                + FIELD_USER_DETAIL_ROW_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FIELD_USERNAME + " " + "TEXT, " + FIELD_PASSWORD + " " + "TEXT, "
                + FIELD_IS_REMEMBER_ID + " " + "TEXT" + ");";

	/**
	 * Reuses the group row-id name as its key column, and the index constants count that key as
	 * column 0. The owner and member columns default to empty text because insertUserDetails never
	 * sets them.
	 */
	private static final String QUERY_USER_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_DETAILS_TABLE + " ("
                + FIELD_GROUP_DETAIL_ROW_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FIELD_NAME + " " + "TEXT, " + FIELD_TOKEN_ID + " " + "TEXT, "
                + FIELD_GROUP_OWNER + " " + "TEXT DEFAULT '', " + FIELD_GROUP_MEMBER + " " + "TEXT DEFAULT ''" + ");";

	private static final String QUERY_USER_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS " + GROUP_DETAILS_TABLE + " ("
                + FIELD_GROUP_DETAIL_ROW_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FIELD_GROUP_ID + " " + "INTEGER" + ", " + FIELD_MEMBER_OR_OWNER_ID + " " + "TEXT" + ");";

	/**
	 * Rows are written by persistByte with a serialized object as the blob, and are read back
	 * through findByte by key.
	 */
	private static final String QUERY_OFFLINE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + OFFLINE_DATA_TABLE + " ("
                + COLUMN_OFFLINE_ID + " VARCHAR(200) NOT NULL unique, "
                + COLUMN_OFFLINE_DATA + " BLOB NOT NULL, "
                + "timestamp BIGINT"+");";

	/**
	 * AUTOINCREMENT gives each queued post an _id that SQLite does not hand out again, and that id
	 * keys both the map from getDataFromPendingPostTable and the image rows.
	 */
	private static final String CREATE_TABLE_QUERY_PENDING_POSTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PENDING_POSTS_TABLE + " ("
                + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PENDING_POST_TIMESTAMP + " BIGINT, "
                + COLUMN_PENDING_POSTS_DATA + " TEXT" + ");";

    /**
     * Has no primary key, so one post can have any number of image rows.
     */
    private static final String CREATE_TABLE_NAME_PENDING_POSTS_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PENDING_POSTS_IMAGE_TABLE + " ("
            + COLUMN_PENDING_POST_ID + " INTEGER, "
            + COLUMN_PENDING_POST_IMAGE + " BLOB, "
            + COLUMN_PENDING_POST_IMAGE_TYPE + " TEXT, "
            + COLUMN_PENDING_POST_IMAGE_LABEL + " TEXT, "
            + COLUMN_PENDING_POST_IMAGE_FIELDID + " TEXT" + ");";

	private static final String[] PROJECTION_USER_CREDENTIALS = { FIELD_USERNAME, FIELD_PASSWORD,
		FIELD_IS_REMEMBER_ID};

	private static final String[] PROJECTION_USER_DETAIL = { FIELD_NAME, FIELD_TOKEN_ID, FIELD_GROUP_OWNER,
		FIELD_GROUP_MEMBER};
	private static final String[] PROJECTION_USER_GROUP = { FIELD_TOKEN_ID, FIELD_GROUP_ID,
	FIELD_MEMBER_OR_OWNER_ID };

	private static Context mContext;
	/**
	 * Writable handle opened once in init; every query and write below goes through it.
	 */
	private SQLiteDatabase database;
	private static ObveriaDB instance;
	private DatabaseWrapper databaseWrapper;
	private static final String DATABASE_NAME = "obveria_database.db";
	/**
	 * Raising this makes the helper call onUpgrade with the stored version the next time the
	 * database is opened.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Positions in the credentials table's full column list, used when a query passes a null
	 * projection, which returns columns in creation order. Index 0 is also used for _id in the
	 * two-column pending posts query.
	 */
	private static final int COLUMN_NAME_ID_INDEX = 0;
	private static final int FIELD_USERNAME_COLUMN_INDEX = 1;
	private static final int FIELD_PASSWORD_COLUMN_INDEX = 2;
	private static final int FIELD_IS_REMEMBER_ID_INDEX = 3;

	// User Detail
	private static final int FIELD_NAME_INDEX = 1;
	private static final int FIELD_TOKEN_ID_INDEX = 2;
	private static final int FIELD_GROUP_OWNER_INDEX = 3;
	private static final int FIELD_GROUP_MEMBER_INDEX = 4;

	/**
	 * Positions in the pending posts table: _id at 0, timestamp at 1, data at 2.
	 */
	private static final int COLUMN_PENDING_POST_TIMESTAMP_INDEX = 1;
	private static final int COLUMN_PENDING_POSTS_DATA_INDEX = 2;

    /**
     * Positions in the image table's full column order, where the post id sits at 0.
     */
    private static final int COLUMN_PENDING_POST_IMAGE_TYPE_INDEX = 2;
    private static final int COLUMN_PENDING_POST_IMAGE_INDEX = 1;
    private static final int COLUMN_PENDING_POST_IMAGE_LABEL_INDEX = 3;
    private static final int COLUMN_PENDING_POST_IMAGE_FIELDID_INDEX = 4;

	/**
	 * inner class to manage table creation and up gradation
	 * 
	 * 
	 */
	private static class DatabaseWrapper extends SQLiteOpenHelper {

		/**
		 * Nothing is opened here; the database file is created or upgraded on the first
		 * getWritableDatabase call.
		 */
		public DatabaseWrapper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {

			// Every statement uses IF NOT EXISTS, so when onUpgrade calls this method, tables it
			// did not drop keep their rows.
			db.execSQL(QUERY_USER_CREDENTIALS_TABLE);
			db.execSQL(QUERY_USER_GROUP_TABLE);
			db.execSQL(QUERY_USER_DETAIL_TABLE);
			db.execSQL(QUERY_OFFLINE_DATA_TABLE);
			db.execSQL(CREATE_TABLE_QUERY_PENDING_POSTS_TABLE);
            db.execSQL(CREATE_TABLE_NAME_PENDING_POSTS_IMAGE_TABLE);
            Log.v(TAG, "Create Table Query " + CREATE_TABLE_QUERY_PENDING_POSTS_TABLE);
            Log.v(TAG, "Create Image Table Query " + CREATE_TABLE_NAME_PENDING_POSTS_IMAGE_TABLE);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

			// The stored version picks which tables are dropped. For example, going from 2 to 4
			// takes case 2: four tables are dropped, onCreate recreates all six, and the block
			// below runs as well.
			switch (oldVersion) {
			// From version 1 the offline data table is not dropped, so cached offline objects
			// survive the upgrade.
			case 1:
				db.execSQL("DROP TABLE IF EXISTS " + USER_CREDENTIAL_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + GROUP_DETAILS_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + USER_DETAILS_TABLE);
				onCreate(db);
				break;
			// From version 2 the offline table is dropped too, so cached offline objects are lost.
			case 2:
                db.execSQL("DROP TABLE IF EXISTS " + USER_CREDENTIAL_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + GROUP_DETAILS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + USER_DETAILS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_DATA_TABLE);
				onCreate(db);
				break;
			// Version 3 and any other value land here; the two pending post tables are neither
			// dropped nor emptied, so queued posts survive.
			default:
                db.execSQL("DROP TABLE IF EXISTS " + USER_CREDENTIAL_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + GROUP_DETAILS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + USER_DETAILS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_DATA_TABLE);
				onCreate(db);
				break;
			}
			// Applies only to old versions 1 and 2; IF NOT EXISTS makes these statements no-ops
			// because onCreate above has already made the tables.
			if (oldVersion <= 2 && newVersion > 2) {
				db.execSQL(CREATE_TABLE_QUERY_PENDING_POSTS_TABLE);
                db.execSQL(CREATE_TABLE_NAME_PENDING_POSTS_IMAGE_TABLE);
				Log.v(TAG, "Create Table query " + CREATE_TABLE_QUERY_PENDING_POSTS_TABLE);
                Log.v(TAG, "Create Image Table query " + CREATE_TABLE_NAME_PENDING_POSTS_IMAGE_TABLE);
			}
		}
	}

	/**
	 * Default Constructor
	 * 
	 * @param aContext
	 *            context
	 */
	private ObveriaDB(final Context aContext) {
		databaseWrapper = new DatabaseWrapper(aContext);
	}

	/**
	 * Inits the ObveriaDB
	 */
	public static void init(final Application aApplication) {

		// Only the first call builds and opens the instance; later calls change nothing, even when
		// given a different Application.
		if (instance == null) {
			mContext = aApplication.getApplicationContext();
			Log.i(TAG, "Creating static instance of DBAdapter");
			instance = new ObveriaDB(aApplication.getApplicationContext());
			// Opening here runs onCreate or onUpgrade at startup, so the tables exist before any
			// getter or insert runs.
			instance.open();
		}
	}

	/**
	 * Returns an instance of the Singleton class, ObveriaDB
	 * 
	 * @return instance
	 */
	public static ObveriaDB getInstance() {
		// Any access before ObveriaApplication.onCreate has called init fails here with an
		// unchecked exception.
		if (instance == null) {
			throw new RuntimeException("Must run init(Application application)" + " before an instance can be obtained");
		}
		return instance;
	}

	private ObveriaDB open() throws SQLException {

		// getWritableDatabase throws if the file cannot be opened or upgraded, and that exception
		// then propagates out of init.
		database = databaseWrapper.getWritableDatabase();
		opened = true;
		return this;
	}

	private void close() {
		databaseWrapper.close();
		opened = false;
	}

	/**
	 * Calls the superclass' finalize method to perform cleanup activities.
	 * Closes the database
	 * 
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		if (instance != null) {
			instance.close();
		}
	}

	/**
	 * to check the database open
	 * 
	 * @return
	 */
	public boolean isOpened() {
		return opened;
	}

	/**
	 * Set by open and cleared by close; Java allows a field to be declared after the methods that
	 * use it.
	 */
	private boolean opened = false;

	// ---insert user credentials into the database---
	// Only the latest sign-in is kept, and its password only when the user asked to be remembered
	// (the remembered sign-in needs it to log in again by itself), sealed by CredentialCipher.
	public synchronized long insertUserCredentials(String username, String password, Boolean isRemember) {
		database.delete(USER_CREDENTIAL_TABLE, null, null);
		ContentValues cv = new ContentValues();
		cv.put(FIELD_USERNAME, username);
		// isRemember is unboxed for this choice, so passing a null Boolean throws
		// NullPointerException.
		cv.put(FIELD_PASSWORD, isRemember ? CredentialCipher.encrypt(password) : "");
		// Stored as the text true or false, and getUserCredential returns that text unchanged.
		cv.put(FIELD_IS_REMEMBER_ID, ""+isRemember);

		// Returns the new row id, or -1 when the insert fails.
		return database.insert(USER_CREDENTIAL_TABLE, null, cv);
	}

	// ---insert group details into the database---
	public synchronized long insertGroupDetails(int groupId,
			String owner_member) {
		// Nothing here checks for duplicates, so each call adds a row even when the group id is
		// repeated.
		ContentValues cv = new ContentValues();
		cv.put(FIELD_GROUP_ID, groupId);
		cv.put(FIELD_MEMBER_OR_OWNER_ID, owner_member);

		return database.insert(GROUP_DETAILS_TABLE, null, cv);
	}

	public synchronized long insertUserDetails(String name, String token_id) {
		// The table is not cleared first, so repeated calls add rows, and getUserDetails reads
		// only the first one.
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NAME, name);
		cv.put(FIELD_TOKEN_ID, token_id);

		return database.insert(USER_DETAILS_TABLE, null, cv);
	}

	public Cursor getRecordsFromUserDetails() {

		String name;
		// Walks every row only to log the names, then returns the cursor positioned after the last
		// row. The caller must move it back before reading and must close it.
		Cursor cursor = database.query(USER_DETAILS_TABLE, new String[] { FIELD_NAME, FIELD_TOKEN_ID }, null, null,
				null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
					Log.v(TAG, "Name " + name);
					cursor.moveToNext();
				}
			}
		}
		return cursor;
	}

	public synchronized long insertDataToPendingPostTable(long timestamp, String data) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_PENDING_POST_TIMESTAMP, timestamp);
		cv.put(COLUMN_PENDING_POSTS_DATA, data);

		return database.insert(TABLE_NAME_PENDING_POSTS_TABLE, null, cv);
	}

	public HashMap<Integer, String> getDataFromPendingPostTable() {
		int rowid;
		String data;
		HashMap<Integer, String> posts = new HashMap<Integer, String>();
		// Keyed by the autoincrement _id and empty when no posts are queued; iterating a HashMap
		// does not follow row order.
		Cursor cursor = database.query(TABLE_NAME_PENDING_POSTS_TABLE, new String[] { COLUMN_NAME_ID, COLUMN_PENDING_POSTS_DATA },
				null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				Log.i("Post table Cursor Size ", "" + cursor.getCount());
				cursor.moveToFirst();
				do {
					// Reads column 0 as _id and column 1 as data, following the two-column
					// projection rather than the table layout, where data sits at 2.
					rowid = cursor.getInt(COLUMN_NAME_ID_INDEX);
					data = cursor.getString(1);
					posts.put(rowid, data);
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
		return posts;
	}

    /**
     * Counts every queued post by fetching only the _id column.
     */
    public int getPendingPostCount(){

        Cursor cursor = database.query(TABLE_NAME_PENDING_POSTS_TABLE, new String[] { COLUMN_NAME_ID, },
                null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

            }
        }
        return cursor.getCount();
    }

    /**
     * Returns null, not an empty list, when the post has no image rows, so callers must check for
     * null.
     */
    public List<ImageObject> getImageDataFromPendingPostTable(int post_id) {
        String label;
        String type;
        String fieldId;
        byte[] pending_image;
        ArrayList<ImageObject> arr = null;

        // post_id is an int and is joined straight into the where clause, giving for example
        // column_pending_post_id = 7.
        Cursor cursor = database.query(TABLE_NAME_PENDING_POSTS_IMAGE_TABLE,
                new String[] {COLUMN_PENDING_POST_IMAGE, COLUMN_PENDING_POST_IMAGE_TYPE, COLUMN_PENDING_POST_IMAGE_LABEL, COLUMN_PENDING_POST_IMAGE_FIELDID },COLUMN_PENDING_POST_ID + " = " + post_id,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                arr = new ArrayList<>();
                Log.i("Image tab Cursor Size ", "" + cursor.getCount());
                cursor.moveToFirst();
                do {
                    // indices follow the projection above
                    pending_image = cursor.getBlob(0);
                    type = cursor.getString(1);
                    label = cursor.getString(2);
                    fieldId = cursor.getString(3);
                    ImageObject o = new ImageObject();
                    o.setImage(pending_image);
                    o.setType(type);
                    o.setLabel(label);
                    o.setFieldId(fieldId);
                    arr.add(o);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * The caller builds the row using the public COLUMN_PENDING_POST_* names, and the values are
     * inserted exactly as given.
     */
    public synchronized long insertImagesToPendingPostImageTable (ContentValues value) {
        return database.insert(TABLE_NAME_PENDING_POSTS_IMAGE_TABLE, null, value);
    }

    /**
     * Counts image rows across all posts, not per post.
     */
    public int getPendingPostImageCount(){
        Cursor cursor = database.query(TABLE_NAME_PENDING_POSTS_IMAGE_TABLE, new String[] { COLUMN_PENDING_POST_IMAGE, },
                null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

            }
        }
        return cursor.getCount();
    }

	/**
	 * IdTobeDeleted is the post's _id as text. Only the post row is removed, and the return value
	 * is the number of rows deleted.
	 */
	public synchronized int deleteRecordFromPendingPostTable(String IdTobeDeleted) {

		String table = TABLE_NAME_PENDING_POSTS_TABLE;
		String whereClause = COLUMN_NAME_ID + "=?";
		String[] whereArgs = new String[] { String
				.valueOf(IdTobeDeleted) };

		return database.delete(table, whereClause, whereArgs);
	}

    /**
     * Removes every image row for that post id and returns how many went, 0 when none matched.
     */
    public synchronized int deleteRecordFromPendingPostImageTable(String IdTobeDeleted) {

        String table = TABLE_NAME_PENDING_POSTS_IMAGE_TABLE;
        String whereClause = COLUMN_PENDING_POST_ID + "=?";
        String[] whereArgs = new String[] { String
                .valueOf(IdTobeDeleted) };

        return database.delete(table, whereClause, whereArgs);
    }

	/**
	 * Delete the stored credentials of a user
	 * 
	 * @param username
	 *            :username of the stored credentials
	 */
	public synchronized void deleteUserCredential(String username) {

		// a null username matches no row
		if (username == null) {
			return;
		}
		// Matches the stored username exactly; nothing is reported back about how many rows were
		// removed.
		database.delete(USER_CREDENTIAL_TABLE, FIELD_USERNAME + " = ?", new String[] { username });
	}

	/**
	 * Delete single row from user details
	 * 
	 * @param token_id
	 *            :ID of currently logged in user
	 */
	public synchronized void deleteUserDetails(String token_id) {

		// a null token matches no row
		if (token_id == null) {
			return;
		}
		database.delete(USER_DETAILS_TABLE, FIELD_TOKEN_ID + " = ?", new String[] { token_id });
	}

	/**
	 * Method to save offline data to db.
	 * 
	 * @param obj
	 *            Object to be saved.
	 * @param key
	 *            arbitrary key to be used for retrieving data.
	 */
	public void saveOfflineData(final Object obj, final String key) {
		try {
			// Serializer and persistByte errors are printed and swallowed, so the caller gets no
			// sign that nothing was saved.
			final byte[] bytes = Serializer.serialize(obj);
			persistByte(bytes, key);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to save byte data in DB.
	 * 
	 * @param byteValue
	 *            byte[] which is to be store
	 * @param key
	 *            key: arbitrary key based on which the data will be retrieve
	 */
	private void persistByte(final byte[] byteValue, final String key) {
		if (byteValue != null) {
			try {
				final ContentValues contentValues = new ContentValues();
				contentValues.put(COLUMN_OFFLINE_ID, key);
				contentValues.put(COLUMN_OFFLINE_DATA, byteValue);

				if (isAlreadyExists(key)) {
					// existing entries are left unchanged
				} else {
					// The unique key column makes this insert fail when the key is already stored;
					// Android's insert logs the failure and returns -1 instead of throwing, so the
					// old value stays.
					database.insert(OFFLINE_DATA_TABLE, null, contentValues);
				}

			} catch (final SQLiteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method to check if a data is already saved in DB. Currently always
	 * reports that no data exists.
	 * 
	 * @param key
	 *            : arbitrary key used to save data
	 * @return whether data for the key is already present
	 */
	private boolean isAlreadyExists(final String key) {

		return false;
	}

	/**
	 * Deleting a key first is what lets saveOfflineData store a new value under it.
	 */
	public synchronized void deleteOfflineData(final String id) {
		database.delete(OFFLINE_DATA_TABLE, COLUMN_OFFLINE_ID + "=?", new String[] { id });
	}

	/**
	 * Method to retrieve stored byte data from DB.
	 * 
	 * @param id
	 *            id
	 * @return object
	 */
	public Object retrieveOfflineData(final String id) {
		// Returns null when no row has the key or when deserializing fails; a failure is only
		// printed.
		final byte[] data = findByte(id);
		if (data != null) {
			try {
				return Serializer.deserialize(data);
			} catch (final ClassNotFoundException | IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Method to extract byte[] from db.
	 * 
	 * @param key
	 *            key arbitrary key used to save data
	 * @return byte[] stored byte[] associated with the key
	 */
	private byte[] findByte(final String key) {
		byte[] data = null;
		final String[] args = { key };
		// The unique key means at most one row matches; a missing key leaves data null.
		Cursor cursor = database.query(OFFLINE_DATA_TABLE, new String[] { COLUMN_OFFLINE_DATA }, COLUMN_OFFLINE_ID + "=?", args,
				null, null, null);
		if (cursor.moveToFirst()) {
			data = cursor.getBlob(0);
		}
		cursor.close();
		return data;
	}

	/**
	 * This method will return the User credentials from database
	 * 
	 * @return HashMap map
	 */
	public synchronized HashMap<String, String> getUserCredential() {
		String userName;
		String password;
		String isRemember;

		HashMap<String, String> userCredential = new HashMap<String, String>();
		// A null projection returns every column in creation order, which is what the credential
		// index constants 1 to 3 expect.
		Cursor cursor = database.query(USER_CREDENTIAL_TABLE, null, null, null, null, null, null);
        // When no sign-in is stored the map comes back empty, so callers must handle keys that are
        // missing.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();

            userName = cursor.getString(FIELD_USERNAME_COLUMN_INDEX);
            // The password column goes through CredentialCipher.decrypt whatever the remember flag
            // says.
            password = CredentialCipher.decrypt(cursor.getString(FIELD_PASSWORD_COLUMN_INDEX));
            isRemember = cursor.getString(FIELD_IS_REMEMBER_ID_INDEX);
            userCredential.put("login_username", userName);
            userCredential.put("login_password", password);
            userCredential.put("is_remember", isRemember);
            cursor.close();
        }
		cursor = null;
		return userCredential;
	}

	/**
	 * This method will return the User detail from database
	 * 
	 * @return HashMap map
	 */
	public synchronized HashMap<String, String> getUserDetails() {
		String name;
		String tokenId;
		Cursor cursor;
		HashMap<String, String> userDetails = new HashMap<>();
		// Reads only the first row, using the full-column indices 1 for name and 2 for token.
		cursor = database.query(USER_DETAILS_TABLE, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();

				tokenId= cursor.getString(FIELD_TOKEN_ID_INDEX);
				name = cursor.getString(FIELD_NAME_INDEX);
				userDetails.put("name", name);
				userDetails.put("token", tokenId);
                cursor.close();

			}
		}
		cursor = null;
		return userDetails;
	}

	/**
	 * This method will return the User detail from database
	 * 
	 * @return HashMap map
	 */
	public synchronized HashMap<String, String> getCommunityListDetails() {
		String name;
		String tokenId;
		String groupOwner;
		String groupMember;
		Cursor cursor;
		HashMap<String, String> userDetails = new HashMap<>();
		// Reads only the first row. This class never writes the owner and member columns, so they
		// come back as the default empty text.
		cursor = database.query(USER_DETAILS_TABLE, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();

				tokenId= cursor.getString(FIELD_TOKEN_ID_INDEX);
				name = cursor.getString(FIELD_NAME_INDEX);
				groupOwner = cursor.getString(FIELD_GROUP_OWNER_INDEX);
				groupMember = cursor.getString(FIELD_GROUP_MEMBER_INDEX);
				userDetails.put("name", name);
				userDetails.put("token", tokenId);
				userDetails.put("owner_member", groupOwner);
				userDetails.put("member_member", groupMember);
				cursor.close();
			}
		}
		cursor = null;
		return userDetails;
	}

	/**
	 * Removes every row but keeps the table, so later inserts still work.
	 */
	public void deleteUserCredentialTable() {
		database.delete(USER_CREDENTIAL_TABLE, null, null);
	}

	/**
	 * Removes every stored name and token row while keeping the table.
	 */
	public void deleteUserDetailsTable() {
		database.delete(USER_DETAILS_TABLE, null, null);
	}
}
