/*
 * Wraps a picture group response: the group's details in retData and its pictures in rows, both
 * null until set.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.BaseEntity;

import java.util.ArrayList;

/**
 *功能描述：用户的图片分组信息
 *
 */
public class PicGroupEntity extends BaseEntity {

	private static final long serialVersionUID = 2078920762431202216L;
	public ArrayList<PicSigleEntity> rows;
    public PicGroupInfoEntity retData;
}
