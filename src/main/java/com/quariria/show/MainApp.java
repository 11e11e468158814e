/*
 * Application subclass that, when the process starts, keeps the application context in a static
 * field, initialises the SMS SDK with an app key and secret, registers a scheduled task, and turns
 * on analytics debug mode and encryption.
 */
package com.quariria.show;

import android.app.Application;
import android.content.Context;

import cn.smssdk.SMSSDK;

import com.quariria.show.core.schedule.ScheduledTaskManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class MainApp extends Application {
	
	private static Context sContext;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		sContext = getApplicationContext();
		
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY","YOUR_SMSSDK_APP_SECRET");
		
		ScheduledTaskManager.getInstance().addTask();
		MobclickAgent.setDebugMode( true );
		AnalyticsConfig.enableEncrypt(true); 
	}
	
	

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return sContext;
	}
	
	public static boolean isHadIntoSubject = false;

}
