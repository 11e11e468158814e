/*
 * Serializable pair of a view id and a drawable id, which the constructor leaves unset.
 */
package com.quariria.show.entity;

import java.io.Serializable;

public class SmileyEntity implements Serializable {
	private static final long serialVersionUID = 7446055330647353462L;
	public int viewId;

	public int drawableId;

	public SmileyEntity() {

	}
}
