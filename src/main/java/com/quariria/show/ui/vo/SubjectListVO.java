/*
 * Pairs an int layout type with a list of theme entities that starts empty and is filled by
 * callers.
 */
package com.quariria.show.ui.vo;

import com.quariria.show.entity.theme.ThemeEntity;

import java.util.ArrayList;

public class SubjectListVO {
	public int type = 0;
	public static final int type_adv = 0;
	/**
	 * Shares the value 5 with type_fiveinlist, so a check on type cannot tell the two apart.
	 */
	public static final int type_oneinlist_top = 5;
	public static final int type_oneinlist = 1;
	public static final int type_twoinlist = 2;
	public static final int type_threeinlist = 3;
    public static final int type_fiveinlist = 5;
	public ArrayList<ThemeEntity> subjectlist = new ArrayList<ThemeEntity>();
	
	public SubjectListVO(int ptype){
		this.type = ptype;
	}

}
