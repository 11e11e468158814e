/*
 * Stores and looks up login records in the login_user table through the shared DBHelper; each
 * record holds only its row id and a UIDS value.
 */
package com.quariria.show.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.quariria.show.entity.login.UserEntity;

public class LoginUserDao extends BaseDao {
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_UIDS= "uids";
	
	public static final String T_NAME = "login_user";
	
		
	public long insert(UserEntity user) {
		// COL_ID is passed as the null-column hack; the result is the new row id, or -1 on
		// failure, and a delayed close is scheduled afterwards.
		long id = mDbHelper.insert(T_NAME, COL_ID, generateContentValues(user));
		mDbHelper.close();
		return id;
	}

	public UserEntity getLoginUser(long UIDS) {
		UserEntity result = null;
		Cursor c = null;
		StringBuffer sql = new StringBuffer();
		// UIDS is appended to the SQL as a number. Only the first matching row is read; with no
		// match, or on any exception (printed), null is returned, and the cursor is always closed.
		sql.append("SELECT * FROM ").append(T_NAME).append(" WHERE ").append(COL_UIDS).append("=").append(UIDS);
		try {
			c = mDbHelper.query(sql.toString());
			if (c != null && c.moveToFirst()) {
				result = getFromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return result;
	}

	/******************* OTHER PRIVATE FUNCTION *********************/
	
	private UserEntity getFromCursor(Cursor c) {
		UserEntity result = null;
		// Moves to the first row again, so only the first row is read, whatever the cursor's
		// current position.
		if (c != null && c.moveToFirst()) {
			int idIndex = c.getColumnIndexOrThrow(COL_ID);
			int uidsIndex = c.getColumnIndexOrThrow(COL_UIDS);
			
			result = new UserEntity();
				
			result.id = c.getLong(idIndex);
			result.UIDS = c.getLong(uidsIndex);
			
		}
		return result;
	}

	private ContentValues generateContentValues(UserEntity user) {
		ContentValues cv = new ContentValues();
		// Only UIDS is written; _id is assigned by the database.
		cv.put(COL_UIDS, user.UIDS);
		
		return cv;
	}
	
}
