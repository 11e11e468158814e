/*
 * Shows the users that UserController.getfollowme returns for the id in uid, and lets the
 * logged-in user follow one of them. newInstance stores uid and a TitleChangeListner, onCreate
 * restores uid after recreation, and onActivityCreated binds the ListView to an adapter over
 * mFansListVoData, starting a load if that list is empty. getFansListInfo fetches asynchronously,
 * copies the rows in through reflashListDate and reports the row count to the listener. setFollows
 * sends a follow request and reloads on success. FollowListAdapter draws each User into a recycled
 * row and opens PersonalHomePageActivity from the avatar.
 */
package com.quariria.show.ui.fragment.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.quariria.show.ui.fragment.user.TitleChangeListner;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  个人粉丝列表
 */
public class PersonFansFragment extends BaseFragment {

    private ListView mLisview;
    private FollowListAdapter mAdapter;
    /**
     * Backing list shared with the adapter by reference; it is always filled in place, so the
     * adapter sees new rows without being rebuilt.
     */
    private ArrayList<User> mFansListVoData = new ArrayList<User>();
    /**
     * Becomes true only once mAdapter exists; reflashListDate checks it so rows arriving before
     * onActivityCreated are stored without touching a null adapter.
     */
    private boolean isinit = false;
    public String uid;
    /**
     * Receives the number of loaded rows, or 0 on failure; it may be null, and every call on it is
     * guarded.
     */
    public TitleChangeListner mTitleChangeListner;

    /**
     * Private because newInstance is the only way to set uid and the title listener together;
     * neither is written to the arguments bundle, and only uid is kept in the saved state.
     */
    private void setExtra(String puid, TitleChangeListner listner){
    	uid = puid;
    	mTitleChangeListner = listner;
    }
    
    /**
     * Changes uid only and starts no request, so getFansListInfo must be called afterwards to show
     * the new user's list.
     */
    public void setUid(String puid)
    {
    	uid = puid;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_discuss, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLisview = (ListView) findViewById(R.id.discuss_signlist);
        // The adapter wraps the same ArrayList object, so rows stored earlier by reflashListDate
        // show as soon as the adapter is set.
        mAdapter = new FollowListAdapter(getActivity(), 1, mFansListVoData);
        isinit = true;
        mLisview.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        
        // Skips the network load when rows are already present, for example when data was pushed
        // in through reflashListDate before the view existed.
        if(mFansListVoData.size() == 0)
        {
        	getFansListInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only uid comes back; the row list and the title listener start empty in a recreated
            // instance, so onActivityCreated fetches again and no count is reported.
            uid = savedInstanceState.getString("uid");
        }
    }

    public static PersonFansFragment newInstance(String puid, TitleChangeListner listner) {
        PersonFansFragment fragment = new PersonFansFragment();
        fragment.setExtra(puid, listner);
        return fragment;
    }


    /**
     * A null argument leaves the current rows untouched; otherwise the rows are replaced in place
     * rather than appended, so 3 shown rows and 5 new ones give 5.
     */
    public void reflashListDate(ArrayList<User> data) {
        if (data != null) {
        	
        	mFansListVoData.clear();
        	
        	for(User entity:data)
        	{
        		mFansListVoData.add(entity);
        	}
        	
        	if(isinit)
        	{
        		mAdapter.notifyDataSetChanged();
        	}
        }
    }

    
    
    /**
     * Asks the server, as the logged-in user, to follow followEntity; a null user does nothing.
     */
    public void setFollows(User followEntity)
    {
    	if(followEntity != null)
    	{
    		long m_userid = ConfigDao.getInstance().getUserId(); 
    		
    		// A stored user id of zero or less ends the call silently, with no request and no
    		// toast.
    		if(m_userid > 0)
    		{
    			UserController.getInstance().setFollows(m_userid, followEntity.uid, new SimpleCallback() {
                    
                    @Override
                    public void onCallback(Object data) {
                    	
                    	// A null response is treated as a network failure; any status other than
                    	// "success" shows the server's own message instead.
                    	CommResEntity discusslist = (CommResEntity)data;
                    	
                    	if(discusslist != null)
                    	{
                    		if("success".equals(discusslist.status))
                    		{
                    			OkToast.showToast("关注成功", Toast.LENGTH_SHORT);
                    			// Reloading refreshes both the rows and the title count from the
                    			// server rather than editing the list locally.
                    			getFansListInfo();
                    		}
                    		else
                    		{
                    			OkToast.showToast(discusslist.message, Toast.LENGTH_SHORT);
                    		}
                    	}else
                    	{
                    		ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
                    		
                    	}
                    }
                });
    		}
    	}
    }
    
    
    public void getFansListInfo()
    {
    	// The request carries uid as it stands, even if null; the callback runs later, so the list
    	// and title update asynchronously.
    	UserController.getInstance().getfollowme(uid, new SimpleCallback() {
            
            @Override
            public void onCallback(Object data) {
            	
            	CommResEntity<User> discusslist = (CommResEntity<User>)data;
            	
            	// On success the listener gets the row count, so 4 rows give callback(4), and null
            	// rows give 0 while the old rows stay; any failure, a null response included, also
            	// reports 0 and leaves the current rows on screen.
            	if(discusslist != null && "success".equals(discusslist.status))
            	{
            		reflashListDate(discusslist.rows);
            		
            		if(mTitleChangeListner != null)
            		{
            			if(discusslist.rows != null)
            			{
            				mTitleChangeListner.callback(discusslist.rows.size());
            			}
            			else
            			{
            				
            				mTitleChangeListner.callback(0);
            			}
            		}
            		
            	}
            	else if(mTitleChangeListner != null){
            		mTitleChangeListner.callback(0);
            	}
            }
        });
    }
    
    public class FollowListAdapter extends ArrayAdapter<User> {

        private LayoutInflater inflater;

        public FollowListAdapter(Context context, int textViewResourceId, List<User> objects) {
            // The resource id passed here is not used by getView, which inflates item_person_fans
            // itself.
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getViewTypeCount() {
            return 3;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final User sublistVo = getItem(position);
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_person_fans, parent, false);
            }
            // A recycled row already carries its ViewHolder in its tag, so the child views are
            // looked up only once per row view.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // An empty url clears the avatar, so a recycled row drops an earlier user's image.
            if(!TextUtils.isEmpty(sublistVo.url))
            {
            	   holder.userimage.setImageUrl(BaseController.getPicAppendUrl(sublistVo.url), ImageDownloader.getInstance().getImageLoader());
            }  
            else{
            	holder.userimage.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
            }
            
            // Visibility is set in both branches because a recycled row may still show the
            // previous user's VIP mark.
            if(sublistVo.isVip())
            {
            	 holder.vipimage.setVisibility(View.VISIBLE);  
            }
            else{
            	holder.vipimage.setVisibility(View.GONE); 
            }
         
            holder.username.setText(sublistVo.uname);
            // Only the exact value "m" selects the male icon; any other value, null included, gets
            // the female one.
            if("m".equals(sublistVo.usex))
            {
            	holder.seximage.setImageResource(R.drawable.man);
            }
            else{
            	holder.seximage.setImageResource(R.drawable.women);
            }
            
            holder.usersign.setText(sublistVo.usummary);
            
            // The listener is replaced on every bind so a reused row opens the user it now shows,
            // not the one it was first built for.
            holder.userimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterUserActivity(sublistVo);
                }
            });
            
            return convertView;
        }

        private void enterUserActivity(User subVo) {
            Intent intent = new Intent(getContext(), PersonalHomePageActivity.class);
            intent.putExtra("ismy",0);
            // The whole User object goes under the key "userid", not a numeric id, with ismy set
            // to 0.
            intent.putExtra("userid",subVo);
            getContext().startActivity(intent);
        }
    }
    
    
    /**
     * Keeps a row's child views once looked up, so getView can rebind a recycled row without
     * searching its layout again.
     */
    public static class ViewHolder {
    	
    	NetworkImageView userimage;
    	TextView         username;
    	ImageView        vipimage;
        ImageView        seximage;
        TextView         usersign;
        
        public ViewHolder(View convertView) {
        	
        	username = (TextView) convertView.findViewById(R.id.rechargename);
        	userimage = (NetworkImageView) convertView.findViewById(R.id.avtar_user_image);
        	vipimage = (ImageView) convertView.findViewById(R.id.avtar_vip);
        	seximage = (ImageView) convertView.findViewById(R.id.seximage);
        	usersign = (TextView) convertView.findViewById(R.id.usersign);
        }
        
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate, which reads uid back under the same key.
        outState.putString("uid", uid);
    }
}
