/*
 * Serializable row for a given gift: a user id, a numeric pvalue and a pkey string; it carries no
 * BaseEntity status fields.
 */
package com.quariria.show.entity.gift;

import java.io.Serializable;

/**
 * Rows里的对象封装类(礼物list)
 *
 */

public class GaveGiftEntity implements Serializable{

	private static final long serialVersionUID = 5160006130048156623L;

	public long uid;
	public long pvalue;
	public String pkey;
	
}
