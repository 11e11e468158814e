/*
 * Response wrapper that adds a generic ArrayList of rows to BaseEntity's fields.
 */
package com.quariria.show.entity;

import java.util.ArrayList;

/**
 * 服务器返回值（含Rows）
 */
public class RetRowsEntity<T> extends BaseEntity {

	private static final long serialVersionUID = 1141480212502958782L;
	/**
	 * Rows[] 返回的数组对象
	 */
	public ArrayList<T> rows;
}
