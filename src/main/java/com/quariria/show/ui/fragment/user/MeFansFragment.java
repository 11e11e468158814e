/*
 * Shows the users who follow a given uid, and marks each one by whether the logged-in user already
 * follows them back. newInstance stores the uid and a title listener. onActivityCreated binds
 * MyFansAdapter to the shared mFansListVoData list and fetches through UserController.getfollowme
 * when that list is empty. Fetched User rows are wrapped as FansUser and copied into the list.
 * checkMyFansIsFollow then sets each isIHadFocus flag against myFollowList, which callers supply
 * through setFollowData. Counts go to the title listener and out as MeCountEvent with first
 * argument 2, and a row's follow button calls setFollows, which posts MeSetFollowSuccessEvent on
 * success.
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
import com.quariria.show.entity.userpage.FansUser;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.event.MeCountEvent;
import com.quariria.show.ui.event.MeSetFollowSuccessEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.List;

public class MeFansFragment extends BaseFragment{

    private ListView mLisview;
    /**
     * Wraps mFansListVoData itself, so any change to that list shows up at the next
     * notifyDataSetChanged.
     */
    MyFansAdapter mAdapter;

    public TitleChangeListner mTitleChangeListner;

    public String uid;
    /**
     * Holds the rows the adapter shows; it is cleared and refilled in place, never reassigned, so
     * the adapter keeps reading the same instance.
     */
    ArrayList<FansUser> mFansListVoData = new ArrayList<FansUser>();
    /**
     * Users the logged-in user follows, set only through setFollowData; while it is empty every
     * fan's flag comes out false.
     */
    ArrayList<User> myFollowList = new ArrayList<User>();
    /**
     * Recomputed from ConfigDao.isMy each time the uid is set through setExtra or setUid.
     */
    private boolean ismy = false;

	private void setExtra(String puid, TitleChangeListner titleChangeListner) {

        this.uid = puid;
		this.mTitleChangeListner = titleChangeListner;
        ismy = ConfigDao.getInstance().isMy(uid);
	}
	
	public void setUid(String puid)
	{
		this.uid = puid;
        ismy = ConfigDao.getInstance().isMy(uid);
	}

    /**
     * Set once the adapter exists; reflashListDate and setFollowData can run before
     * onActivityCreated, when mAdapter is still null, and they skip notifying until then.
     */
    boolean isinit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discuss, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLisview = (ListView) findViewById(R.id.discuss_signlist);
        // Computes the flags before the adapter is created, so rows and a follow list handed over
        // before the view existed draw correctly on first display.
        checkMyFansIsFollow();
        mAdapter = new MyFansAdapter(getActivity(),1, mFansListVoData);
        isinit = true;
        mLisview.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Fetches only when nothing is loaded yet, so a list given through reflashListDate before
        // the view was created is not fetched again.
        if (mFansListVoData.size() == 0) {
            getFansListInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the uid saved under "uid" by onSaveInstanceState; the title listener is not
        // restored and stays null after recreation, so getFansListInfo then skips it.
        if (savedInstanceState != null) {
            setUid(savedInstanceState.getString("uid"));
        }
    }

    /**
     * Builds the fragment and sets its uid and title listener directly on the new instance, not
     * through arguments.
     */
    public static MeFansFragment newInstance(final String puid,
			final TitleChangeListner mTitleChangeListner) {
		final MeFansFragment f = new MeFansFragment();
		f.setExtra(puid, mTitleChangeListner);
		return f;
	}

    /**
     * A null list leaves the current rows as they are; otherwise the items are copied into the
     * shared list and the flags are recomputed for the new FansUser objects.
     */
    public void reflashListDate(ArrayList<FansUser> itemlist)
    {
        if (itemlist != null) {
            mFansListVoData.clear();
            for (FansUser uservo : itemlist) {
                mFansListVoData.add(uservo);
            }
            checkMyFansIsFollow();
            if (isinit) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the caller's list reference as is, then refreshes every flag and redraws if the
     * adapter exists.
     */
    public void setFollowData(ArrayList<User> followers)
    {
        myFollowList = followers;
        checkMyFansIsFollow();
        if (isinit) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void checkMyFansIsFollow()
    {
        // When either list is null, or there are no fans, the loop is skipped, so every flag keeps
        // whatever value it had before; an empty follow list clears every flag.
        if (mFansListVoData != null && mFansListVoData.size() > 0 && myFollowList != null) {
            // For example, with fans A and B and a follow list holding only B, A gets false and B
            // gets true.
            for (FansUser fansuser : mFansListVoData) {
                //判断fansuser是否存在于myfollowList中
                boolean ishad = false;
                for (User user : myFollowList) {
                    // The inner loop stops at the first user whose uid matches, so duplicates in
                    // the follow list do not change the result.
                    if (fansuser.mUserData.uid == user.uid) {
                        ishad = true;
                        break;
                    }
                }
                fansuser.isIHadFocus = ishad;
            }
        }
    }

    /**
     * Does nothing, and shows nothing, unless the stored user id is above zero. On success the
     * rows here are not changed; only the event is posted.
     */
    public void setFollows(User item) {
        if (item != null) {
            long m_userid = ConfigDao.getInstance().getUserId();
            if (m_userid > 0) {
                UserController.getInstance().setFollows(m_userid, item.uid, new SimpleCallback() {
                    @Override
                    public void onCallback(Object o) {
                        CommResEntity discusslist = (CommResEntity) o;
                        // A null response is shown as a network error; any status other than
                        // "success" shows the server's message.
                        if (discusslist != null) {
                            if ("success".equals(discusslist.status)) {
                                OkToast.showToast("关注成功", Toast.LENGTH_SHORT);
                                post(new MeSetFollowSuccessEvent());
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

    /**
     * Requests the followers of uid; the result replaces the list and reports the count.
     */
    public void getFansListInfo()
    {
        UserController.getInstance().getfollowme(uid, new SimpleCallback(){

            @Override
            public void onCallback(Object o) {
                CommResEntity<User> discusslist = (CommResEntity<User>)o;
                if(discusslist != null && "success".equals(discusslist.status))
                {
                    // Null entries in rows are skipped, so the shown list can be shorter than the
                    // count reported below: with 5 rows where one is null, 4 rows are shown and 5
                    // is reported.
                    ArrayList<FansUser> fanslist = new ArrayList<FansUser>();
                    if (discusslist.rows != null) {
                        for (User useritem : discusslist.rows) {
                            if (useritem != null) {
                                FansUser fansuser = new FansUser(useritem);
                                fanslist.add(fansuser);
                            }
                        }
                    }
                    reflashListDate(fanslist);
                    if (mTitleChangeListner != null) {
                        if (discusslist.rows != null) {
                            mTitleChangeListner.callback(discusslist.rows.size());
                        } else {
                            mTitleChangeListner.callback(0);
                        }
                    }

                    // A failed or null response still posts a count event, with 0, but does not
                    // call the title listener or change the list.
                    post(new MeCountEvent(2, discusslist.rows != null ? discusslist.rows.size() : 0));
                } else {
                    post(new MeCountEvent(2, 0));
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
     * Fills item_me_fans rows from FansUser items, reusing recycled views through the ViewHolder
     * stored in each view's tag.
     */
    public class MyFansAdapter extends ArrayAdapter<FansUser> {
		private LayoutInflater inflater;

		public MyFansAdapter(Context context, int textViewResourceId,
				List<FansUser> objects) {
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
			final FansUser sublistVo = getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_me_fans, parent,
						false);
			}
			// A fresh view gets its holder created once and stored as its tag, so later reuse
			// skips the findViewById calls.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			// With no url the avatar is cleared, so a reused row drops the previous row's picture.
			if (!TextUtils.isEmpty(sublistVo.mUserData.url)) {
				holder.userimage.setImageUrl(BaseController.getPicAppendUrl(sublistVo.mUserData.url), ImageDownloader.getInstance().getImageLoader());
			} else {
				holder.userimage.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
			}

			if (sublistVo.mUserData.isVip()) {
				holder.vipimage.setVisibility(View.VISIBLE);
			} else {
				holder.vipimage.setVisibility(View.GONE);
			}
			holder.username.setText(sublistVo.mUserData.uname);
			if ("m".equals(sublistVo.mUserData.usex)) {
				holder.seximage.setImageResource(R.drawable.man);
			} else {
				holder.seximage.setImageResource(R.drawable.women);
			}

			holder.usersign.setText(sublistVo.mUserData.usummary);
            // Both branches set visibility because a recycled row may carry the hidden state from
            // a fan who was already followed.
            if (sublistVo.isIHadFocus) {
                holder.add_button.setVisibility(View.GONE);
            } else {
                holder.add_button.setVisibility(View.VISIBLE);
                holder.add_button.setText("+关注");
            }

            // The listeners capture this position's item, and they are set again on every bind, so
            // a reused view never acts on its previous item.
            holder.userimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					enterUserActivity(sublistVo.mUserData);
				}
			});
            holder.add_button.setTag(sublistVo);
            holder.add_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sublistVo != null) {
                        setFollows(sublistVo.mUserData);
                    }
                }
            });

			return convertView;
		}

		/**
		 * Opens the profile screen, passing ismy as 0 and the whole User object under the "userid"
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
	 * Holds the child views of one item_me_fans row, found once when the row's view is first
	 * bound.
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
