/*
 * Lets the user pick a birth date and shows the derived age and zodiac sign name as the date
 * changes; the title bar's right button saves only the sign text. The picker starts at fixed year,
 * month and day values. The current year is read once in onCreate, and the age is that year minus
 * the picked year. Saving sends the sign through UserController and, on success, writes it into
 * the cached user info in ConfigDao before closing.
 */
package com.quariria.show.ui.activity.userpage;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.Calendar;

public class ChangeBirthdayActivity extends BaseActivity {
	TextView old_text;
	TextView star_text;
	private int nyear;
	private int nmonth;
	private int nday;
    private int myyear;
    private int mymonth;
    private int myday;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changebirthday);
		// The picker starts at these fixed values, and the age and sign text shown before it is
		// first changed are worked out from them.
		myyear=1996;
		mymonth=2;
		myday=20;
		old_text=(TextView) findViewById(R.id.old_text);
		star_text=(TextView) findViewById(R.id.star_text);
		DatePicker datePicker=(DatePicker) findViewById(R.id.datePicker);
       	Calendar c=Calendar.getInstance();
       	nyear= c.get(Calendar.YEAR);
       	nmonth= c.get(Calendar.MONTH);
       	nday=c.get(Calendar.DAY_OF_MONTH);
       	// Age is the current year minus the picked year, ignoring month and day, so a current year
       	// ten above the picked one shows 10 whatever the date.
       	old_text.setText(""+(nyear-myyear));
       	star_text.setText(getMyStarName(mymonth,myday));
       	// The month is zero-based here, so the starting value 2 is March; the listener repeats the
       	// age and sign work on each change.
       	datePicker.init(myyear, mymonth, myday, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int day) {
				old_text.setText(""+(nyear-year));
				star_text.setText(getMyStarName(month, day));
			}
		});
		initTopBarForBoth("出生日期", "返回", null, "保存", null);
	}
	/**
	 * Expects a zero-based month, hence the month + 1 tests, and picks the sign by day ranges; the
	 * two halves of each branch cover the dates from one sign boundary to the next. For the start
	 * values month 2 and day 20, month + 1 is 3 and 20 is below 21, so the first branch fails and
	 * the last one matches. An empty string comes back only if no branch matches.
	 */
	public String getMyStarName(int month,int day) {
		String starname="";
        if (((month + 1 == 3) && (day >= 21)) || ((month + 1 == 4) && (day <= 19))){
        	starname="白羊座";
        }else if (((month + 1 == 4) && (day >= 20)) || ((month + 1 == 5) && (day <= 20))) {
        	starname="金牛座";
        }else if (((month + 1 == 5) && (day >= 21)) || ((month + 1 == 6) && (day <= 21))) {
        	starname="双子座";
        }else if (((month + 1 == 6) && (day >= 22)) || ((month + 1 == 7) && (day <= 22))) {
        	starname="巨蟹座";
        }else if (((month + 1 == 7) && (day >= 23)) || ((month + 1 == 8) && (day <= 22))) {
        	starname="狮子座";
        }else if (((month + 1 == 8) && (day >= 23)) || ((month + 1 == 9) && (day <= 22))) {
        	starname="处女座";
        }else if (((month + 1 == 9) && (day >= 23)) || ((month + 1 == 10) && (day <= 23))) {
        	starname="天秤座";
        }else if (((month + 1 == 10) && (day >= 24)) || ((month + 1 == 11) && (day <= 22))) {
        	starname="天蝎座";
        }else if (((month + 1 == 11) && (day >= 23)) || ((month + 1 == 12) && (day <= 21))) {
        	starname="射手座";
        }else if (((month + 1 == 12) && (day >= 22)) || ((month + 1 == 1) && (day <= 19))) {
        	starname="摩羯座";
        }else if (((month + 1 == 1) && (day >= 20)) || ((month + 1 == 2) && (day <= 18))) {
        	starname="水瓶座";
        }else if (((month + 1 == 2) && (day >= 19)) || ((month + 1 == 3) && (day <= 20))) {
        	starname="双鱼座";
        }
        return starname;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_title_bar_right:
			final String str=star_text.getText().toString();
			// An empty sign skips the request, so the button then does nothing.
			if (!StringUtil.isEmpty(str)) {
			UserController.getInstance().updateProp(
					ConfigDao.getInstance().getUserId(), "constellat", str,
					new SimpleCallback() {

						@Override
						public void onCallback(Object data) {
							// Casting null is allowed in Java, so the null check after the cast
							// still catches a failed request.
							BaseEntity infentity = (BaseEntity) data;
							if (infentity == null) {
								ToastUtil.showLongToast(
										ChangeBirthdayActivity.this,
										R.string.common_neterror);
							} else {
								// Any non-success status also shows the network error string, not
								// a message taken from the response.
								if ("success".equals(infentity.status)) {
									// 设置Config
									RegisterEntity myInfo = ConfigDao
											.getInstance().getUserInfo();
									// The cached user info is updated too, so later reads from
									// ConfigDao return the new sign without another request.
									myInfo.retData.constellat = str;
									ConfigDao.getInstance().setUserInfo(myInfo);
									
									OkToast.showToast("修改成功",
											Toast.LENGTH_SHORT);
									// finish runs only after success; on failure the screen stays
									// open so the save can be tried again.
									finish();
								} else {
									ToastUtil.showLongToast(
											ChangeBirthdayActivity.this,
											R.string.common_neterror);
								}
							}
						}
					});
			}
			break;
		default:
			break;
		}
	}
}
