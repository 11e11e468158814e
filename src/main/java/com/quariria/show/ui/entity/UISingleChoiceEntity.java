/*
 * Pairs a display label with an arbitrary associated object for one single-choice option; both
 * fields are public and mutable.
 */
package com.quariria.show.ui.entity;

/**对话框里的单选项目实体类*/
public class UISingleChoiceEntity {
    
    public String showTxt;//显示的文字
    
    public Object object;//关联的对象
    
    public UISingleChoiceEntity(){}
    
    public UISingleChoiceEntity(String showTxt,Object object){
        this.showTxt = showTxt;
        this.object = object;
    }

}
