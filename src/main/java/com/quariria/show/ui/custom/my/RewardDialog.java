/*
 * Shows a seven-day reward calendar and claims the reward on confirm. setRewardLayout fills each
 * day's label from the reward amounts and marks the first lcontinuous days as reached. The OK
 * button sends the claim through RewardController and closes the dialog at once. The result
 * arrives later as a toast through the callback.
 */
package com.quariria.show.ui.custom.my;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quariria.show.controller.login.RewardController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * 激励奖励
 */
public class RewardDialog implements View.OnClickListener {

    private Context mContext;
    private Dialog mDialog;
    private RewardController mRewardController;
    /**
     * Holds one view per day, from index 0 for day one to index 6 for day seven.
     */
    private TextView[] mTvReward;

    public RewardDialog(Context context) {
        this.mContext = context;
        mRewardController = new RewardController();

        mDialog = new Dialog(context, R.style.dialog_common);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_incentives_dialog, null);
        mTvReward = new TextView[7];
        mTvReward[0] = (TextView) contentView.findViewById(R.id.tv_incent_1);
        mTvReward[1] = (TextView) contentView.findViewById(R.id.tv_incent_2);
        mTvReward[2] = (TextView) contentView.findViewById(R.id.tv_incent_3);
        mTvReward[3] = (TextView) contentView.findViewById(R.id.tv_incent_4);
        mTvReward[4] = (TextView) contentView.findViewById(R.id.tv_incent_5);
        mTvReward[5] = (TextView) contentView.findViewById(R.id.tv_incent_6);
        mTvReward[6] = (TextView) contentView.findViewById(R.id.tv_incent_7);

        contentView.findViewById(R.id.btn_incent_ok).setOnClickListener(this);
        mDialog.setContentView(contentView);
        // Outside touches don't close the dialog; only the OK button or Back do.
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * lcontinuous must be between 0 and 7: above 7 the first loop indexes past the array, and
     * below 0 the second loop does. A null reward leaves every view untouched.
     */
    public void setRewardLayout(RegisterEntity.Reward reward, int lcontinuous) {
        if (null != reward) {
            mTvReward[0].setText(getRewardTxt(reward.day1, "一"));
            mTvReward[1].setText(getRewardTxt(reward.day2, "二"));
            mTvReward[2].setText(getRewardTxt(reward.day3, "三"));
            mTvReward[3].setText(getRewardTxt(reward.day4, "四"));
            mTvReward[4].setText(getRewardTxt(reward.day5, "五"));
            mTvReward[5].setText(getRewardTxt(reward.day6, "六"));
            mTvReward[6].setText(getRewardTxt(reward.day7, "七"));

            // For example, with lcontinuous 3, days one to three get the done background, and days
            // four to seven get the empty background with their compound drawables removed.
            for (int i = 0; i < lcontinuous; i++) {
                mTvReward[i].setBackgroundResource(R.drawable.bg_incent_pop_item_ok);
            }
            for (int i = lcontinuous; i < mTvReward.length; i++) {
                mTvReward[i].setBackgroundResource(R.drawable.bg_incent_pop_item_null);
                mTvReward[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * coins is the silver-coin amount. For example, (20, "三") gives "第三天\n20银币".
     */
    private static String getRewardTxt(int coins, String numeral) {
        return String.format("第%s天\n%d银币", numeral, coins);
    }

    public void show() {
        if (null != mDialog) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // btn_incent_ok is the only view wired to this listener, so the claim is sent before every
        // dismiss.
        switch (v.getId()) {
            case R.id.btn_incent_ok:
                reqGetReward();
                break;
        }
        // The dialog closes without waiting for the request to finish; the callback later shows
        // its toast through mContext.
        dismiss();
    }

    //领取奖励
    private void reqGetReward() {
        mRewardController.reqGetReward(new SimpleCallback() {
            public void onCallback(Object data) {
                // A null result is reported as a network error. Statuses other than "success" or
                // "info" show no toast at all.
                if (data == null) {
                    ToastUtil.showLongToast(mContext, R.string.common_neterror);
                } else {
                    BaseEntity entity = (BaseEntity) data;
                    if ("success".equals(entity.status)) {
                        ToastUtil.showLongToast(mContext, "领取奖励成功!");
                    } else if ("info".equals(entity.status)) {
                        ToastUtil.showLongToast(mContext, entity.getMsg());
                    }
                }
            }
        });
    }
}
