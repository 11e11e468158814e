// Stand-in for the Tencent Open SDK (QQ login and share): the error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
