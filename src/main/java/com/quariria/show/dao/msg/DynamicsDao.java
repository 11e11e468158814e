/*
 * Keeps rows of the dynamic table and maps them to DynamicEntity objects and back. Writes go
 * through generateContentValues and mDbHelper, while reads run raw SQL and copy cursor columns
 * into entities. Rows are split by the type column: getDynaList reads type 2 and getGiftList reads
 * type 1, each in its own order. The single insert closes the helper afterwards; the batch insert
 * and the reads do not. Reads catch and print every exception and return null instead of throwing.
 */
package com.quariria.show.dao.msg;

import android.content.ContentValues;
import android.database.Cursor;

import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.BaseDao;
import com.quariria.show.entity.msg.DynamicEntity;

import java.util.ArrayList;

/**
 * 动态记录DAO
 */
public class DynamicsDao extends BaseDao {

    /** 表名 */
    public static final String T_NAME = "dynamic";

    /**
     * Column names for ContentValues and cursor lookups. The queries below repeat the table name
     * and from_uid, type, create_time, update_time and _id as literal text, so a rename here must
     * be matched there.
     */
    public static final String COL_ID = "_id";
    public static final String COL_FROM_USER_ID = "from_uid";
    public static final String COL_MY_USER_ID = "my_uid";
    public static final String COL_NAME = "from_nick";
    public static final String COL_AVATAR = "from_avatar";
    public static final String COL_CREATE_TIME = "create_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_TYPE = "type";
    public static final String COL_SEX = "from_sex";
    public static final String COL_COMMENT_IMG_URL1 = "comment_img_url_1";
    public static final String COL_COMMENT_IMG_URL2 = "comment_img_url_2";
    public static final String COL_CONTENT = "content";
    public static final String COL_IS_REPLY = "reply";

    /**
     * Writes one entity as a new row and returns the id that mDbHelper.insert reports. The
     * entity's id field is not written, so the stored row id comes from the insert, not from the
     * entity.
     */
    public long insert(final DynamicEntity d) {
        long id = mDbHelper.insert(T_NAME, COL_ID, generateContentValues(d));
        mDbHelper.close();
        return id;
    }

    /**
     * Runs all inserts inside the helper's execTransaction callback and returns that call's
     * boolean. The individual row ids are not collected, and the entities' id fields stay as they
     * were.
     */
    public boolean insert(final ArrayList<DynamicEntity> dList) {
        return mDbHelper.execTransaction(new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                for (final DynamicEntity d : dList) {
                    mDbHelper.insert(T_NAME, COL_ID, generateContentValues(d));
                }
            }
        });
    }

    public DynamicEntity getDynamic(long userId) {
        // Filters on the sender id only, not on my_uid, so rows from that sender stored for any
        // owner match. The DESC order on create_time returns the newest created row, or null when
        // none match or the query fails.
        String sql = "SELECT * FROM dynamic WHERE from_uid = " + userId+ " ORDER BY create_time DESC";
        Cursor cursor = null;
        DynamicEntity d = null;
        try {
            cursor = mDbHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                d = getFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return d;
    }

    public ArrayList<DynamicEntity> getDynaList() {
        // Returns type 2 rows across all owners, most recently updated first, or null when there
        // are none.
        final String sql = "SELECT * FROM dynamic"+" WHERE type=2 ORDER BY update_time DESC";
        Cursor cursor = null;
        ArrayList<DynamicEntity> dataArray = null;
        try {
            cursor = mDbHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                dataArray = getListFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataArray;
    }

    public ArrayList<DynamicEntity> getGiftList() {
        // Returns type 1 rows ordered by _id descending, so rows with ids 3, 8 and 5 come back as
        // 8, 5, 3. An empty result yields null rather than an empty list.
        final String sql = "SELECT * FROM dynamic"+" WHERE type=1 ORDER BY _id DESC";
        Cursor cursor = null;
        ArrayList<DynamicEntity> dataArray = null;
        try {
            cursor = mDbHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                dataArray = getListFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataArray;
    }

    /**
     * Column indexes are resolved once before the loop. A missing column makes
     * getColumnIndexOrThrow throw, which ends in the caller's catch, and the caller then returns
     * null. The cursor is rewound first, so reading starts at the first row.
     */
    private ArrayList<DynamicEntity> getListFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        ArrayList<DynamicEntity> dynList = new ArrayList<DynamicEntity>();
        if (cursor.moveToFirst()) {
            final int i_id = cursor.getColumnIndexOrThrow(COL_ID);
            final int i_from_uid = cursor.getColumnIndexOrThrow(COL_FROM_USER_ID);
            final int i_myuserid = cursor.getColumnIndexOrThrow(COL_MY_USER_ID);
            final int i_nick_name = cursor.getColumnIndexOrThrow(COL_NAME);
            final int i_avatar = cursor.getColumnIndexOrThrow(COL_AVATAR);
            final int i_sex = cursor.getColumnIndexOrThrow(COL_SEX);
            final int i_create_timestamp = cursor.getColumnIndexOrThrow(COL_CREATE_TIME);
            final int i_update_timestamp = cursor.getColumnIndexOrThrow(COL_UPDATE_TIME);
            final int i_type = cursor.getColumnIndexOrThrow(COL_TYPE);
            final int i_comment_img_url1 = cursor.getColumnIndexOrThrow(COL_COMMENT_IMG_URL1);
            final int i_comment_img_url2 = cursor.getColumnIndexOrThrow(COL_COMMENT_IMG_URL2);
            final int i_content = cursor.getColumnIndexOrThrow(COL_CONTENT);
            final int i_reply = cursor.getColumnIndexOrThrow(COL_IS_REPLY);

            while (!cursor.isAfterLast()) {

                DynamicEntity d = new DynamicEntity();
                d.id = cursor.getLong(i_id);
                d.fromUid = cursor.getLong(i_from_uid);
                d.myUid = cursor.getLong(i_myuserid);
                d.nickName = cursor.getString(i_nick_name);
                d.avatar = cursor.getString(i_avatar);
                d.sex = cursor.getInt(i_sex);
                d.createTimestamp = cursor.getLong(i_create_timestamp);
                d.updateTimestamp = cursor.getLong(i_update_timestamp);
                d.type = cursor.getInt(i_type);
                d.commentImgUrl1 = cursor.getString(i_comment_img_url1);
                d.commentImgUrl2 = cursor.getString(i_comment_img_url2);
                d.content = cursor.getString(i_content);
                // isReply is written as a Boolean, which SQLite stores as 1 or 0. Reading it back
                // compares the stored integer against 1, so any other stored number reads as
                // false.
                d.isReply = cursor.getInt(i_reply) == 1;
                dynList.add(d);
                cursor.moveToNext();
            }
        }
        return dynList;
    }

    /**
     * Rewinds to the first row and maps only that row, even if the cursor holds more. Returns null
     * for a null or empty cursor.
     */
    private DynamicEntity getFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DynamicEntity d = null;
        if (cursor.moveToFirst()) {
            final int i_id = cursor.getColumnIndexOrThrow(COL_ID);
            final int i_from_uid = cursor.getColumnIndexOrThrow(COL_FROM_USER_ID);
            final int i_myuserid = cursor.getColumnIndexOrThrow(COL_MY_USER_ID);
            final int i_nick_name = cursor.getColumnIndexOrThrow(COL_NAME);
            final int i_avatar = cursor.getColumnIndexOrThrow(COL_AVATAR);
            final int i_sex = cursor.getColumnIndexOrThrow(COL_SEX);
            final int i_create_timestamp = cursor.getColumnIndexOrThrow(COL_CREATE_TIME);
            final int i_update_timestamp = cursor.getColumnIndexOrThrow(COL_UPDATE_TIME);
            final int i_type = cursor.getColumnIndexOrThrow(COL_TYPE);
            final int i_comment_img_url1 = cursor.getColumnIndexOrThrow(COL_COMMENT_IMG_URL1);
            final int i_comment_img_url2 = cursor.getColumnIndexOrThrow(COL_COMMENT_IMG_URL2);
            final int i_content = cursor.getColumnIndexOrThrow(COL_CONTENT);
            final int i_reply = cursor.getColumnIndexOrThrow(COL_IS_REPLY);

            d = new DynamicEntity();
            d.id = cursor.getLong(i_id);
            d.fromUid = cursor.getLong(i_from_uid);
            d.myUid = cursor.getLong(i_myuserid);
            d.nickName = cursor.getString(i_nick_name);
            d.avatar = cursor.getString(i_avatar);
            d.sex = cursor.getInt(i_sex);
            d.createTimestamp = cursor.getLong(i_create_timestamp);
            d.updateTimestamp = cursor.getLong(i_update_timestamp);
            d.type = cursor.getInt(i_type);
            d.commentImgUrl1 = cursor.getString(i_comment_img_url1);
            d.commentImgUrl2 = cursor.getString(i_comment_img_url2);
            d.content = cursor.getString(i_content);
            d.isReply = cursor.getInt(i_reply) == 1;
        }
        return d;
    }

    /**
     * Copies every mapped field except id. isReply goes in as a Boolean, which is why both cursor
     * readers turn the column back into a flag by comparing it with 1.
     */
    private ContentValues generateContentValues(DynamicEntity d) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_FROM_USER_ID, d.fromUid);
        contentValues.put(COL_MY_USER_ID, d.myUid);
        contentValues.put(COL_NAME, d.nickName);
        contentValues.put(COL_AVATAR, d.avatar);
        contentValues.put(COL_SEX, d.sex);
        contentValues.put(COL_CREATE_TIME, d.createTimestamp);
        contentValues.put(COL_UPDATE_TIME, d.updateTimestamp);
        contentValues.put(COL_TYPE, d.type);
        contentValues.put(COL_COMMENT_IMG_URL1, d.commentImgUrl1);
        contentValues.put(COL_COMMENT_IMG_URL2, d.commentImgUrl2);
        contentValues.put(COL_CONTENT, d.content);
        contentValues.put(COL_IS_REPLY, d.isReply);
        return contentValues;
    }
}
