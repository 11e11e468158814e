/*
 * Wraps a single SQLiteOpenHelper for the local "quariria" database, created lazily as a singleton
 * from the application context. Every read and write runs under one shared static lock, mDBLock,
 * which also guards singleton creation and the closing of the database. close() does not close at
 * once: it posts a close to the main looper 3 seconds later and restarts that delay on each call,
 * while the next operation reopens the database through the helper. execTransaction runs a
 * callback in one SQLite transaction, and the callback's own calls on this helper join that
 * transaction.
 */
package com.quariria.show.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.provider.BaseColumns;

import com.quariria.show.MainApp;
import com.quariria.show.core.callback.SimpleCallback;

public class DBHelper {
	private SQLiteOpenHelper mDatabase;
	private static volatile DBHelper mInstance = null;
	/**
	 * One monitor for instance creation, every database operation and the delayed close, so a
	 * close cannot run in the middle of a query or write.
	 */
	private static Object mDBLock = new Object();
	/**
	 * Bound to the main looper, so the delayed close runs on the main thread.
	 */
	private Handler mHandler;

	/**
	 * onCreate runs only when the database file is first created; upgrading from an older version
	 * goes through onUpgrade, which makes no schema change.
	 */
	private static final int DB_VERSION = 3;
	private static final String DB_NAME = "quariria";

	/**
	 * Built once in a static initializer; IF NOT EXISTS makes the statement harmless if the table
	 * already exists.
	 */
	private static StringBuffer CREATE_TB_CONVS = new StringBuffer();
	static {
		CREATE_TB_CONVS.append("CREATE TABLE IF NOT EXISTS ").append("convsn").append(" ( ")
		.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
		.append("your_userid").append(" INTEGER, ")
		.append("my_userid").append(" INTEGER, ")
		.append("from_user_name").append(" TEXT, ")
		.append("from_user_avatar").append(" TEXT, ")
		.append("from_user_sex").append(" TEXT, ")
		.append("table_name").append(" TEXT, ")
		.append("latest_msg_content").append(" TEXT, ")
 		.append("unread_count").append(" INTEGER, ")
		.append("create_time").append(" INTEGER, ")
		.append("update_time").append(" INTEGER, ")
		.append("type").append(" INTEGER)");
	}
	
	private static StringBuffer CREATE_TB_DYNAMIC = new StringBuffer();
	static {
		CREATE_TB_DYNAMIC.append("CREATE TABLE IF NOT EXISTS ").append("dynamic").append(" ( ")
		.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
		.append("from_uid").append(" INTEGER, ")
		.append("my_uid").append(" INTEGER, ")
		.append("from_nick").append(" TEXT, ")
		.append("from_avatar").append(" TEXT, ")
		.append("from_sex").append(" INTEGER, ")
		.append("create_time").append(" INTEGER, ")
		.append("update_time").append(" INTEGER, ")
		.append("type").append(" INTEGER, ")
		.append("comment_img_url_1").append(" TEXT, ")
		.append("comment_img_url_2").append(" TEXT, ")
		.append("content").append(" TEXT, ")
		.append("reply").append(" INTEGER)");
	}
	
	private static StringBuffer CREATE_TB_WORKS = new StringBuffer();
	static {
		CREATE_TB_WORKS.append("CREATE TABLE IF NOT EXISTS ").append("works").append(" ( ")
		.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
		.append("pgid").append(" TEXT, ")
		.append("pgname").append(" TEXT, ")
		.append("pgsummary").append(" TEXT, ")
		.append("pgurl").append(" TEXT, ")
		.append("pid").append(" TEXT, ")
		.append("pkey").append(" TEXT, ")
		.append("pname").append(" TEXT, ")
		.append("psummary").append(" TEXT, ")
		.append("pgtype").append(" TEXT, ")
		.append("createdate").append(" TEXT, ")
		.append("comCount").append(" INTEGER, ")
		.append("pgxf").append(" TEXT, ")
		.append("pgje").append(" TEXT, ")
		.append("isbuy").append(" TEXT, ")
		.append("reqCount").append(" INTEGER, ")
		.append("uid").append(" INTEGER, ")
		.append("uname").append(" TEXT, ")
		.append("url").append(" TEXT, ")
		.append("usex").append(" TEXT, ")
		.append("uurl").append(" TEXT, ")
		.append("usummary").append(" TEXT, ")
		.append("utype").append(" TEXT, ")
		.append("picCount").append(" INTEGER, ")
		.append("status").append(" INTEGER)");
		
	}

	public static DBHelper getInstance() {
		return getInstance(MainApp.getContext());
	}

	/**
	 * context only matters on the first call; later calls return the existing instance whatever
	 * context they pass.
	 */
	public static DBHelper getInstance(Context context) {
		if (mInstance == null) {
			synchronized (mDBLock) {
				if (mInstance == null) {
					mInstance = new DBHelper(context);
				}
			}
		}
		return mInstance;
	}

	private DBHelper(Context context) {
		mHandler = new Handler(context.getMainLooper());
		mDatabase = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				DBHelper.this.onCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}

		};
		// Opening the writable database here creates the file and runs onCreate during
		// construction, on the calling thread.
		mDatabase.getWritableDatabase().setLockingEnabled(false);
	}

	private void onCreate(SQLiteDatabase db) {
		// 创建表
		db.execSQL(CREATE_TB_CONVS.toString());
		db.execSQL(CREATE_TB_DYNAMIC.toString());
		db.execSQL(CREATE_TB_WORKS.toString());
	}

	private void checkTheadValid() {
	}

	/**
	 * An SQLException is caught and dropped, so the caller gets no sign of failure; noneQuery runs
	 * the same kind of statement but lets exceptions through.
	 */
	public void execSQL(String sql) {
		checkTheadValid();
		synchronized (mDBLock) {
			try {
				SQLiteDatabase db = mDatabase.getWritableDatabase();
				db.execSQL(sql);
			} catch (SQLException e) {
			}
		}
	}

	public void dropTable(String table_name) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + table_name);
		}
	}

	/**
	 * The lock is held only while the cursor is created; the caller reads rows outside the lock
	 * and must close the cursor.
	 */
	public Cursor query(String queryStr) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getReadableDatabase();
			Cursor cursor = db.rawQuery(queryStr, null);
			return cursor;
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			return cursor;
		}
	}

	public void noneQuery(String queryStr) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			db.execSQL(queryStr);
		}
	}

	/**
	 * Returns the new row id, or -1 if SQLite reports a failure.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			long rowId = db.insert(table, nullColumnHack, values);
			return rowId;
		}
	}

	public long insert(String table, ContentValues values) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			long rowId = db.insert(table, null, values);
			return rowId;
		}
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			int rows = db.delete(table, whereClause, whereArgs);
			return rows;
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			int rows = db.update(table, values, whereClause, whereArgs);
			return rows;
		}
	}

	/**
	 * A null where clause deletes every row; the returned count is how many rows were removed.
	 */
	public int deleteTable(String table) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			int count = db.delete(table, null, null);
			return count;
		}
	}

	/**
	 * The callback gets this helper, and its calls take mDBLock again on the same thread (Java
	 * monitors are reentrant), so they run inside the transaction. If the callback throws,
	 * setTransactionSuccessful is skipped, endTransaction rolls back and the exception propagates,
	 * so true is returned only on success. A delayed close is scheduled either way.
	 */
	public boolean execTransaction(SimpleCallback callback) {
		checkTheadValid();
		synchronized (mDBLock) {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			db.beginTransaction();
			try {
				callback.onCallback(this);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				close();
			}
			return true;
		}
	}

	// 关闭数据库
	// 延迟关闭，再次调用时重新计时
	private static final long CLOSE_DELAY_TIME = 3000;
	/**
	 * Synchronized on the instance, not on mDBLock. Each call drops the pending close and posts a
	 * new one, so a burst of calls closes once, 3000 ms after the last. Example: calls at t=0 and
	 * t=2000 ms give one close at t=5000 ms.
	 */
	public synchronized void close() {
		mHandler.removeCallbacks(mCloseDatabaseRunnable);
		mHandler.postDelayed(mCloseDatabaseRunnable, CLOSE_DELAY_TIME);
	}
	
	private Runnable mCloseDatabaseRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (mDBLock) {
				// Waits for any operation holding mDBLock to finish; a later getWritableDatabase
				// or getReadableDatabase call reopens the database.
				mDatabase.close();
			}
		}
	};
	

}
