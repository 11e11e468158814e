/*
 * Lets the user choose either one text label or one charm amount for an upload and returns the
 * choice to the caller. Label buttons and charm buttons exclude each other: choosing one kind
 * clears the other. Charm buttons are locked behind user levels, and a dialog shows the required
 * level. On 完成 the result is returned with code 105, holding the tag list and the selected charm
 * amount.
 */
package com.quariria.show.ui.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LabelActivity extends BaseActivity {
    
    /**
     * Only the list's initial capacity; the tag list still holds at most one entry because each
     * label click clears it first.
     */
    private static final int MAX_LAB = 1;
    
    public static final String EXTRA_ISCHARM = "ischarm";

    private View[] mCharmBtns;
    private View[] mLabelBtns;
    
    private ArrayList<String> mTagList;

    /**
     * When the "ischarm" extra is false, the charm explanation views are hidden.
     */
    boolean isHaveCharm = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHaveCharm = getIntent().getBooleanExtra(EXTRA_ISCHARM, true);
        setContentView(R.layout.activity_label);
        mTagList = new ArrayList<String>(MAX_LAB);
        initView();
    }

    private void initView() {
        initTopBarForBoth("添加标签", "取消", null, "完成", null);
        if (!isHaveCharm) {
            findViewById(R.id.tv_label_info).setVisibility(View.GONE);
            findViewById(R.id.ll_charm_info).setVisibility(View.GONE);
        }
        // Charm buttons in ascending order, matching the level thresholds in onLabelSelected by
        // index.
        mCharmBtns = new View[7];
        mCharmBtns[0] = findViewById(R.id.btn_charm_1);
        mCharmBtns[1] = findViewById(R.id.btn_charm_5);
        mCharmBtns[2] = findViewById(R.id.btn_charm_10);
        mCharmBtns[3] = findViewById(R.id.btn_charm_20);
        mCharmBtns[4] = findViewById(R.id.btn_charm_30);
        mCharmBtns[5] = findViewById(R.id.btn_charm_50);
        mCharmBtns[6] = findViewById(R.id.btn_charm_100);
        mLabelBtns = new View[7];
        mLabelBtns[0] = findViewById(R.id.btn_label_1);
        mLabelBtns[1] = findViewById(R.id.btn_label_2);
        mLabelBtns[2] = findViewById(R.id.btn_label_3);
        mLabelBtns[3] = findViewById(R.id.btn_label_4);
        mLabelBtns[4] = findViewById(R.id.btn_label_5);
        mLabelBtns[5] = findViewById(R.id.btn_label_6);
        mLabelBtns[6] = findViewById(R.id.btn_label_7);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_title_bar_right:
                // 0 is returned when no charm button is selected.
                int charm = 0;
                for (int i = 0; i < mCharmBtns.length; i++) {
                    if (mCharmBtns[i].isSelected()) {
                        // Each charm button's tag must hold an integer string; it is parsed as the
                        // charm amount returned to the caller.
                        charm = Integer.parseInt(String.valueOf(mCharmBtns[i].getTag()));
                    }
                }
                // The caller must expect result code 105; the label list is empty when a charm was
                // chosen instead.
                setResult(105, new Intent().putExtra("extra_label_choose", mTagList)
                        .putExtra("extra_label_charm", charm));
                finish();
                break;
        }
    }

    /**
     * Handles clicks on both button groups: the seven label ids go to the first branch, and any
     * other view is treated as a charm button.
     */
    public void onLabelSelected(View v) {
        final String tag = v.getTag().toString();
        // The previous selection is read before any reset, so the charm branch can toggle from it.
        final boolean sel = v.isSelected();
        switch (v.getId()) {
            case R.id.btn_label_1:
            case R.id.btn_label_2:
            case R.id.btn_label_3:
            case R.id.btn_label_4:
            case R.id.btn_label_5:
            case R.id.btn_label_6:
            case R.id.btn_label_7:
                for (int i = 0; i < mCharmBtns.length; i++) {
                    mCharmBtns[i].setSelected(false);
                }
                for (int i = 0; i < mLabelBtns.length; i++) {
                    mLabelBtns[i].setSelected(false);
                }
                if (!mTagList.isEmpty()) {
                    mTagList.clear();
                }
                // Clicking a label that is already selected keeps it selected, since everything is
                // cleared and then this one is set again.
                v.setSelected(true);
                mTagList.add(tag);
                break;
            default:
                // Minimum level per charm button. For example, a level-10 user tapping the third
                // button needs 11 and gets "需要11级可选取", while the first button's -1 is open to
                // everyone.
                int userLev = mConfigDao.getUserLev();
                String tips = "需要%s级可选取";
                HashMap<View, Integer> hash = new HashMap<View, Integer>();
                hash.put(mCharmBtns[0], -1);
                hash.put(mCharmBtns[1], 6);
                hash.put(mCharmBtns[2], 11);
                hash.put(mCharmBtns[3], 16);
                hash.put(mCharmBtns[4], 21);
                hash.put(mCharmBtns[5], 26);
                hash.put(mCharmBtns[6], 30);
                final int currentLev = hash.get(v);
                if (userLev < currentLev) {
                    showDialog(String.format(tips, currentLev));
                    return;
                }

                for (int i = 0; i < mLabelBtns.length; i++) {
                    mLabelBtns[i].setSelected(false);
                }
                if (!mTagList.isEmpty()) {
                    mTagList.clear();
                }

                // Leaves at most one charm button selected: the one clicked.
                for (int i = 0; i < mCharmBtns.length; i++) {
                    mCharmBtns[i].setSelected(mCharmBtns[i].equals(v));
                }
                // Toggles against the earlier state, so tapping the selected charm again deselects
                // it and 完成 then returns charm 0.
                v.setSelected(!sel);
                break;
        }
    }

}
