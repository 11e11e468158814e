/*
 * Holds one works row: a picture icon string, an int count and a time string; type stays 0, which
 * is TYPE_ALBUM, because the constructor never sets it.
 */
package com.quariria.show.ui.vo;

public class WorksListVO {
	public int type = 0;
	public static final int TYPE_ALBUM = 0;
	public static final int TYPE_PIC = 1;
	public String pictureicon = "";
	public int getmore = 0;
	public String gettime = "";
	
	public WorksListVO(String pic,int more,String thetime){
		this.pictureicon = pic;
		this.getmore = more;
		this.gettime = thetime;
	}

}
