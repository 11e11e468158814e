/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.quariria.show.ui.activity;

public class GuideActivity extends BaseActivity {

}
