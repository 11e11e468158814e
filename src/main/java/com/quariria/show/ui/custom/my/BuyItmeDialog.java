/*
 * Shows a dialog for sending a gift to another user, with the gift, its price, the charm or
 * experience it adds, and how many the balance allows. The balance is gold or silver depending on
 * the gift and is read once from ConfigDao at construction. Minus and plus buttons and a text
 * field share the mbuyNumber count. The send button checks the count against the balance, then
 * either shows a top-up or silver notice or calls GiftController.sendGaveGift. A success reply
 * writes the new balance into the stored user info, reports the count to the listener and closes
 * the dialog.
 */
package com.quariria.show.ui.custom.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quariria.show.controller.user.GiftController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.gift.GaveGiftEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.show.ui.entity.GiftItemEntity;
import com.quariria.show.util.StringUtil;
import com.quariria.ushow.R;

public class BuyItmeDialog {
	private Activity mContext;
	private Dialog mDialog;
	View mcontentView;
	TextView ablenumber;
	Button addbutton;
	EditText numbercredit;
	Button manbutton;
	GiftItemEntity mentity;
	/**
	 * The quantity starts at 1 and is kept in step by the buttons, the text watcher and the send
	 * handler.
	 */
	long mbuyNumber = 1;
	/**
	 * Balance in the gift's coin, fixed at construction; it is not re-read after a send.
	 */
	long mbuyCoin = 0;
	boolean mIsUseButton = false;  // 这个值表示用户是否点击按钮

	public BuyItmeDialog(Activity context,GiftItemEntity entity,long ptoUid) {
		mContext = context;
		mDialog = new Dialog(context, R.style.dialog_buyitem);
		mentity = entity;
		toUid = ptoUid;
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_bug_gift_pop, null);
		mcontentView = contentView;
		TextView giftname = (TextView) contentView.findViewById(R.id.tv_buy_giftname);
		ImageView giftimage = (ImageView) contentView.findViewById(R.id.iv_giftpic);
		ImageView usetype= (ImageView)contentView.findViewById(R.id.iv_gift_buytype);
		TextView price =(TextView) contentView.findViewById(R.id.tv_price);
		TextView addcharm =(TextView)contentView.findViewById(R.id.tv_addcharm);
		giftimage.setImageResource(entity.imgUrl);
		giftname.setText(entity.giftName);	
		// A value of 2 selects silver; any other value is treated as gold for both the icon and
		// the balance.
		if(entity.useGoldOrSilverCoin==2)
		{
			usetype.setImageResource(R.drawable.buy_type_silver);
			mbuyCoin = ConfigDao.getInstance().getUserSilver()+0;
		}
		else {
			usetype.setImageResource(R.drawable.buy_type_gold);
			mbuyCoin = ConfigDao.getInstance().getUserGold()+0;;
		}
		price.setText(entity.price+"");
		addcharm.setText(entity.exp>0?("经验+"+entity.exp):("魅力+" + entity.charming));
		manbutton = (Button)contentView.findViewById(R.id.manbutton);
		manbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// The minus button never lowers the count below 1.
				if (mbuyNumber > 1)
				{
					mbuyNumber--;
					// The flag is raised before setText because the watcher runs inside setText
					// and must skip reparsing the text the button just wrote.
					mIsUseButton = true;
					numbercredit.setText("" + mbuyNumber);
				}
			}
		});	
		numbercredit = (EditText)contentView.findViewById(R.id.numbercredit);
		numbercredit.setText(""+mbuyNumber);
		numbercredit.addTextChangedListener(new TextWatcher()
		{
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				temp = s;
				// Typed text updates the count; an empty field leaves the previous count in place.
				if(temp!=null&&!StringUtil.isEmpty(temp.toString()) && !mIsUseButton)
					mbuyNumber = Long.parseLong(temp.toString());
				// Clearing the flag here makes it cover exactly one text change, the one caused by
				// a button.
				if(mIsUseButton) mIsUseButton = false;
			}
		});
		addbutton = (Button)contentView.findViewById(R.id.addbutton);
		addbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mbuyNumber++;
				mIsUseButton = true;
				numbercredit.setText(""+mbuyNumber);	
			}
		});
		ablenumber = (TextView) contentView.findViewById(R.id.ablenumber);
		// The affordable maximum uses integer division; for example, a balance of 100 at a price
		// of 30 allows 3.
		ablenumber.setText(mContext.getString(R.string.giftshop_maxbuynumber1) + (mbuyCoin/entity.price)
				+ mContext.getString(R.string.giftshop_maxbuynumber2)+ entity.giftName);
		Button sendbutton = (Button)contentView.findViewById(R.id.sendbutton);
		sendbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// The field is read again at send time, so the count sent matches what is shown.
				String str =numbercredit.getText().toString();
				if(str!=null&&!StringUtil.isEmpty(str))
					mbuyNumber = Long.parseLong(str);
				// Asking for more than the balance allows, such as 4 at a balance of 100 and a
				// price of 30, blocks the send. Gold gifts then offer a path to the recharge
				// screen, while silver gifts only show a notice.
				if(mbuyNumber > mbuyCoin/mentity.price)
				{
					if (mentity.useGoldOrSilverCoin == 1 )
					{
						Dialog mSetAdrsDlg = CustomDialog.createCommonCustomDialog(mContext, "您的账户余额不足，请充值后再购买",
								null, "取消", "充值", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								if (arg1 == 54321) {
									mContext.startActivity(new Intent(mContext, ReChargeActivity.class));
								}
							}
						});
						mSetAdrsDlg.show();
					}
					else {
						OkDialog okdia = new OkDialog(mContext, "银币不足，在设置中分享一下或在我的钱包中兑换都可获取银币哦", 0, 500);
						okdia.show();
					}
				}
				else
				{
					final ProgressBar spinner = (ProgressBar) contentView.findViewById(R.id.loading);
					spinner.setVisibility(View.VISIBLE);
					// The coin string is "gold" only when the type is 1; any other value is sent
					// as silver.
					GiftController.getInstance().sendGaveGift(String.valueOf(ConfigDao.getInstance().getUserId()), toUid, mentity.pid,
							(mentity.useGoldOrSilverCoin==1)?"gold":"silver", mbuyNumber+"", new SimpleCallback() {
						@Override
						public void onCallback(Object data) {
							CommResEntity<GaveGiftEntity> result = (CommResEntity<GaveGiftEntity>) data;
							if (result != null && "success".equals(result.status) ) {
								if (result.retData != null) {
									RegisterEntity registEntity = ConfigDao.getInstance().getUserInfo();
									if (registEntity != null && registEntity != null && registEntity.retData != null) {
										// pkey names which balance changed and pvalue carries its
										// new value, which replaces the cached amount in the
										// stored user info.
										if ("gold".equals(result.retData.pkey)) {
											registEntity.retData.gold = result.retData.pvalue;
											ConfigDao.getInstance().setUserInfo(registEntity);
										} else if ("silver".equals(result.retData.pkey)) {
											registEntity.retData.silver = result.retData.pvalue;
											ConfigDao.getInstance().setUserInfo(registEntity);
										}
									}
									// The listener hears only about a success reply that has
									// retData, and it receives the count narrowed to int.
									if(gaveGiftListner!=null) gaveGiftListner.onGaveOk((int)mbuyNumber);
								}
								OkToast.showToast("赠送成功", 0);
								spinner.setVisibility(View.GONE);
								// The dialog closes only on success; an error reply shows the
								// server message and leaves the dialog open so the count can be
								// changed.
								dismiss();
							} else if (result != null && "error".equals(result.status)) {
								OkToast.showToast(result.message, 0);
								spinner.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		});
		mDialog.setContentView(contentView);
		// Touches outside the dialog do not close it; it closes through dismiss.
		mDialog.setCanceledOnTouchOutside(false);
	}
	long toUid;
	OnGaveGiftClickListener gaveGiftListner;
	/**
	 * The reply callback reads this field when the reply arrives, so it must be set by then for
	 * the listener to be notified.
	 */
	public void setOnGaveGiftClickListener(OnGaveGiftClickListener listner){
		gaveGiftListner = listner;
	}
	public static interface  OnGaveGiftClickListener{
		public void onGaveOk(int giftCount);
	}

	public void show() {
		if (mDialog != null)
			mDialog.show();
	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}
	public interface onLeftButtonClickListener {
		public void onClick();
	}

	public interface onRightButtonClickListener {
		public void onClick();
	}
	
	public static final int FLAG_DISMISS = 1;
	
	/**
	 * Sending a message whose what equals FLAG_DISMISS to this handler closes the dialog on the
	 * handler's thread.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if( msg.what== FLAG_DISMISS ){
				dismiss();
			}
		}
	};
}
