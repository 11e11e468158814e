/*
 * Stores chat messages in per-user SQLite tables through the inherited mDbHelper, converting
 * MsgEntity objects to rows and back. getMsgTableName builds a table name from a user id, and
 * createMsgTable or isTableExist prepare or probe that table before other calls use it. Write
 * paths turn an entity into ContentValues with generateContentValues, and read paths map cursor
 * rows back with getTMsgFromCursor or getTMsgListFromCursor. The batch insert and update run every
 * row inside one mDbHelper.execTransaction call. Several single-call methods close mDbHelper
 * afterwards, while getMsg, getMsgs, getAll and the batch methods leave it open.
 */
package com.quariria.show.dao.msg;

import android.content.ContentValues;
import android.database.Cursor;

import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.BaseDao;
import com.quariria.show.entity.msg.MsgEntity;

import java.util.ArrayList;
import java.util.List;

public class MsgDAO extends BaseDao {

    /**
     * Column names shared by getCreateSQL, generateContentValues and both cursor readers; a rename
     * here changes the schema, the writes and the reads together, so existing tables created under
     * the old name would no longer match.
     */
    public static final String COL_ID = "_id";
    public static final String COL_MSG_ID = "msg_id";
    public static final String COL_FROM_USER_ID = "from_uid";
    public static final String COL_TO_USER_ID = "to_uid";
    public static final String COL_TO_USER_NAME = "to_name";
    public static final String COL_SENDER_NAME = "name";
    public static final String COL_SENDER_AVATAR = "avatar";
    public static final String COL_SENDER_VIP = "vip";
    public static final String COL_SENDER_SEX = "sex";
    public static final String COL_CREATE_TIME = "create_time";
    public static final String COL_CONTENT = "content";
    public static final String COL_STATUS = "status";
    public static final String COL_MSG_TYPE = "msg_type";


    /**
     * Exceptions from the CREATE statement are printed and swallowed, so callers get no signal of
     * failure; the helper is closed in finally either way, and IF NOT EXISTS makes a repeat call
     * on an existing table do nothing.
     */
    public void createMsgTable(String tableName) {
        try {
            mDbHelper.execSQL(getCreateSQL(tableName));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }

    }

    /**
     * The COUNT query always yields exactly one row, so moveToFirst succeeds and the result is 0
     * when no message has the given status; tableName is spliced into the SQL text, so it must be
     * a plain identifier such as one from getMsgTableName.
     */
    public int getMsgNumByStatus(String tableName, int chatStatus) {
        int chatMsgNum = 0;
        String querySQL = "SELECT count(*) FROM " + tableName + " WHERE status = " + chatStatus;
        Cursor cursor = mDbHelper.query(querySQL);
        if(cursor.moveToFirst()){
            chatMsgNum = cursor.getInt(0);
        }
        cursor.close();
        mDbHelper.close();
        return chatMsgNum;
    }

    /**
     * Looks the name up in sqlite_master after trimming it, so " MSG_7_TABLE " and "MSG_7_TABLE"
     * give the same answer; the count is 0 or 1, and only a positive count returns true.
     */
    public boolean isTableExist(String tableName) {
        boolean tableExist = false;
        String sql = "select count(*) as c from sqlite_master " +
                "where type ='table' and name ='" + tableName.trim() + "' ";
        Cursor cursor = mDbHelper.query(sql);
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                tableExist = true;
            }
        }
        cursor.close();
        mDbHelper.close();
        return tableExist;
    }


    /**
     * Builds the DDL with the shared column constants; _id is the autoincrement key filled in by
     * SQLite, while msg_id carries the message's own id and is what update and delete match on.
     */
    private String getCreateSQL(String tableName) {
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" ( ")
                .append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
                .append(COL_MSG_ID).append(" INTEGER, ")
                .append(COL_FROM_USER_ID).append(" INTEGER, ")
                .append(COL_TO_USER_ID).append(" INTEGER, ")
                .append(COL_TO_USER_NAME).append(" TEXT, ")
                .append(COL_SENDER_NAME).append(" TEXT, ")
                .append(COL_SENDER_AVATAR).append(" TEXT, ")
                .append(COL_SENDER_VIP).append(" INTEGER, ")
                .append(COL_SENDER_SEX).append(" TEXT, ")
                .append(COL_CREATE_TIME).append(" INTEGER, ")
                .append(COL_CONTENT).append(" TEXT, ")
                .append(COL_STATUS).append(" INTEGER, ")
                .append(COL_MSG_TYPE).append(" INTEGER )")
                .toString();
    }

    /**
     * Example: currentUserId 42 gives "MSG_42_TABLE", the same name every other method expects as
     * its tableName argument.
     */
    public String getMsgTableName(long currentUserId) {
        return "MSG_" + currentUserId + "_TABLE";
    }

    /**
     * COL_ID is passed as the null-column argument, and the returned value is whatever id
     * mDbHelper.insert reports for the new row.
     */
    public long insert(MsgEntity tmsg, String tableName) {
        long id = mDbHelper.insert(tableName, COL_ID, generateContentValues(tmsg));
        mDbHelper.close();
        return id;
    }


    /**
     * All inserts run inside one execTransaction callback whose data argument is ignored; the
     * method returns only the transaction's boolean, and the ids of the individual rows are
     * discarded.
     */
    public boolean insert(final List<MsgEntity> tMsgs, final String tableName) {
        boolean isSuccess = mDbHelper.execTransaction(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                for (MsgEntity tMsg : tMsgs) {
                    mDbHelper.insert(tableName, COL_ID, generateContentValues(tMsg));
                }
            }
        });
        return isSuccess;
    }

    /**
     * Matches on msg_id, not _id, so every row sharing that msg_id is overwritten with all columns
     * from the entity; the return value is the number of rows changed, 0 when none matched.
     */
    public int update(MsgEntity tMsg, String tableName) {
        int res = mDbHelper.update(tableName, generateContentValues(tMsg), COL_MSG_ID + "=?", new String[]{String.valueOf(tMsg.msgId)});
        mDbHelper.close();
        return res;
    }

    /**
     * Same msg_id matching as the single update, repeated for each entity inside one transaction;
     * per-row counts are not kept, only the transaction result is returned.
     */
    public boolean update(final List<MsgEntity> tMsgs, final String tableName) {
        boolean isSuccess = mDbHelper.execTransaction(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                for (MsgEntity tMsg : tMsgs) {
                    mDbHelper.update(tableName, generateContentValues(tMsg), COL_MSG_ID + "=?", new String[]{String.valueOf(tMsg.msgId)});
                }
            }
        });
        return isSuccess;
    }

    /**
     * Deletes every row with the entity's msg_id and reports true when at least one row was
     * removed.
     */
    public boolean delete(MsgEntity tMsg, String tableName) {
        int count = mDbHelper.delete(tableName, COL_MSG_ID + "=" + tMsg.msgId, null);
        mDbHelper.close();
        return count>0;
    }


    /**
     * Ordering by create_time DESC means that if several rows share a msg_id, the newest one is
     * returned; null comes back when no row matches or the query throws.
     */
    public MsgEntity getMsg(long msgId, String tableName) {
        MsgEntity tMsg = null;
        Cursor cursor = null;
        String SQL_QUERY_MSG = "SELECT * "
                + " FROM " + tableName
                + " WHERE " + COL_MSG_ID + " = " + msgId
                + " ORDER BY " + COL_CREATE_TIME + " DESC";
        try {
            cursor = mDbHelper.query(SQL_QUERY_MSG);
            if(cursor!=null&&cursor.moveToFirst()){
                tMsg = getTMsgFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return tMsg;
    }


    /**
     * Rows come back oldest first; an empty list means no row has that status, while null means
     * the query threw or gave no cursor.
     */
    public ArrayList<MsgEntity> getMsgs(String tableName, int status) {
        ArrayList<MsgEntity> tMsgs =null;
        Cursor cursor = null;
        String SQL_QUERY_MSG = "SELECT * "
                + " FROM " + tableName
                + " WHERE " + COL_STATUS + " = " + status
                + " ORDER BY " + COL_CREATE_TIME + " asc";

        try {
            cursor = mDbHelper.query(SQL_QUERY_MSG);
            if (cursor != null) {
                tMsgs = getTMsgListFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return tMsgs;
    }

    /**
     * Same as getMsgs without the status filter; a null cursor is passed straight to
     * getTMsgListFromCursor, which turns it into a null result.
     */
    public ArrayList<MsgEntity> getAll(String tableName) {
        Cursor cursor = null;
        ArrayList<MsgEntity> tMsgs = null;

        String SQL_QUERY_MSG = "SELECT * "
                + " FROM " + tableName
                + " ORDER BY " + COL_CREATE_TIME + " asc";
        try {
            cursor = mDbHelper.query(SQL_QUERY_MSG);
            tMsgs = getTMsgListFromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null)
                cursor.close();
        }
        return tMsgs;
    }


    /**
     * Column indexes are resolved once before the loop; getColumnIndexOrThrow throws if the table
     * lacks a column, which the calling method catches and turns into a null list.
     */
    private ArrayList<MsgEntity> getTMsgListFromCursor(Cursor cursor) {
        ArrayList<MsgEntity> msgList = null;

        if (cursor == null) {
            msgList = null;
        } else {
            msgList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(COL_ID);
                int msgIdIndex = cursor.getColumnIndexOrThrow(COL_MSG_ID);
                int senderIdIndex = cursor.getColumnIndexOrThrow(COL_FROM_USER_ID);
                int receiverIdIndex = cursor.getColumnIndexOrThrow(COL_TO_USER_ID);
                int toNameIndex = cursor.getColumnIndexOrThrow(COL_TO_USER_NAME);
                int senderNameIndex = cursor.getColumnIndexOrThrow(COL_SENDER_NAME);
                int senderAvatarIndex = cursor.getColumnIndexOrThrow(COL_SENDER_AVATAR);
                int senderVIPIndex = cursor.getColumnIndexOrThrow(COL_SENDER_VIP);
                int senderSexIndex = cursor.getColumnIndexOrThrow(COL_SENDER_SEX);
                int createTimeIndex = cursor.getColumnIndexOrThrow(COL_CREATE_TIME);
                int contentIndex = cursor.getColumnIndexOrThrow(COL_CONTENT);
                int statusIndex = cursor.getColumnIndexOrThrow(COL_STATUS);
                int typeIndex = cursor.getColumnIndexOrThrow(COL_MSG_TYPE);
                // Walks from the first row until isAfterLast, so a cursor with 3 rows yields a
                // list of 3 entities in cursor order.
                while (!cursor.isAfterLast()) {
                    MsgEntity tMsg = new MsgEntity();
                    tMsg.id = cursor.getLong(idIndex);
                    tMsg.msgId = cursor.getLong(msgIdIndex);
                    tMsg.fromUid = cursor.getLong(senderIdIndex);
                    tMsg.toUid = cursor.getLong(receiverIdIndex);
                    tMsg.toName = cursor.getString(toNameIndex);
                    tMsg.senderName = cursor.getString(senderNameIndex);
                    tMsg.senderAvatar = cursor.getString(senderAvatarIndex);
                    // The vip column holds the boolean written by generateContentValues; only a
                    // stored 1 maps back to true, and 0 or NULL give false.
                    tMsg.isVIP = cursor.getInt(senderVIPIndex) == 1;
                    tMsg.sex = cursor.getString(senderSexIndex);
                    tMsg.createTimestamp = cursor.getLong(createTimeIndex);
                    tMsg.content = cursor.getString(contentIndex);
                    tMsg.status = cursor.getInt(statusIndex);
                    tMsg.msgType = cursor.getInt(typeIndex);
                    msgList.add(tMsg);
                    cursor.moveToNext();
                }
            }
        }

        return msgList;
    }


    /**
     * Moves to the first row itself, so only that row is mapped no matter where the cursor stood,
     * and an empty cursor gives null.
     */
    private MsgEntity getTMsgFromCursor(Cursor cursor) {
        MsgEntity tMsg = null;
        if (cursor == null) {
            tMsg = null;
        } else {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(COL_ID);
                int msgIdIndex = cursor.getColumnIndexOrThrow(COL_MSG_ID);
                int senderIdIndex = cursor.getColumnIndexOrThrow(COL_FROM_USER_ID);
                int receiverIdIndex = cursor.getColumnIndexOrThrow(COL_TO_USER_ID);
                int toNameIndex = cursor.getColumnIndexOrThrow(COL_TO_USER_NAME);
                int senderNameIndex = cursor.getColumnIndexOrThrow(COL_SENDER_NAME);
                int senderAvatarIndex = cursor.getColumnIndexOrThrow(COL_SENDER_AVATAR);
                int senderVIPIndex = cursor.getColumnIndexOrThrow(COL_SENDER_VIP);
                int senderSexIndex = cursor.getColumnIndexOrThrow(COL_SENDER_SEX);
                int createTimeIndex = cursor.getColumnIndexOrThrow(COL_CREATE_TIME);
                int contentIndex = cursor.getColumnIndexOrThrow(COL_CONTENT);
                int statusIndex = cursor.getColumnIndexOrThrow(COL_STATUS);
                int typeIndex = cursor.getColumnIndexOrThrow(COL_MSG_TYPE);
                tMsg = new MsgEntity();
                tMsg.id = cursor.getLong(idIndex);
                tMsg.msgId = cursor.getLong(msgIdIndex);
                tMsg.fromUid = cursor.getLong(senderIdIndex);
                tMsg.toUid = cursor.getLong(receiverIdIndex);
                tMsg.toName = cursor.getString(toNameIndex);
                tMsg.senderName = cursor.getString(senderNameIndex);
                tMsg.senderAvatar = cursor.getString(senderAvatarIndex);
                tMsg.isVIP = cursor.getInt(senderVIPIndex) == 1;
                tMsg.sex = cursor.getString(senderSexIndex);
                tMsg.createTimestamp = cursor.getLong(createTimeIndex);
                tMsg.content = cursor.getString(contentIndex);
                tMsg.status = cursor.getInt(statusIndex);
                tMsg.msgType = cursor.getInt(typeIndex);
            }
        }

        return tMsg;

    }


    /**
     * _id is deliberately left out, so inserts let SQLite assign it and updates never change it;
     * every other field is always put, so an update also writes null strings from the entity over
     * stored values.
     */
    private ContentValues generateContentValues(MsgEntity tmsg) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COL_MSG_ID, tmsg.msgId);
        contentValues.put(COL_FROM_USER_ID, tmsg.fromUid);
        contentValues.put(COL_TO_USER_ID, tmsg.toUid);
        contentValues.put(COL_TO_USER_NAME, tmsg.toName);
        contentValues.put(COL_SENDER_NAME, tmsg.senderName);
        contentValues.put(COL_SENDER_AVATAR, tmsg.senderAvatar);
        contentValues.put(COL_SENDER_VIP, tmsg.isVIP);
        contentValues.put(COL_SENDER_SEX, tmsg.sex);
        contentValues.put(COL_CREATE_TIME, tmsg.createTimestamp);
        contentValues.put(COL_CONTENT, tmsg.content);
        contentValues.put(COL_STATUS, tmsg.status);
        contentValues.put(COL_MSG_TYPE, tmsg.msgType);

        return contentValues;
    }

}
