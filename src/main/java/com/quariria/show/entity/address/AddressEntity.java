/*
 * Describes a delivery address: owner uid, contact name, phone and mobile, postcode, street
 * address, province, city, area, default flag and email. getAddress joins the region parts and
 * street into one display line.
 */
package com.quariria.show.entity.address;

import com.google.gson.annotations.Expose;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.util.StringUtil;

/**
 * 收货地址对象对应实体类
 */
public class AddressEntity extends BaseEntity {

	private static final long serialVersionUID = 8018133798070804483L;
	public String uaid;
	/** 地址所属用户ID **/
	public long uid;
	/** 联系人姓名 **/
	public String contact;
	/** 联系电话 **/
	public String tel;
	/** 手机号码 **/
	public String mtel;

	/** 邮政编码 **/
	public String postcode;
	/** 地址 **/
	public String address;

	/** 所属省市 **/
	public String province;
	/** 所属城市 **/
	public String city;
	/** 所属区县 **/
	public String area;

	/** 是否默认地址 **/
	public String isdefault;

	/** 邮箱 **/
	public String email;

	@Expose public boolean isdone;
	
	/**
	 * The parts are appended in the order province, city, area, address, with a space after each
	 * of the first three even when a part is missing. For example, "A", "B", "C", "D" gives "A B C
	 * D".
	 */
	public String getAddress() {
		StringBuffer sb = new StringBuffer();
		sb.append(StringUtil.emptyIfNull(province)).append(" ");
		sb.append(StringUtil.emptyIfNull(city)).append(" ");
		sb.append(StringUtil.emptyIfNull(area)).append(" ");
		sb.append(StringUtil.emptyIfNull(address));
		return sb.toString();
	}
}
