/*
 * Lets the user write a comment of at most 50 characters for the item whose id arrives in the
 * "pgid" intent extra, and sends it through ThemeController. Three buttons show suggested phrases
 * from a fixed array, moved forward three at a time by a shared index, and tapping one copies its
 * phrase into the input box. A TextWatcher trims input beyond 50 characters and keeps the counter
 * up to date. The title bar's right button sends the text while a loading dialog shows; on success
 * the activity finishes, shows the experience earned and posts a CommentEvent.
 */
package com.quariria.show.ui.activity.lookpic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.lookpic.ThemeController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.custom.my.PasteEditText;
import com.quariria.show.ui.event.CommentEvent;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * 发表评论
 * 
 */
public class SendDiscussActivity extends BaseActivity {

    /**
     * 跳转页面时传递参数的key
     */
    public static final String EATRA_PGID = "pgid";
    /**
     * 当前第一个显示的评论内容的位置
     */
    int currentFirst = 0;
    /**
     * 评论中的第一个button
     */
    private Button button1;
    /**
     * 评论中的第二个button
     */
    private Button button2;
    /**
     * 评论中的第三个button
     */
    private Button button3;
    /**
     * 发送评论的输入框
     */
    private PasteEditText et_sendmessage;
    /**
     * 换一批评论内容的button
     */
    private Button changeText;
    /**
     * 显示评论的字数的TextView
     */
    private TextView text_number;
    /**
     * 要发表评论的图片的ID
     */
    private String mpgid;

    /**
     * 所有的评论内容
     */

    String[] discussText = new String[] {"萌萌哒！", "美美哒！ ", "简直棒哭！ ",
		    "看到第一张就尖叫了","你永远是我最爱的coser","最爱的男神没有之一 ",
		    "神还原！ "," (●—●)","求勾搭！","请你吃包辣条…", "添屏！",
		    "后期君好强大！！ "," 神后期！","怒赞！","整个人都不好了", "撸主也是蛮拼的 ",
		     "看完也是醉了","这画面太美我不敢看","美爆了!" , "膜拜后期", "狂拽炫酷吊炸天!",
		    "撸主我们做朋友好吗 ", "原谅我只注意到胸", "帅到没朋友！", "好哇塞！","后期已超神！",
		    "有大片的感觉！", "美哭了！", "霸气侧漏!", "矮油不错哦！", "帅cry！", " 给跪了!"," Duang!"};


    /**
     * 打开该Activity时调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_sign);
	text_number = (TextView) findViewById(R.id.text_number);
	et_sendmessage = (PasteEditText) findViewById(R.id.et_sendmessage);
	// 初始化评论的按钮
	button1 = (Button) findViewById(R.id.button1);
	// One listener instance serves all four buttons and tells them apart by view id.
	MyClickListener myClickListener = new MyClickListener();
	button1.setOnClickListener(myClickListener);

	button2 = (Button) findViewById(R.id.button2);
	button2.setOnClickListener(myClickListener);

	button3 = (Button) findViewById(R.id.button3);
	button3.setOnClickListener(myClickListener);

	changeText = (Button) findViewById(R.id.changeText);
	changeText.setOnClickListener(myClickListener);

	// 获得参数pgid
	mpgid = getIntent().getStringExtra(EATRA_PGID);
	// 监听评论输入框中的评论内容
	et_sendmessage.addTextChangedListener(new TextWatcher() {

	    private CharSequence temp;// 监听前的文本
	    private int selectionStart;
	    private int selectionEnd;

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
		temp = s;
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		// The selection is read before anything changes, because the trim below uses it to find
		// which characters to cut.
		selectionStart = et_sendmessage.getSelectionStart();
		selectionEnd = et_sendmessage.getSelectionEnd();
		int templen = temp.length();
		if (temp.length() > 50) {
		    Toast.makeText(SendDiscussActivity.this, "字数不能超过50个",
			    Toast.LENGTH_SHORT).show();
		    // Deletes the characters over the limit just before the cursor, which are assumed to
		    // be the last ones typed or pasted. The cursor is kept first, since delete and setText
		    // fire this watcher again, which rereads selectionStart.
		    int tempSelection = selectionStart - (templen - 50);
		    // Example: with 53 characters and the cursor at the end (53), tempSelection is 53 - 3
		    // = 50, so characters 50 to 53 are removed and 50 remain.
		    s.delete(tempSelection, selectionEnd);
		    et_sendmessage.setText(s);
		    templen = s.length();
		    // setText moves the cursor, so it is put back where the deleted characters began.
		    et_sendmessage.setSelection(tempSelection);// 恢复光标位置
		}
		// Shows the current length out of 50, for example "50/50" right after a trim.
		text_number.setText(templen + "/50");
	    }
	});
	// 初始化头标题栏
	initTopBarForBoth("发表评论", "返回", null,"发送", null);

	// Fills the three buttons before the user sees the screen; currentFirst starts at 0, so the
	// first three phrases come first.
	setNewText();
    }

    /**
     * 设置评论的内容
     */
    private void setNewText() {
	// Each button takes the phrase at currentFirst, and the index then advances modulo the array
	// length, so the list wraps. With n phrases and currentFirst at n - 1, the buttons show
	// phrases n - 1, 0 and 1, and currentFirst ends at 2, ready for the next change click.
	button1.setText(discussText[currentFirst]);
	currentFirst = (currentFirst + 1) % discussText.length;
	button2.setText(discussText[currentFirst]);
	currentFirst = (currentFirst + 1) % discussText.length;
	button3.setText(discussText[currentFirst]);
	currentFirst = (currentFirst + 1) % discussText.length;
    }

    /**
     * 评论的button点击事件
     * 
     */
    public class MyClickListener implements View.OnClickListener {
	/**
	 * A button's text replaces the whole input, so the TextWatcher counts and trims it just like
	 * typed text.
	 */
	public void onClick(View arg0) {
	    switch (arg0.getId()) {
	    case R.id.button1:
		// 把当前词填到edittext里
		et_sendmessage.setText(button1.getText());
		break;
	    case R.id.button2:
		et_sendmessage.setText(button2.getText());
		break;
	    case R.id.button3:
		et_sendmessage.setText(button3.getText());
		break;
	    case R.id.changeText:
		setNewText();
		break;

	    default:
		break;
	    }
	}
    }

    /**
     * 标题栏事件
     */
    @Override
    public void onClick(View v) {
	
	super.onClick(v);
	switch (v.getId()) {

	case R.id.rl_title_bar_right:
	      // Sends the input box's text as it stands when the right title bar button is tapped.
	      reqGaveDiscuss(et_sendmessage.getText().toString());
	    break;

	default:
	    break;
	}

    
    }
    
    /**
     * Builds and shows an AlertDialog whose content is the given layout, and returns it already
     * showing; the caller dismisses it.
     */
    public AlertDialog showRoundProcessDialog(Context mContext, int layout)
    {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Home and Search key events. Other keys, Back included,
                // return false and get the dialog's normal handling.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        // The layout is set after show(), since an AlertDialog installs its own content when first
        // shown and would replace a layout set earlier.
        mDialog.setContentView(layout);
        return mDialog;
    }
    
    /**
     * 发布评论
     * @param discussMsg
     */
    private void reqGaveDiscuss(String discussMsg)
    {
    	final Dialog dialog = showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
        long m_userid = ConfigDao.getInstance().getUserId();
       
        // The numeric user id is sent as a string, made by concatenating it with an empty string.
        ThemeController.getInstance().gaveADiscuss(m_userid+"", mpgid, discussMsg, new SimpleCallback()
        {
            @Override
            public void onCallback(Object data)
            {
                // Dismissal is skipped once the activity is finishing, but the result is handled
                // either way.
                if(!isFinishing())
                {
                   dialog.dismiss();
                }
                CommResEntity result = (CommResEntity)data;
                // A null result is reported as a network error; a non-null result whose status is
                // not "success" shows the message it carries.
                if (result == null)
                {
                    ToastUtil.showLongToast(SendDiscussActivity.this,
                            R.string.common_neterror);
                }
                else if((result != null)&&"success".equals(result.status))
                {
                    StatWrapper.onEvent(SendDiscussActivity.this, "comment_num");
                    finish();
                	 // The experience shown is 5 points, or 600 / 100 = 6 for a VIP user; exp is
                	 // used only in the toast text.
                	 int exp = 5;
                     if(mConfigDao.isVip())
                     {
                         exp = 600 / 100;
                     }
                     OkToast.showToast(String.format("评论发表成功!+%d经验值", exp),Toast.LENGTH_SHORT);
                    post(new CommentEvent());
                }
                else
                {
                     ToastUtil.showLongToast(SendDiscussActivity.this,result.getMsg());
                }
            }
        });
        
    }

}
