/*
 * Base class for DAOs; each instance holds the shared DBHelper singleton.
 */
package com.quariria.show.dao;

public class BaseDao {
	public DBHelper mDbHelper;
	
	public BaseDao() {
		mDbHelper = DBHelper.getInstance();
	}
}
