/*
 * Holds one item row: name, price, an int icon reference, a charge string and an exchange count,
 * each set by the constructor.
 */
package com.quariria.show.ui.vo;

public class GoldItemListVO {
	public String itemname = "";
	public int itemprice = 0;
	public int itemicon = 0;
	public String chargeStr = "";
	public int exchangenum = 0;
	public GoldItemListVO(String name,int price,int exchage,int icon,String mchargeStr){
		itemname = name;
		itemprice = price;
		itemicon = icon;
		this.chargeStr = mchargeStr;
		exchangenum = exchage;
	}

}
