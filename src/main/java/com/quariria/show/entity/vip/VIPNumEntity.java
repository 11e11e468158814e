/*
 * Holds one serializable long, vipnum, which is 0 until set.
 */
package com.quariria.show.entity.vip;

import java.io.Serializable;

public class VIPNumEntity implements Serializable {
	private static final long serialVersionUID = 2546045611075426122L;
	public long vipnum;
}
