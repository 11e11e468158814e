/*
 * Binds a ranking list whose first row shows rank 4; each row shows a name, a value with a
 * type-specific label and a network avatar image. setListData supplies the rows and notifies the
 * list. setType chooses the label and must be called before rows are drawn, because getView calls
 * equals on it.
 */
package com.quariria.show.ui.adapter.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quariria.show.core.cache.ImageDownloader;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.entity.RankCharmEntity;
import com.quariria.show.util.PixelUtil;
import com.quariria.show.util.StringUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class CharmAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<RankCharmEntity> mListData;
	private Context mContext;
	private String mType;
	
	public CharmAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	public void setListData(ArrayList<RankCharmEntity> data) {
		mListData = data;
		notifyDataSetChanged();
	}
	
	public void setType(String type) {
		mType = type;
	}
	
	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Guards only a null or empty list; any other position goes straight to get.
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
			convertView = mInflater.inflate(R.layout.item_charm_top, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RankCharmEntity entity = (RankCharmEntity) getItem(position);
		// Positions above 5 show ranks of 10 and up, so the narrower left padding leaves room for
		// the wider number.
		if (position > 5) {
			holder.position.setPadding(PixelUtil.dp2px(1.5f), 2, 0, 0);
		} else {
			holder.position.setPadding(PixelUtil.dp2px(4f), 2, 0, 0);
		}
		// The displayed rank is the row position plus 4: row 0 shows 4 and row 6 shows 10.
		holder.position.setText(String.valueOf(position + 4));
		holder.name.setText(entity.uname);
		
		// Any type other than the four known ones leaves the prefix empty, so only the value is
		// shown.
		String pre = "";
		if (mType.equals("charm")) {
			pre = "魅力值:";
		} else if (mType.equals("rich")) {
			pre = "土豪值:";
		} else if (mType.equals("fans")) {
			pre = "粉丝数:";
		} else if (mType.equals("level")) {
			pre = "等级:";
		}
		
		holder.pvalue.setText(StringUtil.append(pre, entity.pvalue));
		// The default image shows while the URL loads or when no URL is given.
		holder.netimage.setDefaultImageResId(R.drawable.icon_charm_lev3_def);
		holder.netimage.setImageUrl(entity.url, ImageDownloader.getInstance().getImageLoader());

		return convertView;
	}

	static final class ViewHolder {
		TextView position;
		TextView name;
		TextView pvalue;
		NetworkImageView netimage;
		
		public ViewHolder(View convertView) {
			position = (TextView) convertView.findViewById(R.id.tv_charm_top_pos);
			name = (TextView) convertView.findViewById(R.id.tv_charm_name);
			pvalue = (TextView) convertView.findViewById(R.id.tv_charm_value);
			netimage = (NetworkImageView) convertView.findViewById(R.id.iv_charm_image);
		}
	}
}
