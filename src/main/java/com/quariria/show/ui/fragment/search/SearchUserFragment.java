/*
 * Shows a list of users returned by a search and lets the signed-in user follow or unfollow each
 * one from its row. The host pushes results in through reflashListDate and the current follow list
 * through setFollow, and the inner adapter reads both fields every time it binds a row. The
 * adapter's follow and unfollow buttons call UserController. On a success status they update
 * myFollows locally and call notifyDataSetChanged, so the button label flips without the search
 * being run again. Tapping a row opens PersonalHomePageActivity for that user.
 */
package com.quariria.show.ui.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchUserFragment extends BaseFragment {

	/**
	 * Backing list handed to the adapter in onActivityCreated; it is cleared and refilled in place
	 * rather than replaced, so the adapter keeps reading the same list object.
	 */
	ArrayList<User> discussListVoData=new ArrayList<User>();
	SearchUserAdapter piclistAdapter; //内容填充
	/**
	 * Users the current user follows, matched by uid only; null until setFollow is called or a
	 * follow succeeds, and treated as empty while null.
	 */
	ArrayList<User> myFollows;
	
	private ListView lisview;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View rootView = inflater.inflate(
                 R.layout.fragment_discuss, container, false);
			 return rootView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks the ListView up in the activity's view hierarchy, so the view from onCreateView
        // must already be attached when this runs.
        lisview  = (ListView) getActivity().findViewById(R.id.discuss_signlist);
        
        piclistAdapter=new SearchUserAdapter(getActivity(),1,discussListVoData);
        lisview.setAdapter(piclistAdapter);
  
    }
 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	public static interface TitleChangeListner{
  		public void callback(int titleStatus);
  	}
  
    public static SearchUserFragment newInstance(String content) {
    	SearchUserFragment fragment = new SearchUserFragment();
    	
        return fragment;
    }
    
    /**
     * Keeps a reference to the caller's list, so later follow and unfollow results add to and
     * remove from that same list object.
     */
    public void setFollow(ArrayList<User> follows){
    	this.myFollows=follows;
    }
    
    /**
     * Removes the first entry whose uid equals the given user's; the break right after remove ends
     * the for-each before its iterator advances again, which would otherwise throw
     * ConcurrentModificationException.
     */
    private void deleteFollow(User deluser){
    	if(myFollows!=null){
    		for(User user:myFollows){
    			if(user.uid==deluser.uid){
    				myFollows.remove(user);
    				break;
    			}
    		}
    	}
    }
    
	/**
	 * A null result leaves the current rows unchanged, while a non-null one, even an empty one,
	 * replaces them. The adapter is notified only if onActivityCreated has already built it;
	 * results given earlier wait in discussListVoData until the adapter is created over that list.
	 */
	public void reflashListDate(ArrayList<User> resut){
		if(resut!=null){	
			discussListVoData.clear();
			for(User subMsg:resut){
				discussListVoData.add(subMsg);
			}
			 if(piclistAdapter!=null){
				 piclistAdapter.notifyDataSetChanged();
	        }
		}
	}

   
	 /**
	  * Row adapter over discussListVoData; textViewResourceId is passed to ArrayAdapter, but
	  * getView inflates adduser_item itself.
	  */
	 public class SearchUserAdapter extends ArrayAdapter<User>{

		private LayoutInflater inflater;
		
		
		public SearchUserAdapter(Context context, int textViewResourceId,List<User> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		} 
		
		public int getViewTypeCount() {  
	        return 3;  
	    } 
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final User sublistVo = getItem(position);
			if(convertView==null){
				convertView=inflater.inflate(R.layout.adduser_item, parent,false);
			}
			
			// The holder caches the row's child views on the view's tag, so the findViewById calls
			// run once per inflated row and are skipped when a row is recycled.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder=new ViewHolder();
				holder.username =(TextView) convertView.findViewById(R.id.rechargename);
				holder.userimage =(NetworkImageView) convertView.findViewById(R.id.avtar_user_image);
				holder.vipimage =(ImageView) convertView.findViewById(R.id.avtar_vip);
				holder.seximage =(ImageView) convertView.findViewById(R.id.seximage);
				holder.discussText =(TextView) convertView.findViewById(R.id.usersign);
				holder.discussTime =(TextView) convertView.findViewById(R.id.followdata);
				holder.add_button =(TextView) convertView.findViewById(R.id.follow_button);
				holder.ll_date =(LinearLayout) convertView.findViewById(R.id.ll_followdata);
				holder.ll_list =(LinearLayout) convertView.findViewById(R.id.mainLayout);
				convertView.setTag(holder);
			}
			
			// Without a URL the avatar is cleared, so a recycled row drops the previous user's
			// image.
			if(sublistVo!=null){
				if(!TextUtils.isEmpty(sublistVo.url)){	
					String url = BaseController.getPicAppendUrl(sublistVo.url);
					holder.userimage.setImageUrl(url, ImageDownloader.getInstance()
						.getImageLoader());
				}else{
					holder.userimage.setImageUrl(null, ImageDownloader.getInstance()
						.getImageLoader());
				}
			}
			
			if(sublistVo.isVip()){
				holder.vipimage.setVisibility(View.VISIBLE);
			}else{
				holder.vipimage.setVisibility(View.GONE);
			}
			
			// The listener is rebuilt on every bind, so a recycled row opens the user it now shows
			// rather than the one it was first bound to.
			holder.ll_list.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							try {
								enterUserActivity(sublistVo);
							} catch (Exception e) {
							}
						}
					}
			);
			
			holder.username.setText(sublistVo.uname);
			holder.discussText.setText(sublistVo.usummary);
			holder.discussText.setVisibility(View.VISIBLE);
			
			// Search rows never show a date, so the date text is blanked and its container hidden
			// on every bind.
			holder.discussTime.setText("");
			holder.ll_date.setVisibility(View.GONE);
			
			// Any usex other than "m", null included, gets the women icon.
			if("m".equals(sublistVo.usex)){
				holder.seximage.setImageResource(R.drawable.man);
			}else{
				holder.seximage.setImageResource(R.drawable.women);
			}
			
			// The follow button is hidden for negative uids and for the signed-in user's own row.
			// For example, if ConfigDao returns 42, a row with uid 42 shows no button.
			if(sublistVo.uid<0||sublistVo.uid==ConfigDao.getInstance().getUserId()){
				holder.add_button.setVisibility(View.GONE);
			}else{
				holder.add_button.setVisibility(View.VISIBLE);
				// Label and listener are both replaced on each bind, so a recycled button never
				// keeps the action from its previous row.
				if(isInFollow(sublistVo)){
					holder.add_button.setText("取消关注");
					holder.add_button.setOnClickListener(
							new View.OnClickListener(){
								@Override
								public void onClick(View arg0) {
									setUnFollow(sublistVo); 
								}
							}
					);
				}else{
					holder.add_button.setText("关注");
					holder.add_button.setOnClickListener(
						new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								setFollow(sublistVo); 
							}
						}
					);
				}
			}
			
			return convertView;
		}
		
		/**
		 * Does nothing unless both the target uid and the signed-in uid are positive, so a uid of
		 * 0 never reaches the server. A null callback result shows the network error string, and a
		 * status other than "success" shows the server's message.
		 */
		private void setFollow(final User sublistVo){
			if(sublistVo.uid>0){
				Long myUid= ConfigDao.getInstance().getUserId();
				if(myUid>0){					
					UserController.getInstance().setFollows(myUid, sublistVo.uid,
							new SimpleCallback() {
								@Override
								public void onCallback(Object data) {
									if(data==null){
										ToastUtil.showLongToast(getContext(), R.string.common_neterror);
									}else{
										CommResEntity entity=(CommResEntity) data;
										if(entity!=null){
											if("success".equals(entity.status)){
												OkToast.showToast("关注成功",Toast.LENGTH_SHORT);
												if(myFollows==null){
													myFollows=new ArrayList<User>();
												}
												// Adding to myFollows makes isInFollow true for this
												// uid, so the refresh below rebinds the button as
												// unfollow.
												myFollows.add(sublistVo);
												piclistAdapter.notifyDataSetChanged(); 
											}else{
												OkToast.showToast(entity.message,Toast.LENGTH_SHORT);
											}
										}
									}
								}
								}); 
				}
			}
		}
		
		/**
		 * Mirrors setFollow with the same uid checks and error handling, but on success removes
		 * the user from myFollows by uid so the refresh below shows the follow label again.
		 */
		private void setUnFollow(final User sublistVo){
			if(sublistVo.uid>0){
				Long myUid= ConfigDao.getInstance().getUserId();
				if(myUid>0){					
					UserController.getInstance().setUnFollows(myUid, sublistVo.uid,
							new SimpleCallback() {
								@Override
								public void onCallback(Object data) {
									if(data==null){
										ToastUtil.showLongToast(getContext(), R.string.common_neterror);
									}else{
										CommResEntity entity=(CommResEntity) data;
										if(entity!=null){
											if("success".equals(entity.status)){
												OkToast.showToast("取消关注",Toast.LENGTH_SHORT);
												if(myFollows==null){
													myFollows=new ArrayList<User>();
												}
												deleteFollow(sublistVo);
												piclistAdapter.notifyDataSetChanged(); 
											}else{
												OkToast.showToast(entity.message,Toast.LENGTH_SHORT);
											}
										}
									}
								}
								}); 
				}
			}
		}
		
		/**
		 * Linear scan matching on uid only, so a User object other than the one stored in
		 * myFollows still counts as followed if its uid matches.
		 */
		private boolean isInFollow(User sublistVo){
			boolean result=false;
			if(myFollows!=null){		
				for(User user:myFollows){
					if(user.uid==sublistVo.uid){
						result=true;
						break;
					}
				}
			}
			return result;
		}
		
		/**
		 * Puts the whole User object in the "userid" extra, so putExtra compiles only because User
		 * is Serializable or Parcelable.
		 */
		private void enterUserActivity(User userVo) {
			Intent showintent = new Intent(getContext(),
					PersonalHomePageActivity.class);
			showintent.putExtra("ismy", 0);
			showintent.putExtra("userid", userVo);
			getContext().startActivity(showintent);
		}
		
		public class ViewHolder {
			TextView username;
			NetworkImageView userimage;
			ImageView vipimage;
			ImageView seximage;
			TextView discussText;
			TextView discussTime;
			TextView add_button;
			LinearLayout ll_date;
			LinearLayout ll_list;
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
	}
	
	
}
