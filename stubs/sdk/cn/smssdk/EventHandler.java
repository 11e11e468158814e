// Stand-in for the MobTech SMS SDK: the callback a caller subclasses to hear how an SMS request ended.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
