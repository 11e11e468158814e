/*
 * Stores one conversation row per pair of peer id and owner id in the convsn table, and maps rows
 * to ConversationEntity objects and back. Writes turn an entity into ContentValues through
 * generateContentValues. Reads run raw SQL through the inherited mDbHelper and copy cursor columns
 * back into entities with the private cursor helpers. Single-row writes call mDbHelper.close()
 * once they finish; the batch insert, the list delete, the message count and the reads do not. The
 * read methods catch every exception, print it, close the cursor in finally, and return null or
 * zero instead of throwing.
 */
package com.quariria.show.dao.msg;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.BaseDao;
import com.quariria.show.entity.msg.ConversationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话记录DAO
 */
public class ConversationDao extends BaseDao {

    /** 表名 */
    public static final String T_NAME = "convsn";

    /**
     * Column names used both in ContentValues and in cursor lookups. Several raw queries below
     * spell out the same column names and the table name literally, so renaming a column here
     * needs those SQL strings changed as well.
     */
    public static final String COL_ID = "_id";
    public static final String COL_YOUT_USER_ID = "your_userid";
    public static final String COL_MY_USER_ID = "my_userid";
    public static final String COL_NAME = "from_user_name";
    public static final String COL_AVATAR = "from_user_avatar";
    public static final String COL_MSG_TABLE_NAME = "table_name";
    public static final String COL_LASTEST_MSG = "latest_msg_content";
    public static final String COL_UNREAD_MSG_NUM = "unread_count";
    public static final String COL_CREATE_TIME = "create_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_TYPE = "type";
    public static final String COL_SEX = "from_user_sex";

    /**
     * Writes one entity as a new row and returns the row id that mDbHelper.insert gives back. _id
     * is not among the values, so the entity's own id field is not written.
     */
    public long insert(final ConversationEntity tchat) {
        long id = mDbHelper.insert(T_NAME, COL_ID, generateContentValues(tchat));
        mDbHelper.close();
        return id;
    }

    /**
     * Inserts every entity inside the helper's execTransaction callback and returns that call's
     * boolean. The row ids of the individual inserts are discarded, and the entities' id fields
     * are left unchanged.
     */
    public boolean insert(final ArrayList<ConversationEntity> chats) {
        return mDbHelper.execTransaction(new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                for (final ConversationEntity chat : chats) {
                    mDbHelper.insert(T_NAME, COL_ID, generateContentValues(chat));
                }
            }
        });
    }

    /**
     * Matches the row by the peer id (your_userid) and my_userid. _id is never part of the
     * values, so row ids stay the same. Returns the number of rows changed.
     */
    public int update(ConversationEntity chat) {
        // Both ids are bound as strings in placeholder order, so a peer id of 42 and an owner id
        // of 7 give the arguments {"42", "7"}.
        int res = mDbHelper.update(T_NAME, generateContentValues(chat), COL_YOUT_USER_ID + "=? AND " + COL_MY_USER_ID + "=?", new String[] {
                String.valueOf(chat.userIdPk), String.valueOf(chat.myUserId)
        });
        mDbHelper.close();
        return res;
    }

    /**
     * The name is handed to the helper unchanged and is not checked against T_NAME, so it may name
     * any table, for example a value read from a row's table_name.
     */
    public void dropTable(String tableName) {
        mDbHelper.dropTable(tableName);
        mDbHelper.close();
    }

    /** 统计指定状态的消息数目 */
    public int getMsgCount(int status, String tableName) {
        // Counts the rows of the given table whose status column equals the argument. Both values
        // are concatenated into the SQL text, so tableName must name an existing table that has a
        // status column. Returns 0 when the cursor is empty or any exception occurs.
        final String sql = "SELECT count(*) FROM " + tableName + " WHERE status = " + status;
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mDbHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns -1 for a null or empty list without touching the database; otherwise returns the
     * count reported by the helper's delete.
     */
    public int delete(List<ConversationEntity> all) {
        if (all == null || all.isEmpty()) {
            return -1;
        }
        String[] args = new String[all.size()];
        // Builds one placeholder per entity. For three entities with ids 7, 9 and 12, the clause
        // is "_id in (?,?,?)" and args becomes {"7", "9", "12"}, so the placeholder count always
        // equals the array length.
        String where = String.format("_id in (%s)", TextUtils.join(",", Collections.nCopies(args.length, "?")));
        int i = 0;
        for (ConversationEntity hit : all) {
            args[i++] = Long.toString(hit.id);
        }
        return mDbHelper.delete(T_NAME, where, args);
    }

    public boolean delete(ConversationEntity chat) {
        // Deletes this user's rows for this peer id. Returns true only if at least one row was
        // removed.
        int count = mDbHelper.delete(T_NAME, COL_YOUT_USER_ID + "=? AND " + COL_MY_USER_ID + "=?", new String[] {
                String.valueOf(chat.userIdPk), String.valueOf(chat.myUserId)
        });
        mDbHelper.close();
        return count > 0;
    }

    /**
     * Removes every row of convsn by passing no where clause, and returns true only when at least
     * one row existed.
     */
    public boolean delete() {
        int count = mDbHelper.delete(T_NAME, null, null);
        mDbHelper.close();
        return count > 0;
    }

    public ConversationEntity getConversation(long userId, long myUserId) {
        // When several rows share the same pair of ids, the DESC order on create_time puts the
        // newest created one first, and only that first row is returned. Null comes back when none
        // match or the query fails.
        String sql = "SELECT * FROM convsn WHERE your_userid = " + userId + " AND my_userid=" + myUserId
                + " ORDER BY create_time DESC";
        Cursor cursor = null;
        ConversationEntity chat = null;
        try {
            cursor = mDbHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                chat = getTChatFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chat;
    }

    public ArrayList<ConversationEntity> getConvsList(long myUserId) {
        // Lists only the rows owned by myUserId, most recently updated first. An empty result
        // returns null rather than an empty list, so callers must check for null.
        final String sql = "SELECT * FROM convsn" + " WHERE my_userid=" + myUserId + " ORDER BY update_time DESC";
        Cursor cursor = null;
        ArrayList<ConversationEntity> dataArray = null;
        try {
            cursor = mDbHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                dataArray = getTChatListFromCursor(cursor);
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

    public List<ConversationEntity> getAllIds() {
        // Selects just _id and table_name, over all owners, which is why
        // getIdsAndMsgTableNameFromCursor reads only those two columns. Null is returned when the
        // table is empty.
        final String sql = "SELECT _id,table_name FROM convsn";
        Cursor cursor = null;
        List<ConversationEntity> dataArray = null;
        try {
            cursor = mDbHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                dataArray = getIdsAndMsgTableNameFromCursor(cursor);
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
     * Entities built here carry only id and tableName; every other field keeps the value a new
     * ConversationEntity starts with. The cursor is rewound with moveToFirst, so rows are read
     * from the start whatever its position.
     */
    private List<ConversationEntity> getIdsAndMsgTableNameFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        List<ConversationEntity> chatList = new ArrayList<ConversationEntity>();
        if (cursor.moveToFirst()) {
            final int i_id = cursor.getColumnIndexOrThrow(COL_ID);
            final int i_table_name = cursor.getColumnIndexOrThrow(COL_MSG_TABLE_NAME);

            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(i_id);
                String msgTableName = cursor.getString(i_table_name);
                ConversationEntity chat = new ConversationEntity();
                chat.id = id;
                chat.tableName = msgTableName;
                chatList.add(chat);
                cursor.moveToNext();
            }
        }
        return chatList;
    }

    /**
     * Looks up every column index once before the loop. If any column is missing, the lookup
     * throws an exception, which the calling method catches. Rows are read in the cursor's order,
     * so the query's ORDER BY decides the list order.
     */
    private ArrayList<ConversationEntity> getTChatListFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        ArrayList<ConversationEntity> chatList = new ArrayList<ConversationEntity>();
        if (cursor.moveToFirst()) {
            final int i_id = cursor.getColumnIndexOrThrow(COL_ID);
            final int i_userpk = cursor.getColumnIndexOrThrow(COL_YOUT_USER_ID);
            final int i_myuserid = cursor.getColumnIndexOrThrow(COL_MY_USER_ID);
            final int i_username = cursor.getColumnIndexOrThrow(COL_NAME);
            final int i_userportrait = cursor.getColumnIndexOrThrow(COL_AVATAR);
            final int i_sex = cursor.getColumnIndexOrThrow(COL_SEX);
            final int i_tablename = cursor.getColumnIndexOrThrow(COL_MSG_TABLE_NAME);
            final int i_lastest_message_content = cursor.getColumnIndexOrThrow(COL_LASTEST_MSG);
            final int i_unreadmsgcount = cursor.getColumnIndexOrThrow(COL_UNREAD_MSG_NUM);
            final int i_create_timestamp = cursor.getColumnIndexOrThrow(COL_CREATE_TIME);
            final int i_update_timestamp = cursor.getColumnIndexOrThrow(COL_UPDATE_TIME);
            final int i_type = cursor.getColumnIndexOrThrow(COL_TYPE);

            while (!cursor.isAfterLast()) {

                ConversationEntity chat = new ConversationEntity();
                chat.id = cursor.getLong(i_id);
                chat.userIdPk = cursor.getLong(i_userpk);
                chat.myUserId = cursor.getLong(i_myuserid);
                chat.userName = cursor.getString(i_username);
                chat.userAvatar = cursor.getString(i_userportrait);
                chat.sex = cursor.getString(i_sex);
                chat.tableName = cursor.getString(i_tablename);
                chat.latestMsgStr = cursor.getString(i_lastest_message_content);
                chat.unreadCount = cursor.getInt(i_unreadmsgcount);
                chat.createTimestamp = cursor.getLong(i_create_timestamp);
                chat.updateTimestamp = cursor.getLong(i_update_timestamp);
                chat.type = cursor.getInt(i_type);
                chatList.add(chat);
                cursor.moveToNext();
            }
        }
        return chatList;
    }

    /**
     * Rewinds to the first row and maps only that row, even if the cursor holds more. Returns null
     * only when the cursor is null or empty.
     */
    private ConversationEntity getTChatFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ConversationEntity chat = null;
        if (cursor.moveToFirst()) {
            final int i_id = cursor.getColumnIndexOrThrow(COL_ID);
            final int i_userpk = cursor.getColumnIndexOrThrow(COL_YOUT_USER_ID);
            final int i_myuserid = cursor.getColumnIndexOrThrow(COL_MY_USER_ID);
            final int i_username = cursor.getColumnIndexOrThrow(COL_NAME);
            final int i_userportrait = cursor.getColumnIndexOrThrow(COL_AVATAR);
            final int i_sex = cursor.getColumnIndexOrThrow(COL_SEX);
            final int i_tablename = cursor.getColumnIndexOrThrow(COL_MSG_TABLE_NAME);
            final int i_lastest_message_content = cursor.getColumnIndexOrThrow(COL_LASTEST_MSG);
            final int i_unreadmsgcount = cursor.getColumnIndexOrThrow(COL_UNREAD_MSG_NUM);
            final int i_create_timestamp = cursor.getColumnIndexOrThrow(COL_CREATE_TIME);
            final int i_update_timestamp = cursor.getColumnIndexOrThrow(COL_UPDATE_TIME);
            final int i_type = cursor.getColumnIndexOrThrow(COL_TYPE);

            chat = new ConversationEntity();
            chat.id = cursor.getLong(i_id);
            chat.userIdPk = cursor.getLong(i_userpk);
            chat.myUserId = cursor.getLong(i_myuserid);
            chat.userName = cursor.getString(i_username);
            chat.userAvatar = cursor.getString(i_userportrait);
            chat.sex = cursor.getString(i_sex);
            chat.tableName = cursor.getString(i_tablename);
            chat.latestMsgStr = cursor.getString(i_lastest_message_content);
            chat.unreadCount = cursor.getInt(i_unreadmsgcount);
            chat.createTimestamp = cursor.getLong(i_create_timestamp);
            chat.updateTimestamp = cursor.getLong(i_update_timestamp);
            chat.type = cursor.getInt(i_type);
        }
        return chat;
    }

    /**
     * Copies every mapped field except id. The same values serve insert and update, so an update
     * overwrites all these columns, including unread_count and create_time, with the entity's
     * current values.
     */
    private ContentValues generateContentValues(ConversationEntity tchat) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_YOUT_USER_ID, tchat.userIdPk);
        contentValues.put(COL_MY_USER_ID, tchat.myUserId);
        contentValues.put(COL_NAME, tchat.userName);
        contentValues.put(COL_AVATAR, tchat.userAvatar);
        contentValues.put(COL_SEX, tchat.sex);
        contentValues.put(COL_MSG_TABLE_NAME, tchat.tableName);
        contentValues.put(COL_LASTEST_MSG, tchat.latestMsgStr);
        contentValues.put(COL_UNREAD_MSG_NUM, tchat.unreadCount);
        contentValues.put(COL_CREATE_TIME, tchat.createTimestamp);
        contentValues.put(COL_UPDATE_TIME, tchat.updateTimestamp);
        contentValues.put(COL_TYPE, tchat.type);
        return contentValues;
    }
}
