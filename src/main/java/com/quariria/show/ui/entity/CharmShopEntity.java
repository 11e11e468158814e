/*
 * Shop item priced in charm points that extends BaseEntity, formats its cost for display and flags
 * recharge items by pid.
 */
package com.quariria.show.ui.entity;

import com.quariria.show.entity.BaseEntity;

/**魅力值兑换礼券模型*/
public class CharmShopEntity extends BaseEntity{

	private static final long serialVersionUID = 6785402981189725659L;
	
	public String pid;
	
	public String name;
	
	public int cost;//所需魅力值
	
	public int id;
	
	public int drawable;
	
	public CharmShopEntity(){}
	
	public CharmShopEntity(String pid,String name,int cost,int drawable){
		
		this.pid = pid;
		this.name = name;
		this.cost = cost;
		this.drawable = drawable;
	}
	
	/**获得显示的价格*/
	public String getShowCost(){
		
		// Appends the 礼券 suffix, so cost 50 gives "50礼券".
		return cost+"礼券";
	}
	
	/**判断是否为充值*/
	public boolean isRecharge(){
	    
	    // Constant-first equals makes a null pid return false, and only these three pid values
	    // count as recharge.
	    return "PNO01505010808080003".equals(pid)
	                     || "PNO01505010808080004".equals(pid)
	                     || "PNO01505010808080005".equals(pid);
	}

}
