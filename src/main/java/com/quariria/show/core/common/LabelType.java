/*
 * Maps each three-letter label code to its Chinese display name, for example getLabel("dou")
 * returns 逗比.
 */
package com.quariria.show.core.common;

public class LabelType {
	
	public static final String L_GAO = "gao"; //广告
	public static final String L_MAN = "man"; //动漫
	public static final String L_GAM = "gam"; //游戏
	public static final String L_DOU = "dou"; //逗比
	public static final String L_MEI = "mei"; //萌妹
	public static final String L_ZHI = "zhi"; //制服
	public static final String L_FUV = "fuv"; //腐女
	public static final String L_WJC = "wjc"; //无节操

	public static String getLabel(String label) {
		// An unknown code or null fails every equals check and leaves this empty string; equals is
		// called on the constants, so a null argument causes no exception.
		String result = "";
		if (L_GAO.equals(label)) {
			result = "广告";
		} else if (L_MAN.equals(label)) {
			result = "动漫";
		} else if (L_GAM.equals(label)) {
			result = "游戏";
		} else if (L_DOU.equals(label)) {
			result = "逗比";
		} else if (L_MEI.equals(label)) {
			result = "萌妹";
		} else if (L_ZHI.equals(label)) {
			result = "制服";
		} else if (L_FUV.equals(label)) {
			result = "腐女";
		} else if (L_WJC.equals(label)) {
			result = "无节操";
		}
		return result;
	}
	
}
