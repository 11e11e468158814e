/*
 * Holds a list of labels, each an int id and a name.
 */
package com.quariria.show.entity.login;

import com.quariria.show.entity.BaseEntity;

import java.util.ArrayList;

/**
 * 标签列表实体类
 */

public class LabelEntity extends BaseEntity {

    private static final long serialVersionUID = -1497996279921876468L;

    public ArrayList<LabelItem> LableList;

    /**
     * LabelItem is a non-static inner class, so creating one in code needs an enclosing
     * LabelEntity instance.
     */
    public class LabelItem{
        public int LABLEID;
        public String LABLENAME;
    }

}
