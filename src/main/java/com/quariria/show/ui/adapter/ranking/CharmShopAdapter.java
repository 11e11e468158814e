/*
 * Shows a fixed catalogue of items, each with an image, a name and a cost. The constructor builds
 * the catalogue itself through initGift, so the list is filled before any getView call, and
 * setListData can later replace it with another list. getView reuses row views through a view
 * holder and takes the cost text from the entity's getShowCost.
 */
package com.quariria.show.ui.adapter.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.ui.entity.CharmShopEntity;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class CharmShopAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CharmShopEntity> mListData;
	private Context mContext;
	
	public CharmShopAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
		// Runs in the constructor so getCount is non-zero from the start; the notifyDataSetChanged
		// inside setListData reaches no observers at this point.
		initGift();
	}

	public void setListData(ArrayList<CharmShopEntity> data) {
		mListData = data;
		notifyDataSetChanged();
	}
	
	private void initGift() {
		// Builds 27 entries, each with an id string, a display name, a cost and a drawable
		// resource. The list order is the display order, and costs never decrease along it, from
		// 5000 to 980000.
		ArrayList<CharmShopEntity> data = new ArrayList<CharmShopEntity>();
		
		data.add(new CharmShopEntity("PNO01505010808080001", "火影手办", 5000, R.drawable.icon_charm_shop_hyrz));
		data.add(new CharmShopEntity("PNO01505010808080002", "初音手办", 6000, R.drawable.icon_charm_shop_chuyin));
		data.add(new CharmShopEntity("PNO01505010808080003", "移动充值卡", 9800, R.drawable.icon_charm_shop_ydczk));
		data.add(new CharmShopEntity("PNO01505010808080004", "联通充值卡", 9800, R.drawable.icon_charm_shop_ltczk));
		data.add(new CharmShopEntity("PNO01505010808080005", "电信充值卡", 9800, R.drawable.icon_charm_shop_dxczk));
		data.add(new CharmShopEntity("PNO01505010808080006", "乔巴手办", 15000, R.drawable.icon_charm_shop_qbsb));
		data.add(new CharmShopEntity("PNO01505010808080007", "CK男士", 15000, R.drawable.icon_charm_shop_ck));
		data.add(new CharmShopEntity("PNO01505010808080008", "全套龙珠", 23000, R.drawable.icon_charm_shop_qtlz));
		data.add(new CharmShopEntity("PNO01505010808080009", "iPod MP3", 35000, R.drawable.icon_charm_shop_mp3));
		data.add(new CharmShopEntity("PNO01505010808080010", "香奈儿NO.5", 56000, R.drawable.icon_charm_shop_xne5));
		data.add(new CharmShopEntity("PNO01505010808080011", "魔音面条耳机", 62000, R.drawable.icon_charm_shop_erj));
		data.add(new CharmShopEntity("PNO01505010808080012", "倩碧三部曲套装", 82000, R.drawable.icon_charm_shop_qianb));
		data.add(new CharmShopEntity("PNO01505010808080013", "雅诗兰黛套装", 98000, R.drawable.icon_charm_shop_yashi));
		data.add(new CharmShopEntity("PNO01505010808080014", "施华洛世奇项链", 98000, R.drawable.icon_charm_shop_shihualuo));
		data.add(new CharmShopEntity("PNO01505010808080015", "红米", 100000, R.drawable.icon_charm_shop_hongmi));
		data.add(new CharmShopEntity("PNO01505010808080016", "小米3", 170000, R.drawable.icon_charm_shop_mi3));
		data.add(new CharmShopEntity("PNO01505010808080017", "魔音录音师", 230000, R.drawable.icon_charm_shop_moylys));
		data.add(new CharmShopEntity("PNO01505010808080018", "小米4", 250000, R.drawable.icon_charm_shop_mi4));
		data.add(new CharmShopEntity("PNO01505010808080019", "OPPO N5117", 270000, R.drawable.icon_charm_shop_oppo));
		data.add(new CharmShopEntity("PNO01505010808080020", "佳能单反1200D", 280000, R.drawable.icon_charm_shop_jianeng));
		data.add(new CharmShopEntity("PNO01505010808080021", "iPAD Mini2", 330000, R.drawable.icon_charm_shop_padmi2));
		data.add(new CharmShopEntity("PNO01505010808080022", "iPAD4", 330000, R.drawable.icon_charm_shop_pad4));
		data.add(new CharmShopEntity("PNO01505010808080023", "iPhone5S", 520000, R.drawable.icon_charm_shop_ip5s));
		data.add(new CharmShopEntity("PNO01505010808080024", "卡西欧自拍神器", 550000, R.drawable.icon_charm_shop_kaxio));
		data.add(new CharmShopEntity("PNO01505010808080025", "iPhone6 64G", 650000, R.drawable.icon_charm_shop_ip6));
		data.add(new CharmShopEntity("PNO01505010808080026", "iPhone6 Plus 64G", 730000, R.drawable.icon_charm_shop_ip6p));
		data.add(new CharmShopEntity("PNO01505010808080027", "苹果 MacBook", 980000, R.drawable.icon_charm_shop_macbook));
		
		setListData(data);
	}
	
	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Guards only a null or empty list; an out-of-range position still reaches get.
		return mListData == null || mListData.isEmpty() ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_charmshop, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CharmShopEntity item = (CharmShopEntity) getItem(position);
		// The item's drawable is set as the view's background, not as its image content.
		holder.gift.setBackgroundResource(item.drawable);
		holder.type.setText(item.name);
		// The cost text comes from getShowCost rather than from the raw number.
		holder.count.setText(item.getShowCost());

		return convertView;
	}

	/**
	 * Holds the three row views so a recycled row rebinds without searching its view tree again.
	 */
	static final class ViewHolder {
		ImageView gift;
		TextView type;
		TextView count;
		
		public ViewHolder(View v) {
			
			gift = (ImageView) v.findViewById(R.id.iv_chromshop_gift);
			type = (TextView) v.findViewById(R.id.tv_chromshop_type);
			count = (TextView) v.findViewById(R.id.tv_chromshop_cnt);
		}
	}
}
