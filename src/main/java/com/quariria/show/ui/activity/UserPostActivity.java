/*
 * Shows the post layout under a top bar with a back label and a right-side drawable, and closes
 * itself when the left title-bar area is clicked.
 */
package com.quariria.show.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quariria.ushow.R;

public class UserPostActivity extends BaseActivity
{

	private ImageView my_add_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		initTopBarForBoth("我的名片", "返回", null, null, getResources().getDrawable(R.drawable.type_select_btn_nor));
	}
	
	@Override
	public void onClick(View v)
	{
		// BaseActivity's click handling runs first; only the left title-bar id is acted on here.
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.rl_title_bar_left:
				finish();
				break;
			default:
				break;
		}
	}
}
