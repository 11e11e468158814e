/*
 * Mutable record of one media file for selection: its ID, name and path, a selected flag, and a
 * boxed selection number that stays null until set.
 */
package com.quariria.show.ui.entity;

public class AlbumPhotoEntity  {
    
    public long id;
    
	public String displayName;//媒体文件名字
	
	public String path;//媒体路径
    
	public boolean isSelected;//是否选中，用于记录当前媒体图片是否选中操作
	
	public Integer selectedIndex;//选中编号
	
	public AlbumPhotoEntity(){}
	
	public AlbumPhotoEntity(long id,String displayName,String path)
	{
	    this.id = id;
		this.displayName = displayName;
		this.path = path;
	}

}
