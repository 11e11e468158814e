/*
 * Holds one work's ID, time, label and request count, with its pictures in WPHOTOURL, which starts
 * as an empty list.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.BaseEntity;

import java.util.ArrayList;

public class WorksInfoEntity extends BaseEntity {
	private static final long serialVersionUID = 5160006130048156623L;
	
	public String WID;
	public String WTIME;
	public String WLABEL;
	public int REQUESTCOUNT;
    public ArrayList<WorksPicEntity> WPHOTOURL = new ArrayList<WorksPicEntity>();
	
}
