/*
 * Public fields for one user's id, name, url, sex, summary and type.
 */
package com.quariria.show.entity;

public class FansEntity {
	public long uid;
	public String uname;
	public String url;
	public String usex;
	public String usummary;
	public String utype;
	public String showflg;// 查看标记
}
