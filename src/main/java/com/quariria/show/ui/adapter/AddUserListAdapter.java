/*
 * Binds a list of User records into follower or following rows, inflating a row only when none is
 * recycled and caching its child views in a ViewHolder kept as the row tag. The type given at
 * construction decides whether the follow button is hidden or which label it shows. The optional
 * button listener is shared by every row and finds its row's user through the button's tag.
 * Tapping an avatar opens PersonalHomePageActivity for that row's user.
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
import com.quariria.show.util.DateUtils;
import com.quariria.ushow.R;

import java.util.List;

public class AddUserListAdapter extends ArrayAdapter<User> {
	
	/**
	 * Values for mtype: TYPE_none hides the follow button, TYPE_followyou shows it with the
	 * unfollow label and TYPE_followme with the follow label.
	 */
	public final static int TYPE_none = 0;
	public final static int TYPE_followyou = 1;
	public final static int TYPE_followme = 2;
	private LayoutInflater inflater;
	public int mtype = 1;
	public View.OnClickListener  mOnClickListner;
	
	public AddUserListAdapter(Context context, int textViewResourceId, List<User> objects,int type,View.OnClickListener buttonClickListner) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		mtype = type;
		mOnClickListner = buttonClickListner;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final User sublistVo = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adduser_item, parent, false);
        }
        
        // A freshly inflated row has no tag yet, so the holder is built once and cached on the
        // view; recycled rows reuse it without new findViewById lookups.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
  		    holder = new ViewHolder(convertView);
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
        
        holder.username.setText(sublistVo.uname);
        
        // Only "m" selects the man icon; any other value, null included, shows the women icon.
        if("m".equals(sublistVo.usex)){
        	holder.seximage.setImageResource(R.drawable.man);
        }else {
        	holder.seximage.setImageResource(R.drawable.women);
        }
        holder.usersign.setText(sublistVo.usummary);
        holder.createtime.setText(DateUtils.formatDisplayTime(sublistVo.createdate,null));
        
		// Visibility is set on every bind because a recycled row keeps whatever its previous bind
		// left on the button.
		if(mtype == TYPE_none){
			holder.add_button.setVisibility(View.GONE);
		}else{
			holder.add_button.setVisibility(View.VISIBLE);
		}
        
        if(mtype == TYPE_followyou) {
        	holder.add_button.setText("取消关注");
        } else if(mtype == TYPE_followme) {
        	holder.add_button.setText("+关注");
        }
        
        // The listener captures this row's User, so it is replaced on every bind to match the item
        // the recycled view now shows.
        holder.userimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterUserActivity(sublistVo);
			}
		});
        if(mOnClickListner != null) {
        	// The shared listener receives only the button view, so the row's User is stored in
        	// the button's tag for the listener to read back.
        	holder.add_button.setTag(sublistVo);
        	holder.add_button.setOnClickListener(mOnClickListner);
        }
        
		return convertView;
	}
	private void enterUserActivity(User subVo){
		// Opens the profile screen with ismy set to 0 and the whole User object passed under the
		// userid extra.
		Intent intent = new Intent(getContext(), PersonalHomePageActivity.class);
    	intent.putExtra("ismy", 0);
    	intent.putExtra("userid", subVo);
    	getContext().startActivity(intent);
	}
	
	/**
	 * Holds the row's child views, looked up once by id when the holder is created.
	 */
	public static class ViewHolder {
		TextView username;
		NetworkImageView userimage;
		ImageView vipimage;
		ImageView seximage;
		TextView usersign;
		TextView add_button;
		TextView createtime;
		
		public ViewHolder(View convertView) {
			username = (TextView)convertView.findViewById(R.id.rechargename);
			userimage = (NetworkImageView)convertView.findViewById(R.id.avtar_user_image);
			vipimage = (ImageView)convertView.findViewById(R.id.avtar_vip);
			seximage = (ImageView)convertView.findViewById(R.id.seximage);
			usersign = (TextView)convertView.findViewById(R.id.usersign);
			add_button = (TextView)convertView.findViewById(R.id.follow_button);
			createtime = (TextView)convertView.findViewById(R.id.followdata);
		}
	}
}
