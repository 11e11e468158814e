/*
 * Holds one picture within a group: its ID and its image URL.
 */
package com.quariria.show.entity.userpage;

import java.io.Serializable;

/**
 *功能描述：图片分组下的单个图片实体信息
 *
 */
public class PicSigleEntity implements Serializable {

	private static final long serialVersionUID = -6768600785632741460L;
	public String pid;// (String,是),
	public String purl;
}
