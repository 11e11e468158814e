/*
 * Configures a title bar made of a centre title, a left container with text and an optional icon,
 * and a right container showing either text or an icon. Views are looked up under a supplied root
 * view or in the activity, depending on which constructor was used. Each init method chooses which
 * side containers are visible and attaches the same click listener to them, so that one listener
 * receives clicks from both sides.
 */
package com.quariria.show.ui.custom.my;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.util.StringUtil;
import com.quariria.ushow.R;

public class BaseTopBarView {
    private Activity mActivity;
    private View mRoot;
    private View.OnClickListener mClickListener;

    public BaseTopBarView(Activity act, View.OnClickListener l){
        mActivity = act;
        mClickListener = l;
    }

    /**
     * For a title bar inside a fragment's view.
     */
    public BaseTopBarView(View root, View.OnClickListener l){
        mRoot = root;
        mClickListener = l;
    }

    /**
     * The root view wins when it is set, as with the fragment constructor; otherwise lookup goes
     * through the activity, so one of the two must be non-null.
     */
    private View findViewById(int id){
        return mRoot != null ? mRoot.findViewById(id) : mActivity.findViewById(id);
    }

    /**
     * A left icon goes before the left text; a right icon replaces the right text.
     */
    public void setIcons(Drawable leftIcon, Drawable rightIcon) {
        // A null argument leaves that side untouched, so either icon can be changed on its own.
        if (leftIcon != null) {
            ((TextView) findViewById(R.id.tv_title_bar_left)).setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
        }
        if (rightIcon != null) {
            ImageView ivRight = (ImageView) findViewById(R.id.iv_title_bar_right);
            ivRight.setImageDrawable(rightIcon);
            ivRight.setVisibility(View.VISIBLE);
            // Hiding the right text makes the icon take its place instead of sitting beside it.
            findViewById(R.id.tv_title_bar_right).setVisibility(View.GONE);
        }
    }

    public void initTopBarForOnlyTitle(String titleName) {
        TextView title = (TextView) findViewById(R.id.tv_main_title);
        title.setText(titleName);
        // Both side containers are hidden, leaving only the title, and no click listener is
        // attached.
        findViewById(R.id.rl_title_bar_left).setVisibility(View.GONE);
        findViewById(R.id.rl_title_bar_right).setVisibility(View.GONE);
    }

    public void initTopBarForLeft(String titleName, String leftName) {
        TextView title = (TextView) findViewById(R.id.tv_main_title);
        title.setText(titleName);

        TextView left = (TextView) findViewById(R.id.tv_title_bar_left);
        left.setText(StringUtil.emptyIfNull(leftName));
        findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_title_bar_left).setOnClickListener(mClickListener);

        findViewById(R.id.rl_title_bar_right).setVisibility(View.GONE);
    }

    public void initTopBarForRight(String titleName, String rightName, int rightIcon) {
        TextView title = (TextView) findViewById(R.id.tv_main_title);
        title.setText(titleName);

        TextView right = (TextView) findViewById(R.id.tv_title_bar_right);
        right.setText(StringUtil.emptyIfNull(rightName));
        ImageView ivRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        // A positive drawable id shows the icon as the background and hides the text; a value of 0
        // keeps the right text visible and the icon gone.
        right.setVisibility(rightIcon>0 ? View.GONE : View.VISIBLE);
        ivRight.setVisibility(rightIcon>0 ? View.VISIBLE : View.GONE);
        if(rightIcon>0)
            ivRight.setBackgroundResource(rightIcon);

        findViewById(R.id.rl_title_bar_left).setVisibility(View.GONE);
        findViewById(R.id.rl_title_bar_left).setOnClickListener(mClickListener);

        // Only the right container is visible and clickable here.
        findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_title_bar_right).setOnClickListener(mClickListener);
    }

    /**
     *设置topBar为左右都可以点击的类型
     * @param titleName 中间的标题，可以为空
     * @param leftName 最左侧的标题，可以为空
     * @param rightName 最右侧的标题
     * @param rightIcon 右侧图标
     */
    public void initTopBarForBoth(String titleName, String leftName, String rightName, int  rightIcon) {
        TextView title = (TextView) findViewById(R.id.tv_main_title);
        title.setText(titleName);

        TextView left = (TextView) findViewById(R.id.tv_title_bar_left);
        left.setText(StringUtil.emptyIfNull(leftName));

        TextView right = (TextView) findViewById(R.id.tv_title_bar_right);
        right.setText(StringUtil.emptyIfNull(rightName));
        ImageView ivRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        right.setVisibility(rightIcon>0 ? View.GONE : View.VISIBLE);
        ivRight.setVisibility(rightIcon>0 ? View.VISIBLE : View.GONE);
        if(rightIcon>0)
            ivRight.setBackgroundResource(rightIcon);

        // Unlike the one-sided variants, both containers are shown and both get the shared
        // listener.
        findViewById(R.id.rl_title_bar_left).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_title_bar_right).setVisibility(View.VISIBLE);

        findViewById(R.id.rl_title_bar_right).setOnClickListener(mClickListener);
        findViewById(R.id.rl_title_bar_left).setOnClickListener(mClickListener);
    }




    /**
     * Only the text changes; visibility set by an earlier init call stays as it was, so the text
     * remains hidden if an icon was chosen.
     */
    public void setTopBarRightTitle(String rightName) {
        TextView right = (TextView) findViewById(R.id.tv_title_bar_right);
        right.setText(StringUtil.emptyIfNull(rightName));
    }


    public void setTopBarBackgrountNull(){
        // Makes the whole bar transparent, reading the colour through the activity's resources.
        findViewById(R.id.rl_common_titlebar).setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
    }


}
