// Stand-in for the Tencent Open SDK (QQ login and share): the callback for a login or share request.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
