package com.quariria.show.entity;

import java.util.ArrayList;

/**
 * @param <RetData>
 *            retdata
 * @param <Rows>
 *            rows't item
 * 
 */
public class RetEntity<RetData, Rows> extends BaseEntity {
	private static final long serialVersionUID = 2198005218822376506L;

	/**
	 * Single payload; rows holds list items of type Rows, which may differ from RetData.
	 */
	public RetData retData;
	public ArrayList<Rows> rows;
}
