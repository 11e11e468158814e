package com.quariria.show.entity;

import java.util.ArrayList;

/**
 * 扩展实体类
 * 
 * @param <K>
 *            retData
 * @param <V>
 *            extend
 */
public class ExtendResEntity<K, V> extends BaseEntity {

	private static final long serialVersionUID = 1141480212502958782L;

	/**
	 * Single payload of the reply; rows holds list items of the same type K.
	 */
	public K retData;

	public V extend;

	public ArrayList<K> rows;
}
