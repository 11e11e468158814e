/*
 * Collects a response's code, status and message with lists of works and photos. Both lists start
 * empty rather than null, so callers can iterate them at once.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.BaseEntity;

import java.util.ArrayList;

public class WorksEntity extends BaseEntity {
	private static final long serialVersionUID = 5160006130048156623L;

	
	public int code;
	public String status ;
	public String message ;
	public ArrayList<WorksInfoEntity> works = new ArrayList<WorksInfoEntity>();
    public ArrayList<WorksPicEntity> photos = new ArrayList<WorksPicEntity>();
	
}
