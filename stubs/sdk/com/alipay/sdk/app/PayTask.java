// Stand-in for the Alipay SDK: no payment is made and nothing goes over the network. pay answers
// "user cancelled" (unpaid), unless a test's own call to setPaidForTest(true) makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sPaidForTest;

	public PayTask(Activity activity) {
	}

	/**
	 * Only for tests: true makes pay answer paid (9000) with the given order string as its result,
	 * false restores the default unpaid answer.
	 */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	/**
	 * Answers at once in the SDK's result form: resultStatus={..};memo={..};result={..}.
	 */
	public String pay(String orderInfo) {
		if (sPaidForTest) {
			return "resultStatus={9000};memo={处理成功};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
