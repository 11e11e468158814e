/*
 * Adds one long count, cnt, to the fields of BaseEntity.
 */
package com.quariria.show.entity.shop;

import com.quariria.show.entity.BaseEntity;

public class GiftListExtendEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public long cnt;

}
