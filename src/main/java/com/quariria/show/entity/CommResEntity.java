package com.quariria.show.entity;

import java.util.ArrayList;

/**
 * 服务器返回值（含2项 Rows和RetData）
 */

public class CommResEntity<T> extends BaseEntity {

	/**
	 * Adds both a list payload and a single-object payload to the base status and message fields.
	 */
	private static final long serialVersionUID = 1141480212502958782L;
	/**
	 * Rows[] 返回的数组对象
	 */
	public ArrayList<T> rows;
	/**
	 * RetData 返回的单个对象
	 */
	public T retData;
}
