/*
 * Describes one picture group by ID, name, summary, type and update date, all kept as strings.
 */
package com.quariria.show.entity.userpage;

import java.io.Serializable;

/**
 *功能描述：用户的图片分组信息
 *
 */
public class PicGroupInfoEntity implements Serializable {

	private static final long serialVersionUID = -5263544751504143518L;
	public String pgid;
	public String pgname;
	public String pgsummary;
	public String pgtype;
	public String updatedate;
}
