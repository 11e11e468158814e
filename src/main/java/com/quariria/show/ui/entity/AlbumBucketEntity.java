/*
 * Serializable record of a media item's folder ID and folder name, the item's ID, creation time,
 * file name and paths, plus an int count.
 */
package com.quariria.show.ui.entity;

import java.io.Serializable;

public class AlbumBucketEntity implements Serializable{
    
    private static final long serialVersionUID = -5380273941880371609L;

    public String bucketId;//						= 当前媒体所在文件夹的ID 
    
    public String bucketDisplayName;//			= 当前媒体所在文件夹的名字
    
    public long imgId;//								= 媒体的id
    
    public long imgCreateTime;//						= 媒体的创建时间
    
    public String filename;//						= 媒体的文件名，没有后缀
    
    public String parentPath;//						= 媒体的父文件夹路径

    public String absolutePath;//绝对文件路径
    
    public int count;
}
