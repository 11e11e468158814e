/*
 * Carries one user ID with a string key and an integer value, on top of BaseEntity's members.
 */
package com.quariria.show.entity.shop;

import com.quariria.show.entity.BaseEntity;

public class ExchangeEntity extends BaseEntity{

	private static final long serialVersionUID = 2546045611075426122L;

	public long uid;//用户ID
    public String pkey;
	public int pvalue;
}
