/*
 * Sends the given text as mail on a new background thread using SendMailUtil and the app context;
 * the done callback does nothing.
 */
package com.quariria.show.util;

import com.quariria.show.MainApp;

public class DebugMail {

	public static void sendDebugMail(String info) {
		StringBuffer sbf = new StringBuffer();
		// sbf is still empty here, so content equals info.
		String content = sbf.toString() + info;
		final SendMailUtil mail=new SendMailUtil(new SendMailUtil.SendMailListener() {			
			@Override
			public void sendMailDone() {
				
			}
		});		
		new Thread(new Runnable() {
			@Override
			public void run() {	
				 mail.sendMail(content, MainApp.getContext(), null);
			}
		}).start();
	}
}
