/*
 * Holds a photo's path, an in-memory Bitmap and an added flag, all set together by the
 * three-argument constructor.
 */
package com.quariria.show.ui.entity;

import android.graphics.Bitmap;

public class GridPhotoEntity {
    
    public String path;
    
    public Bitmap bitmap;
    
    public boolean added;
    
    public GridPhotoEntity(){}
    
    public GridPhotoEntity(String path,Bitmap bitmap,boolean added)
    {
        this.path = path;
        this.bitmap = bitmap;
        this.added = added;
    }

}
