/*
 * Carries an upgrade reply: current version, upgrade message, and uid, url, mid, mcode, mtype and
 * msummary, all as strings.
 */
package com.quariria.show.entity;

/**
 * 升级接口Model
 */

public class UpgradeEntity extends BaseEntity {

	private static final long serialVersionUID = 1141480212502958782L;

	public String currentVersion;
	public String upgradeMessage;

	public String uid;
	public String url;
	public String mid;
	public String mcode;
	public String mtype;
	public String msummary;

}
