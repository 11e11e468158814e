/*
 * Describes a theme with text fields, a sort number and a list of nested themes, and maps its tid
 * string to one of three ThemeType codes.
 */
package com.quariria.show.entity.theme;

import com.quariria.show.entity.BaseEntity;

import java.util.ArrayList;

public class ThemeEntity extends BaseEntity {

	private static final long serialVersionUID = -8497092922560549124L;
	public String tid;
	public String tname;
	public String tsummary;
	public String ttype;
	public String updatedate;
	public String url;
	public int sort;
	/**
	 * Has no initializer, so it stays null until something fills it.
	 */
	public ArrayList<ThemeEntity> type2List;
	
	/**
	 * Compares tid by value with equals, so a null tid falls through to TYPE_3. For example,
	 * "10004" gives TYPE_2 (1), and any unlisted ID gives TYPE_3 (2).
	 */
	public int getThemeType()
	{
		if("10002".equals(tid))
		{
			return ThemeType.TYPE_1;
		}
		else if("10003".equals(tid) || "10004".equals(tid) || "10005".equals(tid))
		{
			return ThemeType.TYPE_2;
		}
		else 
		{
			return ThemeType.TYPE_3;
		}
	}
	
	public interface ThemeType
	{
		int TYPE_1 = 0;
		int TYPE_2 = 1;
		int TYPE_3 = 2;
	}
}
