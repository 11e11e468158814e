/*
 * Base class for the network controllers. Each instance holds a main-thread Handler, the shared
 * NetManager, its own DataHandler and the ConfigDao. It also offers static URL builders and
 * helpers that pass results to a SimpleCallback, either on the caller's thread or posted to the
 * main looper.
 */
package com.quariria.show.controller;

import android.os.Handler;
import android.os.Looper;

import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.net.Config;
import com.quariria.show.core.net.DataHandler;
import com.quariria.show.core.net.NetManager;
import com.quariria.show.dao.ConfigDao;

public class BaseController {
	public interface ErrorCode {
		/**
		 * ERROR_NULL holds the text "success", not null or an empty string.
		 */
		public static final String ERROR_NULL = "success";
		public static final String ERROR_INFO = "info";
		public static final String ERROR_COMM = "error";
	}
	
	public Handler mHandler = new Handler(Looper.getMainLooper());
	public NetManager mNetEngine = NetManager.getInstance();
	public DataHandler mDataHandler = new DataHandler();
	public ConfigDao mConfigDao = ConfigDao.getInstance();

	public static  String getUrl( String action ) {
		return Config.getBaseUrl() + action;
	}
	
	/**
	 * Appends url as given after the query prefix. Example: "a.jpg" gives base URL +
	 * "photo/getimage?url=a.jpg", and the small variant gives "...url=small/a.jpg".
	 */
	public static String getPicAppendUrl(String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(getUrl( "photo/getimage?url=" )).append(url);
		return sb.toString();
	}
	
	public static String getSmallPicAppendUrl(String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(getUrl( "photo/getimage?url=small/" )).append(url);
		return sb.toString();
	}
	
	/**
	 * Calls the callback at once on the calling thread, and does nothing when it is null.
	 */
	public void onCallback( SimpleCallback cb,  Object data ) {
    	if ( cb != null )
    		cb.onCallback( data );
    }
	
	/**
	 * The callback runs later on the main thread, so this returns before data is delivered.
	 */
	public void onCallbackOnUIThread( final SimpleCallback cb,  final Object data ) {
    	if ( cb != null )
    		mHandler.post(new Runnable(){
				@Override
				public void run() {
					cb.onCallback( data );
				}
    		});
    }
}
