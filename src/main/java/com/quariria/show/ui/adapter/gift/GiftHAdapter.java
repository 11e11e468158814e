/*
 * Shows each GiftEntity as a row holding only a picture, whose image resource comes from a local
 * lookup by the gift's pid through GiftItemEntity. A gift with no matching resource hides its
 * picture.
 */
package com.quariria.show.ui.adapter.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quariria.show.entity.gift.GiftEntity;
import com.quariria.show.ui.entity.GiftItemEntity;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class GiftHAdapter extends ArrayAdapter<GiftEntity> {
	/**
	 * Field initializers run after super(), so getContext() already returns the context given to
	 * the constructor.
	 */
	private LayoutInflater mInflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    public GiftHAdapter(Context context,ArrayList<GiftEntity> values){
		super(context, R.layout.item_gifth,values);
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	GiftEntity sublistVo = getItem(position);
		Holder holder = null;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_gifth, parent,false);
			holder = new Holder();
			holder.gift_pic = (ImageView) convertView.findViewById(R.id.gift_pic);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Visibility is set in both branches, so a recycled row that hid its picture shows it
		// again when the new pid has a resource. For example, a pid with no entry gives null and
		// the picture is gone.
		GiftItemEntity res = GiftItemEntity.getGiftPicRes(sublistVo.pid);
		if (res!=null) {
			holder.gift_pic.setVisibility(View.VISIBLE);
			holder.gift_pic.setImageResource(res.imgUrl);
		}else{
			holder.gift_pic.setVisibility(View.GONE);
		}
        return convertView;
    }
    private static class Holder{
    	public ImageView gift_pic;
    }
}
