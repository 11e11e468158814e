/*
 * Bundles the inputs for a work upload: summary text, category, charm price, the list of file
 * paths to upload and the WorkEntity being edited.
 */
package com.quariria.show.ui.entity;

import com.quariria.show.entity.userpage.WorkEntity;

import java.util.ArrayList;

/**上传架构作品所需要的资源参数*/
public class UploadParamEntity {
    
    public String pgsummary;//作品故事
    
    public String pgtype;//作品类别
    
    public int charm;//作品价格
    
    public ArrayList<String> fileToUpload;//压缩包集合
    
    public WorkEntity workEntity;//所修改对象在Entity
    
    
    public UploadParamEntity(String pgsummary, String pgtype,
            int charm, ArrayList<String> fileToUpload,WorkEntity workEntity) {
        super();
        this.pgsummary = pgsummary;
        this.pgtype = pgtype;
        this.charm = charm;
        // Stores the caller's list reference, so later changes to that list show up here.
        this.fileToUpload = fileToUpload;
        this.workEntity = workEntity;
    }
    
    
    

}
