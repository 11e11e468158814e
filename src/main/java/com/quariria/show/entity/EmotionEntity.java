/*
 * Holds a view id, drawable id and text, all set together by the three-argument constructor.
 */
package com.quariria.show.entity;

public class EmotionEntity {
	public int viewId;

	public int drawableId;

	public String text;

	public EmotionEntity() {
	}

	public EmotionEntity(int viewId, int drawableId, String text) {
		this.viewId = viewId;
		this.drawableId = drawableId;
		this.text = text;
	}

}
