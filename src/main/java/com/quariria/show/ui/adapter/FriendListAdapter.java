/*
 * Binds User records into rows with an unfollow button, reusing row views through a ViewHolder
 * kept in the view tag. The button always shows the unfollow label and carries its row's User in
 * its tag. A click on it is forwarded to the listener held in mUnFollowOnClickListner, if one is
 * set. Tapping the avatar opens PersonalHomePageActivity for that user.
 */
package com.quariria.show.ui.adapter;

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
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.ushow.R;

import java.util.List;

public class FriendListAdapter extends ArrayAdapter<User> {
	
	private LayoutInflater inflater;
	public View.OnClickListener  mUnFollowOnClickListner;
	
	public FriendListAdapter(Context context, int textViewResourceId, List<User> objects,View.OnClickListener buttonClickListner) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		mUnFollowOnClickListner = buttonClickListner;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final User sublistVo = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blacklist_item, parent, false);
        }
        
        // Child views are looked up once when the holder is created and cached on the row for
        // later binds.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
  		    holder = new ViewHolder();
  		    holder.username = (TextView) convertView.findViewById(R.id.rechargename);
  		    holder.userimage = (NetworkImageView) convertView.findViewById(R.id.avtar_user_image);
  		    holder.seximage = (ImageView) convertView.findViewById(R.id.seximage);
  		    holder.vipimage = (ImageView) convertView.findViewById(R.id.avtar_vip);
  		    holder.summary = (TextView) convertView.findViewById(R.id.usersign);
  		    holder.add_button = (TextView) convertView.findViewById(R.id.unblack_button);
		    convertView.setTag(holder);
        }
        
        // With an empty url the avatar is cleared, so a recycled row shows no previous user's picture.
        if(!TextUtils.isEmpty(sublistVo.url)){
        	holder.userimage.setImageUrl(BaseController.getPicAppendUrl(sublistVo.url), ImageDownloader.getInstance().getImageLoader());
        }else {
        	holder.userimage.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
        }
        
        if(sublistVo.isVip()){
        	holder.vipimage.setVisibility(View.VISIBLE);
        }else {
        	holder.vipimage.setVisibility(View.GONE);
        }
        
        // Recreated on each bind so the captured User matches the item the recycled row now shows.
        holder.userimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterUserActivity(sublistVo);
			}
		});
        holder.username.setText(sublistVo.uname);
        
        // Only "g" selects the women icon; any other value, null included, shows the man icon.
        if("g".equals(sublistVo.usex)){
        	holder.seximage.setImageResource(R.drawable.women);
        }else {
        	holder.seximage.setImageResource(R.drawable.man);
        }
        holder.summary.setText(sublistVo.usummary);
        holder.add_button.setText("取消关注");
        // The listener gets only the clicked view, so the row's User travels in its tag for the
        // listener to read.
        holder.add_button.setTag(sublistVo);
        holder.add_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener assigned to the public field
				// after binding still takes effect; while it is null the click does nothing.
				if(null != mUnFollowOnClickListner) {
					mUnFollowOnClickListner.onClick(v);
				}
			}
		}); 
		return convertView;
	}
	private void enterUserActivity(User subVo){
		// Launches the profile screen with ismy set to 0 and the User object under the userid
		// extra.
		Intent intent = new Intent(getContext(), PersonalHomePageActivity.class);
    	intent.putExtra("ismy", 0);
    	intent.putExtra("userid", subVo);
    	getContext().startActivity(intent);
	}
	/**
	 * Plain holder whose fields getView fills by id the first time a row is inflated.
	 */
	public static class ViewHolder {
		TextView username;
		NetworkImageView userimage;
		ImageView vipimage;
		ImageView seximage;
		TextView summary;
		TextView add_button;
	}
}
