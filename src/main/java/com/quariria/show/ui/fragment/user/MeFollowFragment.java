/*
 * Shows the users that a given uid follows, each row with an unfollow button. newInstance sets the
 * uid and a title listener. onActivityCreated binds MyAdapter to the shared mDataList and fetches
 * through UserController.getfollowyou when the list is empty. getFollowList replaces the list
 * contents and posts MeCountEvent with first argument 1. When a title listener is set, it also
 * reports the count to that listener and posts MeFollowListEvent. setUnFollows asks the server to
 * remove a follow and, on success, reloads the whole list from the server rather than editing it
 * locally.
 */
package com.quariria.show.ui.fragment.user;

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
import com.quariria.show.ui.event.MeCountEvent;
import com.quariria.show.ui.event.MeFollowListEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.List;

public class MeFollowFragment extends BaseFragment
{

	private ListView mLisview;
	MyAdapter mAdapter;

    public TitleChangeListner mTitleChangeListner;

	public String uid;
    /**
     * Shared with the adapter and refilled in place, so the adapter always reads this instance.
     */
    ArrayList<User> mDataList = new ArrayList<User>();

	private void setExtra(String puid,TitleChangeListner titleChangeListner)
	{
		this.uid = puid;
		this.mTitleChangeListner = titleChangeListner;
	}
	
	public void setUid(String puid)
	{
		this.uid = puid;
	}
    /**
     * Guards notifyDataSetChanged: reflashListDate may run before onActivityCreated has created
     * mAdapter.
     */
    public boolean isinit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_discuss, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mLisview = (ListView) findViewById(R.id.discuss_signlist);
		mAdapter = new MyAdapter(getActivity(), 1, mDataList);
		mLisview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		isinit = true;
        // Fetches only when no rows were supplied earlier, so a list set before the view existed
        // is kept.
        if (mDataList.size() == 0) {
            getFollowList();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the uid saved by onSaveInstanceState; the title listener is not restored, so
		// after recreation getFollowList skips the title callback and the MeFollowListEvent.
		if (savedInstanceState != null) {
			uid = savedInstanceState.getString("uid");
		}
	}

	public static MeFollowFragment newInstance(final String puid,
			final TitleChangeListner mTitleChangeListner)
	{
		final MeFollowFragment f = new MeFollowFragment();
		f.setExtra(puid, mTitleChangeListner);
		return f;
	}

	/**
	 * Items are copied in rather than keeping the caller's list, so later changes to that list do
	 * not reach the adapter.
	 */
	public void reflashListDate(ArrayList<User> itemlist)
	{
		// Clears even when the new list is null, and notifies the adapter either way.
		mDataList.clear();
		if (itemlist != null) {
			for (User uservo : itemlist)
			{
				mDataList.add(uservo);
			}
		}
		if(isinit)
			mAdapter.notifyDataSetChanged();
	}

    /**
     * Acts only when the stored user id is above zero. On success it refetches the list, so the
     * rows, title count and count event all come from the server's new state.
     */
    public void setUnFollows(User item) {
        if (item != null) {
            long m_userid = ConfigDao.getInstance().getUserId();
            if (m_userid > 0) {
                UserController.getInstance().setUnFollows(m_userid, item.uid, new SimpleCallback() {
                    @Override
                    public void onCallback(Object o) {
                        CommResEntity discusslist = (CommResEntity) o;
                        // A null response is shown as a network error; any other status than
                        // "success" shows the server's message.
                        if (discusslist != null) {
                            if ("success".equals(discusslist.status)) {
                                OkToast.showToast("已取消关注", Toast.LENGTH_SHORT);
                                getFollowList();
                            } else {
                                OkToast.showToast(discusslist.message, Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
                        }
                    }
                });
            }
        }
    }

    private void deleteUnFollowUserInList(User item) {
        if (mDataList != null) {
            if (mDataList.contains(item)) {
                mDataList.remove(item);
                reflashListDate(new ArrayList<User>(mDataList));
                // Calls the title listener without a null check, unlike getFollowList.
                mTitleChangeListner.callback(mDataList.size());

                post(new MeFollowListEvent(mDataList));
            }
        }
    }

    /**
     * Requests the users that uid follows; a failed or null response only posts a zero count and
     * leaves the list as it is.
     */
    public void getFollowList()
    {
        UserController.getInstance().getfollowyou(uid, new SimpleCallback(){

            @Override
            public void onCallback(Object o) {
                CommResEntity<User> discusslist = (CommResEntity<User>)o;
                if(discusslist != null && "success".equals(discusslist.status))
                {
                    // rows may be null, in which case the list is emptied and the count below
                    // becomes 0.
                    reflashListDate(discusslist.rows);
                    if(mTitleChangeListner!=null){
                        if(discusslist.rows != null){
                            mTitleChangeListner.callback(discusslist.rows.size());
                        } else {
                            mTitleChangeListner.callback(0);
                        }

                        // Posted only when a title listener is set, and it carries the server's
                        // rows list itself, which may be null.
                        post(new MeFollowListEvent(discusslist.rows));
                    }

                    post(new MeCountEvent(1, discusslist.rows != null ? discusslist.rows.size():0));
                } else {
                    post(new MeCountEvent(1, 0));
                }
            }
        });
    }

   @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uid", uid);
    }

    /**
     * Fills item_me_follow rows from User items, reusing recycled views through the ViewHolder
     * kept in each view's tag.
     */
    public class MyAdapter extends ArrayAdapter<User> {
		private LayoutInflater inflater;

		public MyAdapter(Context context,int textViewResourceId,
                            List<User> objects){
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
        public int getViewTypeCount()
        {
            return 3;
        }

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final User sublistVo = getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_me_follow, parent,
						false);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			// With no url the avatar is cleared, so a reused row drops an earlier row's image.
			if (!TextUtils.isEmpty(sublistVo.url)) {
				holder.userimage.setImageUrl(BaseController.getPicAppendUrl(sublistVo.url), ImageDownloader.getInstance().getImageLoader());
			} else {
				holder.userimage.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
			}

			if (sublistVo.isVip()) {
				holder.vipimage.setVisibility(View.VISIBLE);
			} else {
				holder.vipimage.setVisibility(View.GONE);
			}
			holder.username.setText(sublistVo.uname);
			if ("m".equals(sublistVo.usex)) {
				holder.seximage.setImageResource(R.drawable.man);
			} else {
				holder.seximage.setImageResource(R.drawable.women);
			}

			holder.usersign.setText(sublistVo.usummary);
			// The button text is fixed for every row, and its click handler is rebuilt on each
			// bind to capture this row's user.
			holder.add_button.setText("取消关注");

			holder.userimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					enterUserActivity(sublistVo);
				}
			});
            holder.add_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sublistVo != null) {
                        setUnFollows(sublistVo);
                    }
                }
            });

			return convertView;
		}

		/**
		 * Opens the profile screen with ismy as 0 and the whole User object under the "userid"
		 * key.
		 */
		private void enterUserActivity(User subVo) {
			Intent intent = new Intent(getContext(),PersonalHomePageActivity.class);
			intent.putExtra("ismy", 0);
			intent.putExtra("userid", subVo);
			getContext().startActivity(intent);
		}
		
	}

	/**
	 * Holds the child views of one item_me_follow row, found once per inflated view.
	 */
	public static class ViewHolder {
		TextView username;
		NetworkImageView userimage;
		ImageView vipimage;
		ImageView seximage;
		TextView usersign;
        TextView add_button;

		public ViewHolder(View mView) {
			username = (TextView) mView.findViewById(R.id.rechargename);
			userimage = (NetworkImageView) mView.findViewById(R.id.avtar_user_image);
			vipimage = (ImageView) mView.findViewById(R.id.avtar_vip);
			seximage = (ImageView) mView.findViewById(R.id.seximage);
			usersign = (TextView) mView.findViewById(R.id.usersign);
            add_button = (TextView) mView.findViewById(R.id.follow_button);
		}

	}
}
