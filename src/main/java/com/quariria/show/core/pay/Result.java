package com.quariria.show.core.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the string PayTask.pay returns, resultStatus={..};memo={..};result={..}, where result is
 * the signed order string (partner="..."&out_trade_no="..."&total_fee="..."&...).
 */
public class Result {

	/**
	 * A value runs to the first "}" that is followed by ";key={" or by the end, so braces inside
	 * result survive. DOTALL lets values span lines. For example,
	 * "resultStatus={9000};memo={};result={a&b}" yields three fields.
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

	private String mRawResult;

	/** resultStatus, "9000" when paid */
	public String rs = "";
	private String mResult = "";

	public Result(String payResult) {
		mRawResult = payResult;
	}

	/**
	 * Only parses; the signature in the result is not checked.
	 */
	public void parseResult(String rsaPublicKey) {
		// A null string leaves rs and the order values empty.
		if (mRawResult == null) {
			return;
		}
		Matcher m = FIELD.matcher(mRawResult.trim());
		while (m.find()) {
			String key = m.group(1);
			String value = m.group(2);
			if ("resultStatus".equals(key)) {
				rs = value;
			} else if ("result".equals(key)) {
				mResult = value;
			}
		}
	}

	/** out_trade_no as it appears in the order string, possibly still in quotes */
	public String getOrderId() {
		return getOrderValue("out_trade_no");
	}

	/** total_fee as it appears in the order string, possibly still in quotes */
	public String getTotalFee() {
		return getOrderValue("total_fee");
	}

	public String getResultStatus() {
		if ("9000".equals(rs)) {
			return "支付成功";
		} else if ("8000".equals(rs)) {
			return "支付结果确认中";
		} else if ("4000".equals(rs)) {
			return "支付失败";
		} else if ("6001".equals(rs)) {
			return "用户取消";
		} else if ("6002".equals(rs)) {
			return "网络连接出错";
		}
		return rs;
	}

	private String getOrderValue(String name) {
		String prefix = name + "=";
		// An empty result splits into one empty pair, so a missing field returns "".
		for (String pair : mResult.split("&")) {
			if (pair.startsWith(prefix)) {
				return pair.substring(prefix.length());
			}
		}
		return "";
	}
}
