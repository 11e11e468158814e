/*
 * Response wrapper that adds one generic retData object to BaseEntity's fields.
 */
package com.quariria.show.entity;

/**
 * 服务器返回值（含RetData）
 */
public class RetDataEntity<T> extends BaseEntity {

	private static final long serialVersionUID = 1141480212502958782L;
	/**
	 * RetData 返回的单个对象
	 */
	public T retData;
}
