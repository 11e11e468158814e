/*
 * Lists a fixed set of nine gifts in a grid and lets the user buy one for the user named by the
 * intent extras. Tapping a row opens BuyItmeDialog with that gift and touid. When the dialog
 * reports a purchase, the coin counts are refreshed, a stat event is logged, a text message with
 * the count and gift name is sent to that user, and a RefreshMsgEvent is posted. Gold and silver
 * counts come from the cached user info in ConfigDao through one handler message, which is sent on
 * each resume and after each purchase.
 */
package com.quariria.show.ui.activity.gift;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.BuyItmeDialog;
import com.quariria.show.ui.entity.GiftItemEntity;
import com.quariria.show.ui.event.RefreshMsgEvent;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftShopActivity extends BaseActivity {

	public static final String EXTRA_TOUID = "touid";
	public static final String EXTRA_TO_USER_NAME = "to_user_name";
	public static final String EXTRA_TO_USER_AVATAR = "to_user_avatar";
	
	private GridView mGvCharm;
	private GiftShopAdapter mCharmShopAdapter;
	private TextView mTvMyGold;
	private TextView mTvMySilver;
	private String mUName;
	private String mAvatar;

	/**
	 * The receiver's user id from the intent, 0 when the extra is missing; it is passed unchanged
	 * to the dialog and the message.
	 */
	public long touid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftshop);
		touid = getIntent().getLongExtra(EXTRA_TOUID, 0);
		mUName = getIntent().getStringExtra(EXTRA_TO_USER_NAME);
		mAvatar = getIntent().getStringExtra(EXTRA_TO_USER_AVATAR);
		initUI();
	}
	
	
	@Override
	protected void onResume() {
		// Refreshing on every resume shows coin counts that changed while the page was hidden. The
		// message is queued, and the views already exist because initUI ran in onCreate.
		mHandler.sendEmptyMessage(FLAG_REFLASH_GOLD);
		super.onResume();
	}



	public final static int FLAG_REFLASH_GOLD = 0x01;
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FLAG_REFLASH_GOLD) {
				
				RegisterEntity registEntity = ConfigDao.getInstance().getUserInfo();
				
				// With no cached user info, the old text stays on screen.
				if(registEntity!=null && registEntity.retData !=null)
				{
					mTvMyGold.setText(registEntity.retData.gold+"");
					mTvMySilver.setText(registEntity.retData.silver+"");
				}
				
			} 
		};
	};
	
	private void initUI() {
		initTopBarForLeft(getResources().getString(R.string.giftshop_title),
				"返回", null);

		mTvMyGold = (TextView) findViewById(R.id.giftshop_my_goldcoin);
		mTvMySilver = (TextView) findViewById(R.id.giftshop_my_silvercoin);
		mGvCharm = (GridView) findViewById(R.id.gv_charmshop);

		mCharmShopAdapter = new GiftShopAdapter(mContext);
		mGvCharm.setAdapter(mCharmShopAdapter);
		
		// The order of these calls is the order of the grid.
		ArrayList<GiftItemEntity> data = new ArrayList<GiftItemEntity>();
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_1_apple));
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_2_write));
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_3_hat));
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_4_ball));
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_5_jingubang));
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_6_yinshi));
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_7_chuyin));
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_8_goldcloth));
		data.add(GiftItemEntity.getGiftEntity(GiftItemEntity.giftid_9_bumblebee));
		
		mCharmShopAdapter.setListData(data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * The constructor ignores its view; getView fills the fields right after creating the holder.
	 */
	static final class ViewHolder {
		public ViewHolder(View view){
			
		}
		ImageView giftimage;
		TextView giftname;
		ImageView usetype;
		TextView price;
		TextView addcharm;
	}

	public class GiftShopAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<GiftItemEntity> mListData;
		private Context mContext;

		public GiftShopAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setListData(ArrayList<GiftItemEntity> data) {
			mListData = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mListData != null ? mListData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null or empty list, and getView then skips binding.
			return mListData != null && !mListData.isEmpty() ? mListData
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GiftItemEntity entity = (GiftItemEntity) getItem(position);
			ViewHolder holder;
			// A recycled row reuses its holder from the tag, so the set calls below must overwrite
			// every field for the new entity.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_giftshop, null);
				holder = new ViewHolder(convertView);
				holder.giftimage = (ImageView) convertView.findViewById(R.id.iv_giftpic);
				holder.giftname = (TextView) convertView.findViewById(R.id.tv_giftname);
				holder.usetype = (ImageView) convertView.findViewById(R.id.iv_gift_buytype);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.addcharm = (TextView) convertView.findViewById(R.id.tv_addcharm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (entity != null) {
				holder.giftimage.setImageResource(entity.imgUrl);
				holder.giftname.setText(entity.giftName);
				if(entity.useGoldOrSilverCoin==GiftItemEntity.GOLDCOIN){
					holder.usetype.setImageResource(R.drawable.buy_type_gold);
				}else{
					holder.usetype.setImageResource(R.drawable.buy_type_silver);
				}
				holder.price.setText(entity.price+"");
				// A positive exp wins: exp 5 shows the exp text with 5 whatever charming is, while
				// exp 0 and charming 10 show the charm text with 10.
				String exp = entity.exp>0 ? "经验+"+entity.exp : "魅力+"+entity.charming;
				holder.addcharm.setText(exp);
				// A new listener on each bind captures this row's entity, so a recycled row opens
				// the dialog for the gift it now shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						BuyItmeDialog buydia = new BuyItmeDialog(GiftShopActivity.this, entity,touid);
						buydia.setOnGaveGiftClickListener(new BuyItmeDialog.OnGaveGiftClickListener() {
							@Override
							public void onGaveOk(int count) {
								//买完礼物要刷新
								mHandler.sendEmptyMessage(FLAG_REFLASH_GOLD);
								
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", entity.pid);
								map.put("quantity",String.valueOf(count));
								// The coin type picks the stat event name; any other type logs
								// nothing.
								if(entity.useGoldOrSilverCoin==GiftItemEntity.SILVERCOIN){
								 StatWrapper.onEvent(mContext, "freegift_num",  map);
								}else if(entity.useGoldOrSilverCoin==GiftItemEntity.GOLDCOIN){
									StatWrapper.onEvent(mContext, "gift_num", map);
								}
								String msg = "我会告诉你我送了%1$s个 %2$s 给你吗";
								// For example, count 3 fills %1$s with "3" and %2$s with the gift
								// name.
								String text = String.format(msg, count, entity.giftName);
								MsgController.getInstance().sendTxtMsg(text, touid, mUName, 2, BaseController.getPicAppendUrl(mAvatar));
								// Posted after the message is handed to MsgController, so anything
								// handling the event runs after the send call.
								post(new RefreshMsgEvent());
							}
						});
						buydia.show();
					}
				});
			}

			return convertView;
		}
	}

	
}
