/*
 * Column name constants for a DAO built on BaseDao's shared helper.
 */
package com.quariria.show.dao;

import android.provider.BaseColumns;

public class AddressDao extends BaseDao {
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_FROM_USER_ID = "from_uid";
}
