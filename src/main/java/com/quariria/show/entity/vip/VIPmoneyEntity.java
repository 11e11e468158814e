/*
 * Carries a user ID with a string key and a value held as a long, where ExchangeEntity uses an
 * int.
 */
package com.quariria.show.entity.vip;

import java.io.Serializable;

public class VIPmoneyEntity implements Serializable {
	private static final long serialVersionUID = -5328498453722079568L;
	public long uid;//用户ID
	public String pkey;
	public long pvalue;
}
