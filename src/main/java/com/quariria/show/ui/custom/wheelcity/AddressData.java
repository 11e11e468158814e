package com.quariria.show.ui.custom.wheelcity;

/**
 * Provinces and municipalities with their cities (districts for municipalities), for the area
 * wheels. CITIES[i] holds the cities of PROVINCES[i].
 */
public class AddressData {

	/**
	 * Same length and order as CITIES; a new province needs its row at the same index there.
	 */
	public static final String[] PROVINCES = { "北京", "上海", "天津", "重庆", "广东", "浙江", "江苏", "四川", "湖北",
			"山东", "福建", "陕西" };

	public static final String[][] CITIES = {
			{ "东城区", "西城区", "朝阳区", "海淀区", "丰台区", "石景山区" },
			{ "黄浦区", "徐汇区", "长宁区", "静安区", "普陀区", "浦东新区" },
			{ "和平区", "河西区", "南开区", "河北区", "滨海新区" },
			{ "渝中区", "江北区", "沙坪坝区", "九龙坡区", "南岸区" },
			{ "广州", "深圳", "珠海", "汕头", "佛山", "东莞", "中山" },
			{ "杭州", "宁波", "温州", "绍兴", "嘉兴", "金华" },
			{ "南京", "苏州", "无锡", "常州", "南通", "扬州" },
			{ "成都", "绵阳", "德阳", "乐山", "宜宾", "南充" },
			{ "武汉", "宜昌", "襄阳", "荆州", "黄石" },
			{ "济南", "青岛", "烟台", "潍坊", "威海", "临沂" },
			{ "福州", "厦门", "泉州", "漳州", "莆田" },
			{ "西安", "宝鸡", "咸阳", "渭南", "延安", "汉中" } };
}
