/*
 * Builds the rows of a gift record: who sent a gift, how many of which gift, when, the gift
 * picture and the charm it adds. The sender's avatar loads over the network through Volley's
 * NetworkImageView, and tapping it opens that sender's personal page. The gift picture and the
 * charm both come from one local lookup, GiftItemEntity.getGiftPicRes, keyed by pid, so a pid
 * without an entry loses both.
 */
package com.quariria.show.ui.adapter.gift;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.cache.ImageDownloader;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.entity.gift.GiftEntity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.entity.GiftItemEntity;
import com.quariria.show.util.DateUtils;
import com.quariria.ushow.R;

import java.util.List;

public class GiftListAdapter extends ArrayAdapter<GiftEntity> {
	private LayoutInflater inflater;
	public GiftListAdapter(Context context, int textViewResourceId, List<GiftEntity> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Reports three view types to the list; every row here still inflates the same giftlist_item
	 * layout.
	 */
	public int getViewTypeCount() {
		return 3;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GiftEntity sublistVo = getItem(position);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.giftlist_item, parent, false);
		}
		// The holder is read from the tag instead of being tied to the inflate branch, so any row
		// view that lacks one gets a holder built on its first bind.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.rechargename);
			holder.giftInfo = (TextView) convertView.findViewById(R.id.giftInfo);
			holder.sendtime = (TextView) convertView.findViewById(R.id.sendtime);
			holder.userimage = (NetworkImageView) convertView
					.findViewById(R.id.rechargeimage);
			holder.gift_iamge = (ImageView) convertView
					.findViewById(R.id.gift_iamge);
			holder.reward_label = (TextView) convertView.findViewById(R.id.reward_label);
			convertView.setTag(holder);
		}
		// With an empty url the image is cleared, so a recycled row shows no previous user's picture.
		if (!TextUtils.isEmpty(sublistVo.url)) {
			holder.userimage.setImageUrl(BaseController.getPicAppendUrl(sublistVo.url), ImageDownloader.getInstance().getImageLoader());
		} else {
			holder.userimage.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
		}
		GiftItemEntity giftinfo = GiftItemEntity.getGiftPicRes(sublistVo.pid);
		// A pid with no local picture gives null: the row shows no gift picture and no charm.
		if (giftinfo != null && giftinfo.imgUrl > 0) {
			holder.gift_iamge.setImageResource(giftinfo.imgUrl);
		} else {
			holder.gift_iamge.setImageDrawable(null);
		}
		holder.username.setText(sublistVo.uname);
		// For example, pnum 3 and a pname with spaces around it gives "赠送了3个[name]"; trim removes
		// only the outer spaces.
		holder.giftInfo.setText("赠送了"+sublistVo.pnum+"个["+sublistVo.pname.trim()+"]");
		holder.sendtime.setText(DateUtils.formatDisplayTime(sublistVo.createdate, null));
		// With no local entry the label is empty; otherwise charming 10 gives "+10魅力".
		holder.reward_label.setText(giftinfo == null ? "" : "+"+giftinfo.charming+"魅力");
		// A new listener is made on each bind and captures this row's entity, so a recycled row
		// opens the page of the user it now shows.
		holder.userimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PersonalHomePageActivity.class);
				// Opens the page with ismy 0 and the sender's id from getUser().
				intent.putExtra("ismy", 0);
				intent.putExtra("userid", sublistVo.getUser());
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder{
		TextView username;
		TextView giftInfo;
		TextView sendtime;
		ImageView gift_iamge;
		NetworkImageView userimage;
		TextView reward_label;
	}
}
