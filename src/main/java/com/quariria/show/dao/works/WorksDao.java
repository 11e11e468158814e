/*
 * Maps WorkEntity objects to rows of the local "works" table and back, through the helper
 * inherited from BaseDao. Writes go through generateContentValues, which turns an entity into
 * column values without the _id column. Reads run raw SELECT strings and hand the cursor to
 * getWorkFromCursor or getListFromCursor, which resolve each column index once and copy every
 * column into an entity field. Methods that return a value report failure through a sentinel (-1,
 * false or null) instead of throwing. Delete by id, the single insert, update and dropTable close
 * the helper after their call; the other methods do not.
 */
package com.quariria.show.dao.works;

import android.content.ContentValues;
import android.database.Cursor;

import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.BaseDao;
import com.quariria.show.entity.userpage.WorkEntity;

import java.util.ArrayList;

public class WorksDao extends BaseDao {
    /**
     * Table name used by every query and write here except dropTable, which takes its table name
     * from the caller.
     */
    public static final String T_NAME = "works";

    /**
     * Column names shared by the read and write paths; each must match both a key put in
     * generateContentValues and a lookup in the cursor readers, or reads throw when
     * getColumnIndexOrThrow cannot find it. generateContentValues never sets COL_ID, which is only
     * read back into entity.id and used in WHERE clauses.
     */
    public static final String COL_ID = "_id";
    public static final String COL_PGID = "pgid";
    public static final String COL_PGNAME = "pgname";
    public static final String COL_PGSUMMARY = "pgsummary";
    public static final String COL_PGURL = "pgurl";
    public static final String COL_PID = "pid";
    public static final String COL_PKEY = "pkey";
    public static final String COL_PNAME = "pname";
    public static final String COL_PSUMMARY = "psummary";
    public static final String COL_PGTYPE = "pgtype";
    public static final String COL_CREATEDATE = "createdate";
    public static final String COL_COMCOUNT = "comCount";
    public static final String COL_PICCOUNT = "picCount";
    public static final String COL_PGXF = "pgxf";
    public static final String COL_PGJE = "pgje";
    public static final String COL_ISBUY = "isbuy";
    public static final String COL_REQCOUNT = "reqCount";
    public static final String COL_UID = "uid";
    public static final String COL_UNAME = "uname";
    public static final String COL_URL = "url";
    public static final String COL_USEX = "usex";
    public static final String COL_UURL = "uurl";
    public static final String COL_USUMMARY = "usummary";
    public static final String COL_UTYPE = "utype";
    public static final String COL_STATUS = "status";

    public WorksDao() {}

    /**
     * Removes every row whose uid and status both match, binding both as string arguments: (42, 1)
     * gives "uid =? AND status =?" with {"42", "1"}. Returns the helper's result, or the initial
     * -1 if the call throws, and unlike delete by id it does not close the helper.
     */
    public int delete(long publish_uid, int status) {
        int result = -1;
        try {
            result = mDbHelper.delete(T_NAME, COL_UID + " =? AND " + COL_STATUS + " =?", new String[]{String.valueOf(publish_uid), String.valueOf(status)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes one row by primary key with the id written straight into the clause, so id 7 yields
     * "_id=7" and no arguments. The result starts at 0, so both an exception and a delete that
     * matches nothing give false.
     */
    public boolean delete(long id) {
        int result = 0;
        try {
            result = mDbHelper.delete(T_NAME, COL_ID + "=" + id, null);
            mDbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Writes one entity as a new row; since the values leave out _id, the stored row's id is not
     * taken from data.id. Returns the helper's result, or -1 if the insert throws.
     */
    public long insert(WorkEntity data) {
        long retCode = -1;
        try {
            retCode = mDbHelper.insert(T_NAME, COL_ID, generateContentValues(data));
            mDbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retCode;
    }

    /**
     * Inserts all entities inside one helper transaction callback and returns the helper's
     * boolean; the per-row insert results are not checked, and there is no local catch, so an
     * exception in the loop reaches execTransaction. The list is final so the anonymous callback
     * can capture it.
     */
    public boolean insert(final ArrayList<WorkEntity> worksList) {
        return mDbHelper.execTransaction(new SimpleCallback() {

            @Override
            public void onCallback(Object parentObject) {
                for (WorkEntity work : worksList) {
                    mDbHelper.insert(T_NAME, COL_ID, generateContentValues(work));
                }
            }
        });
    }

    /**
     * Rewrites every mapped column of the row whose _id equals data.id, passed as a bound
     * argument; because _id is not among the values, the key itself never changes. An id that
     * matches no row changes nothing, and an exception leaves -1.
     */
    public int update(WorkEntity data) {
        int retCode = -1;

        try {
            retCode = mDbHelper.update(T_NAME, (generateContentValues(data)), "_id=?", new String[]{String.valueOf(data.id)});
            mDbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retCode;
    }

    /**
     * Drops whichever table the caller names, not only works, then closes the helper; failures are
     * only printed.
     */
    public void dropTable(String tableName) {
        try {
            mDbHelper.dropTable(tableName);
            mDbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one row by primary key, with id concatenated into the SQL, so id 5 gives "... WHERE
     * _id = 5". Returns null when the cursor is null or empty or any step throws, such as a
     * missing column; the finally block closes the cursor on every path.
     */
    public WorkEntity getWorks(long id) {
        WorkEntity data = null;

        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + T_NAME + " WHERE _id = " + id;

            cursor = mDbHelper.query(sql);
            // moveToFirst here guards against an empty result; getWorkFromCursor moves to the
            // first row again itself.
            if (cursor != null && cursor.moveToFirst()) {
                data = getWorkFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Loads all works for one uid sorted by createdate descending: uid 42 gives "SELECT * FROM
     * works WHERE uid = 42 ORDER BY createdate DESC". The list is built only after moveToFirst
     * succeeds, so a uid with no rows yields null rather than an empty list, and callers must
     * check for null.
     */
    public ArrayList<WorkEntity> getAll(long uid) {
        ArrayList<WorkEntity> dataArray = null;

        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + T_NAME + " WHERE " + COL_UID + " = " + uid + " ORDER BY " + COL_CREATEDATE + " DESC";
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
     * Builds a list from every row of the cursor, starting again from the first row. A null cursor
     * gives null and an empty one gives an empty list; getAll never passes an empty cursor, so
     * through getAll no rows still means null.
     */
    private ArrayList<WorkEntity> getListFromCursor(Cursor cursor) {
        ArrayList<WorkEntity> result = null;
        if (cursor == null) {
            return null;
        }

        result = new ArrayList<WorkEntity>();
        if (cursor.moveToFirst()) {
            // Indices are resolved once before the loop and reused for every row; a missing column
            // throws here, before any entity is built.
            int _id = cursor.getColumnIndexOrThrow(COL_ID);
            int _pgid = cursor.getColumnIndexOrThrow(COL_PGID);
            int _pgname = cursor.getColumnIndexOrThrow(COL_PGNAME);
            int _pgsummary = cursor.getColumnIndexOrThrow(COL_PGSUMMARY);
            int _pgurl = cursor.getColumnIndexOrThrow(COL_PGURL);
            int _pid = cursor.getColumnIndexOrThrow(COL_PID);
            int _pkey = cursor.getColumnIndexOrThrow(COL_PKEY);
            int _pname = cursor.getColumnIndexOrThrow(COL_PNAME);
            int _psummary = cursor.getColumnIndexOrThrow(COL_PSUMMARY);
            int _pgtype = cursor.getColumnIndexOrThrow(COL_PGTYPE);
            int _createdate = cursor.getColumnIndexOrThrow(COL_CREATEDATE);
            int _comCount = cursor.getColumnIndexOrThrow(COL_COMCOUNT);
            int _pgxf = cursor.getColumnIndexOrThrow(COL_PGXF);
            int _pgje = cursor.getColumnIndexOrThrow(COL_PGJE);
            int _isbuy = cursor.getColumnIndexOrThrow(COL_ISBUY);
            int _reqCount = cursor.getColumnIndexOrThrow(COL_REQCOUNT);
            int _uid = cursor.getColumnIndexOrThrow(COL_UID);
            int _uname = cursor.getColumnIndexOrThrow(COL_UNAME);
            int _url = cursor.getColumnIndexOrThrow(COL_URL);
            int _usex = cursor.getColumnIndexOrThrow(COL_USEX);
            int _uurl = cursor.getColumnIndexOrThrow(COL_UURL);
            int _usummary = cursor.getColumnIndexOrThrow(COL_USUMMARY);
            int _utype = cursor.getColumnIndexOrThrow(COL_UTYPE);
            int _picCount = cursor.getColumnIndexOrThrow(COL_PICCOUNT);
            int _status = cursor.getColumnIndexOrThrow(COL_STATUS);

            // moveToNext at the bottom of the loop advances until isAfterLast is true, so each row
            // becomes exactly one entity, in cursor order, keeping the query's createdate
            // ordering.
            while (!cursor.isAfterLast()) {
                WorkEntity entity = new WorkEntity();

                // Numeric columns are read with getLong or getInt and text columns with getString;
                // this mapping must mirror generateContentValues for the stored fields to
                // round-trip unchanged.
                entity.id = cursor.getLong(_id);
                entity.pgid = cursor.getString(_pgid);
                entity.pgname = cursor.getString(_pgname);
                entity.pgsummary = cursor.getString(_pgsummary);
                entity.pgurl = cursor.getString(_pgurl);
                entity.pid = cursor.getString(_pid);
                entity.pkey = cursor.getString(_pkey);
                entity.pname = cursor.getString(_pname);
                entity.psummary = cursor.getString(_psummary);
                entity.pgtype = cursor.getString(_pgtype);
                entity.createdate = cursor.getString(_createdate);
                entity.comCount = cursor.getLong(_comCount);
                entity.pgxf = cursor.getString(_pgxf);
                entity.pgje = cursor.getString(_pgje);
                entity.isbuy = cursor.getString(_isbuy);
                entity.reqCount = cursor.getLong(_reqCount);
                entity.uid = cursor.getLong(_uid);
                entity.uname = cursor.getString(_uname);
                entity.url = cursor.getString(_url);
                entity.usex = cursor.getString(_usex);
                entity.uurl = cursor.getString(_uurl);
                entity.usummary = cursor.getString(_usummary);
                entity.utype = cursor.getString(_utype);
                entity.picCount = cursor.getLong(_picCount);
                entity.publishStatus = cursor.getInt(_status);

                result.add(entity);

                cursor.moveToNext();
            }


        }
        return result;
    }

    /**
     * Reads only the first row, whatever the cursor's current position, and ignores any further
     * rows; returns null for a null or empty cursor. It repeats the column-to-field mapping of
     * getListFromCursor, so a new column has to be added to both readers.
     */
    private WorkEntity getWorkFromCursor(Cursor cursor) {
        WorkEntity result = null;
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            int _id = cursor.getColumnIndexOrThrow(COL_ID);
            int _pgid = cursor.getColumnIndexOrThrow(COL_PGID);
            int _pgname = cursor.getColumnIndexOrThrow(COL_PGNAME);
            int _pgsummary = cursor.getColumnIndexOrThrow(COL_PGSUMMARY);
            int _pgurl = cursor.getColumnIndexOrThrow(COL_PGURL);
            int _pid = cursor.getColumnIndexOrThrow(COL_PID);
            int _pkey = cursor.getColumnIndexOrThrow(COL_PKEY);
            int _pname = cursor.getColumnIndexOrThrow(COL_PNAME);
            int _psummary = cursor.getColumnIndexOrThrow(COL_PSUMMARY);
            int _pgtype = cursor.getColumnIndexOrThrow(COL_PGTYPE);
            int _createdate = cursor.getColumnIndexOrThrow(COL_CREATEDATE);
            int _comCount = cursor.getColumnIndexOrThrow(COL_COMCOUNT);
            int _pgxf = cursor.getColumnIndexOrThrow(COL_PGXF);
            int _pgje = cursor.getColumnIndexOrThrow(COL_PGJE);
            int _isbuy = cursor.getColumnIndexOrThrow(COL_ISBUY);
            int _reqCount = cursor.getColumnIndexOrThrow(COL_REQCOUNT);
            int _uid = cursor.getColumnIndexOrThrow(COL_UID);
            int _uname = cursor.getColumnIndexOrThrow(COL_UNAME);
            int _url = cursor.getColumnIndexOrThrow(COL_URL);
            int _usex = cursor.getColumnIndexOrThrow(COL_USEX);
            int _uurl = cursor.getColumnIndexOrThrow(COL_UURL);
            int _usummary = cursor.getColumnIndexOrThrow(COL_USUMMARY);
            int _utype = cursor.getColumnIndexOrThrow(COL_UTYPE);
            int _picCount = cursor.getColumnIndexOrThrow(COL_PICCOUNT);
            int _status = cursor.getColumnIndexOrThrow(COL_STATUS);

            result = new WorkEntity();
            result.id = cursor.getLong(_id);
            result.pgid = cursor.getString(_pgid);
            result.pgname = cursor.getString(_pgname);
            result.pgsummary = cursor.getString(_pgsummary);
            result.pgurl = cursor.getString(_pgurl);
            result.pid = cursor.getString(_pid);
            result.pkey = cursor.getString(_pkey);
            result.pname = cursor.getString(_pname);
            result.psummary = cursor.getString(_psummary);
            result.pgtype = cursor.getString(_pgtype);
            result.createdate = cursor.getString(_createdate);
            result.comCount = cursor.getLong(_comCount);
            result.pgxf = cursor.getString(_pgxf);
            result.pgje = cursor.getString(_pgje);
            result.isbuy = cursor.getString(_isbuy);
            result.reqCount = cursor.getLong(_reqCount);
            result.uid = cursor.getLong(_uid);
            result.uname = cursor.getString(_uname);
            result.url = cursor.getString(_url);
            result.usex = cursor.getString(_usex);
            result.uurl = cursor.getString(_uurl);
            result.usummary = cursor.getString(_usummary);
            result.utype = cursor.getString(_utype);
            result.picCount = cursor.getLong(_picCount);
            result.publishStatus = cursor.getInt(_status);

            return result;
        }

        return null;
    }

    /**
     * Copies every entity field except id into column values, with publishStatus going into the
     * status column, so the same values serve insert, where data.id is not stored, and update,
     * where _id stays untouched.
     */
    private ContentValues generateContentValues(WorkEntity data) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_PGID, data.pgid);
        initialValues.put(COL_PGNAME, data.pgname);
        initialValues.put(COL_PGSUMMARY, data.pgsummary);
        initialValues.put(COL_PGURL, data.pgurl);
        initialValues.put(COL_PID, data.pid);
        initialValues.put(COL_PKEY, data.pkey);
        initialValues.put(COL_PNAME, data.pname);
        initialValues.put(COL_PSUMMARY, data.psummary);
        initialValues.put(COL_PGTYPE, data.pgtype);
        initialValues.put(COL_CREATEDATE, data.createdate);
        initialValues.put(COL_COMCOUNT, data.comCount);
        initialValues.put(COL_PGXF, data.pgxf);
        initialValues.put(COL_PGJE, data.pgje);
        initialValues.put(COL_ISBUY, data.isbuy);
        initialValues.put(COL_REQCOUNT, data.reqCount);
        initialValues.put(COL_UID, data.uid);
        initialValues.put(COL_UNAME, data.uname);
        initialValues.put(COL_URL, data.url);
        initialValues.put(COL_USEX, data.usex);
        initialValues.put(COL_UURL, data.uurl);
        initialValues.put(COL_USUMMARY, data.usummary);
        initialValues.put(COL_UTYPE, data.utype);
        initialValues.put(COL_PICCOUNT, data.picCount);
        initialValues.put(COL_STATUS, data.publishStatus);
        return initialValues;
    }
}
