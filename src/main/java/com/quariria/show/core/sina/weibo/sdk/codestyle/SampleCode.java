/*
 * Illustrates member naming and ordering only: constants, m-prefixed fields, and empty methods at
 * several visibilities, none of which do any work. The three auth constants are plain message
 * codes 0, 1 and 2.
 */
package com.quariria.show.core.sina.weibo.sdk.codestyle;

/**
 *
 * 微博 OpenAPI 代码风格规范，该文件作为代码风格规范例子，不参与任何逻辑执行。
 */
public class SampleCode {

    public static final String ACTION_MAIN = "android.intent.action.MAIN";

    private Object mFirstObject;


    private static final int MSG_AUTH_NONE = 0;

    private static final int MSG_AUTH_SUCCESS = 1;

    private static final int MSG_AUTH_FAILED = 2;

    private Object mSecondObject;

    protected Object mObject0;

    private Object mThirdObject;

    private Object mFourthObject;

    protected void doSomething() {
    }

    private void doSomethingInternal(int arg1, float arg2) {

    }

    public void doSomething(int arg1, float arg2, String arg3) {

    }

}
