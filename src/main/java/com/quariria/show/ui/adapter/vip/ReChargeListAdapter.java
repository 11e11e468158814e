/*
 * Binds recharge items into rows showing an icon, a name and a charge label, caching each row's
 * views in a ViewHolder tag. Each row's button carries its item as tag and forwards clicks to the
 * listener given at construction, which can read the chosen item from the clicked view.
 */
package com.quariria.show.ui.adapter.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.ui.vo.GoldItemListVO;
import com.quariria.ushow.R;

import java.util.List;

/**
 * @Description:   充值界面listview的adapter
 * 
 */
public class ReChargeListAdapter  extends ArrayAdapter<GoldItemListVO>  {

    private LayoutInflater inflater;
    public View.OnClickListener mOnclickLister;
	public ReChargeListAdapter(Context context, int textViewResourceId, List<GoldItemListVO> objects,View.OnClickListener mlister) {
		super(context, textViewResourceId, objects);
    	 this.inflater = LayoutInflater.from(context);
    	 this.mOnclickLister =mlister; 
	}

  	@Override
  	public int getViewTypeCount() {
  		
  		return 3;
  	}
  
  	@Override
  	public View getView(final int position, View convertView, ViewGroup parent) {

  		final GoldItemListVO sublistVo =  getItem(position);
  		if (convertView == null) { 
  			convertView = inflater.inflate(R.layout.item_golditemlist, parent,false); 
  		}
  		// A holder is created whenever the row has no tag yet, which covers freshly inflated views
  		// and any recycled view without one.
  		ViewHolder holder = (ViewHolder) convertView.getTag();
  		if(holder == null)
  		{
	  		holder = new ViewHolder();
	  		holder.itemname = (TextView) convertView.findViewById(R.id.rechargename);
	  		holder.itemimage= (ImageView) convertView.findViewById(R.id.rechargeimage);
	  		holder.add_button = (Button)convertView.findViewById(R.id.recharge_button);
	  		convertView.setTag(holder);
  		}
  		holder.itemimage.setImageResource(sublistVo.itemicon);
		holder.itemname.setText(sublistVo.itemname);
		holder.add_button.setText(sublistVo.chargeStr);
		// Tagging the button with its item lets the single forwarded listener tell which row was
		// pressed.
		holder.add_button.setTag(sublistVo);
		holder.add_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The listener is called unconditionally, so the adapter must be built with a
				// non-null listener.
				mOnclickLister.onClick(v);
			}
		});  		
  		return convertView;
  	}
	
	/**
	 * @Description: 商品名字等的ViewHolder
	 * 
	 */
	public static class ViewHolder {
		TextView itemname;
		ImageView itemimage;
		Button add_button;
	}
}
