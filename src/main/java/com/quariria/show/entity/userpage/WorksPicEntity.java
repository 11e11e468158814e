/*
 * Holds one picture's ID, name and URL as strings, plus an int workid.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.BaseEntity;

public class WorksPicEntity extends BaseEntity {
	private static final long serialVersionUID = 5160006130048156623L;

    public int workid;	
	public String PID;
	public String PNAME;
	public String PURL;
}
