/*
 * Collects a user's text either as feedback or as a report on an item, depending on the
 * FEEDBACKFLAG extra in the starting intent. onCreate reads that flag and sets the hint, the
 * character limit (100 for feedback, 50 for a report) and the title. In report mode it also keeps
 * the xid and xtype extras. A TextWatcher trims typed or pasted text to the limit and updates the
 * "n/limit" counter. Tapping the title bar's right item sends the text through
 * SetReportController, and the activity closes only when the server answers with status "success".
 */
package com.quariria.show.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.user.SetReportController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.custom.my.PasteEditText;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * 意见反馈，举报
 *
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * Values of the FEEDBACKFLAG extra; onCreate and onClick treat any value other than
     * FEEDBACKSTRING as report mode.
     */
    public static String FEEDBACKSTRING = "0";
    public static String REPORTSTRING = "1";

    public static String FEEDBACKFLAG = "FEEDBACKFLAG";

    //XID类型
    public static final String EXTRA_XID = "xid";//xid (类型ID)
    /**
     * Key of the extra that is read only in report mode and passed to setReport with the xid.
     */
    public static final String EXTRA_XTYPE = "xtype";

    //判断意见反馈和举报
    private String mflag = FEEDBACKSTRING;

    //编辑字数
    private int mCartNumber = 100;
    /**
     * Shows the running count against the limit, for example "37/100".
     */
    private TextView text_number;
    private PasteEditText et_sendmessage;
    
    private String xid = "";//xid (类型ID)
    private String xtype = "";
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode comes only from the intent, so the caller decides feedback or report and
        // onCreate does not fall back to a default.
        mflag = getIntent().getStringExtra(FEEDBACKFLAG);

        setContentView(R.layout.activity_feedback);

        text_number = (TextView) findViewById(R.id.text_number);
        et_sendmessage = (PasteEditText) findViewById(R.id.et_sendmessage);

        // Sets the hint and limit together so the counter and the trimming use the same number.
        // The report-only ids are read here once and kept for onClick.
        if (mflag.equals(FEEDBACKSTRING)) {
            et_sendmessage.setHint("您的意见，将指引我们的方向");
            mCartNumber = 100;
        } else {
            et_sendmessage.setHint("请输入举报原因最多50字");
            mCartNumber = 50;
            xid = getIntent().getStringExtra(EXTRA_XID);
            xtype = getIntent().getStringExtra(EXTRA_XTYPE);
        }
        //输入字数限制
        et_sendmessage.addTextChangedListener(new TextWatcher() {
            // Holds the sequence given to beforeTextChanged; its length is what afterTextChanged
            // compares with the limit and shows in the counter.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = et_sendmessage.getSelectionStart();
                selectionEnd = et_sendmessage.getSelectionEnd();
                // Stays the untrimmed length unless trimming happens, when it is replaced by the
                // new length so the counter never shows more than the limit.
                int templen = temp.length();
                if (temp.length() > mCartNumber) {
                    Toast.makeText(FeedBackActivity.this, "字数不能超过" + mCartNumber + "个", Toast.LENGTH_SHORT).show();
                    // Removes the characters over the limit from just before the cursor, so a
                    // paste that goes several characters over is cut back to the limit at once.
                    // The cursor is kept first: delete and setText re-enter this watcher, which
                    // rereads selectionStart.
                    int tempSelection = selectionStart - (templen - mCartNumber);
                    s.delete(tempSelection, selectionEnd);
                    et_sendmessage.setText(s);
                    templen = s.length();
                    // Puts the cursor where the removed characters began.
                    et_sendmessage.setSelection(tempSelection);
                }
                
                // Runs on every edit, including the edits caused by trimming, so the counter
                // follows the text.
                text_number.setText(new StringBuilder().append(templen).append("/").append(mCartNumber).toString());
            }
        });

        // The title follows the same flag test as the hint, so both always name the same mode.
        if (mflag.equals(FEEDBACKSTRING)) {
            initTopBarForBoth("意见反馈", "返回", null, "发送", null);
        } else {
            initTopBarForBoth("举报", "返回", null, "发送", null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the title bar's right item is handled here; other ids go to the base class through
        // super.onClick.
        switch (v.getId()) {
        //发送意见反馈或举报
            case R.id.rl_title_bar_right:
                if (mflag.equals(FEEDBACKSTRING)) {
                    String sendStr = et_sendmessage.getText().toString();
                    // Empty text sends nothing and shows no message, so the tap does nothing.
                    if (!StringUtil.isEmpty(sendStr)) {
                        SetReportController.getInstance().setFeedback(ConfigDao.getInstance().getUserId(), et_sendmessage.getText().toString(), new SimpleCallback() {
                            @Override
                            public void onCallback(Object data) {
                                CommResEntity discusslist = (CommResEntity) data;
                                // A null result or any status other than "success" shows the
                                // network error and leaves the screen open with the text, so the
                                // user can send again.
                                if (discusslist != null && "success".equals(discusslist.status)) {
                                    OkToast.showToast("感谢你的建议我们会尽快处理", Toast.LENGTH_SHORT);
                                    finish();
                                } else {
                                    ToastUtil.showLongToast(FeedBackActivity.this, R.string.common_neterror);
                                }
                            }
                        });
                    }

                } else {
                    String sendStr = et_sendmessage.getText().toString();
                    if (!StringUtil.isEmpty(sendStr)) {
                        // Unlike feedback, the report also carries the xid and xtype read in
                        // onCreate, which stay empty strings in feedback mode.
                        SetReportController.getInstance().setReport(ConfigDao.getInstance().getUserId(), xid, xtype, et_sendmessage.getText().toString(), new SimpleCallback() {
                            @Override
                            public void onCallback(Object data) {
                                CommResEntity discusslist = (CommResEntity) data;
                                if (discusslist != null && "success".equals(discusslist.status)) {
                                    OkToast.showToast("感谢你的举报我们会尽快处理", Toast.LENGTH_SHORT);
                                    finish();
                                } else {
                                    ToastUtil.showLongToast(FeedBackActivity.this, R.string.common_neterror);
                                }
                            }
                        });
                    }
                }

                break;

            default:
                break;
        }

    }

}
