// Stand-in for the MobTech SMS SDK: no SMS is sent and nothing goes over the network; a code request
// is reported as sent to every registered EventHandler, as the SDK reports it once the SMS is out.
package cn.smssdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;

	private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<EventHandler>();
	private static String sAppKey;
	private static String sAppSecret;

	private SMSSDK() {
	}

	public static void initSDK(Context context, String appKey, String appSecret) {
		sAppKey = appKey;
		sAppSecret = appSecret;
	}

	public static void registerEventHandler(EventHandler handler) {
		if (handler != null && !sHandlers.contains(handler)) {
			sHandlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		sHandlers.remove(handler);
	}

	public static void unregisterAllEventHandler() {
		sHandlers.clear();
	}

	/**
	 * Answers right away on the calling thread; handlers may unregister themselves while being called.
	 * The data is false: the code was sent, not verified automatically, so the user still types it in.
	 */
	public static void getVerificationCode(String country, String phone) {
		for (EventHandler handler : sHandlers) {
			handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
		}
	}
}
