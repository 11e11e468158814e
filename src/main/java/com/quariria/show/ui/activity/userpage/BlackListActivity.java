/*
 * Shows the users on the current user's blacklist and lets each one be unblocked. getBlacklist
 * asks BlackController for the list using the id read in onCreate, and on success
 * showPictureListDate wraps the rows in a fresh BlackListAdapter. Each row shows the user's
 * avatar, VIP mark, name, sex icon and summary, with a button that calls unBlack. A successful
 * unblock posts FLAG_REFLASH_DATA to mHandler, which runs getBlacklist again, so the list is
 * reloaded from the server instead of the row being removed locally. A failed request shows a
 * shared network error string, while a non-success status shows the server's message.
 */
package com.quariria.show.ui.activity.userpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.quariria.show.controller.user.BlackController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.SetBlackEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity {

    private ListView mPullRefreshListView;
    BlackListAdapter piclistAdapter;
    public static final int FLAG_REFLASH_DATA = 1;
    ArrayList<User> pictureListVoData = new ArrayList<User>();
    /**
     * Read once in onCreate and reused by every reload; unBlack instead reads the id from
     * ConfigDao again at click time.
     */
    private long uid_my;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        initTopBarForLeft("黑名单", "返回", null);
        mPullRefreshListView = (ListView) findViewById(R.id.black_refresh_grid);
        uid_my = ConfigDao.getInstance().getUserId();
        getBlacklist();
    }

    /**
     * Created while the activity is constructed on the main thread, so refresh messages are
     * handled there, where the list view may be touched.
     */
    public Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by the adapter after a successful unblock; it reloads the whole list rather
                // than patching the current one.
                case FLAG_REFLASH_DATA:
                    getBlacklist();
                    break;
                default:
                    break;
            }
        }
    };
        public class BlackListAdapter extends ArrayAdapter<User>{
            private LayoutInflater inflater;
            /**
             * The context must be a BlackListActivity, since unBlack casts getContext() to reach
             * mHandler; showPictureListDate passes the activity itself.
             */
            public BlackListAdapter(Context context,int textViewResourceId, List<User> objects) {
                super(context, textViewResourceId, objects);
                inflater = LayoutInflater.from(context);
            }

            public int getViewTypeCount() {
                return 3;
            }
            /**
             * Rows are recycled, so every field is set again on each call rather than only on
             * first inflation; the ViewHolder kept in the tag saves repeated findViewById lookups.
             */
            public View getView(int position, View convertView, final ViewGroup parent) {
                final User sublistVo = getItem(position);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.blacklist_item, parent, false);
                }
                // A recycled view already carries its holder in the tag; only a newly inflated one
                // gets the lookups and a new holder.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.username = (TextView) convertView. findViewById(R.id.rechargename);
                    holder.userimage = (NetworkImageView) convertView. findViewById(R.id.avtar_user_image);
                    holder.vipimage = (ImageView) convertView. findViewById(R.id.avtar_vip);
                    holder.seximage = (ImageView) convertView. findViewById(R.id.seximage);
                    holder.usersign = (TextView) convertView. findViewById(R.id.usersign);
                    holder.add_button=(TextView)convertView. findViewById(R.id.unblack_button);
                    convertView.setTag(holder);
                }
                // The avatar image and its click-through to the user's home page are only set when
                // the user has a picture URL; otherwise both are cleared, as the row may be recycled.
                if (!TextUtils.isEmpty(sublistVo.url)) {
                    String url = BaseController.getPicAppendUrl(sublistVo.url);
                    holder.userimage.setImageUrl(url, ImageDownloader.getInstance().getImageLoader());
                    holder.userimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                enterUserActivity(sublistVo);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    holder.userimage.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
                    holder.userimage.setOnClickListener(null);
                }
                // Set in both branches so a recycled row that showed a VIP user does not keep the
                // mark for the next user.
                if (sublistVo.isVip()) {
                    holder.vipimage.setVisibility(View.VISIBLE);
                } else {
                    holder.vipimage.setVisibility(View.GONE);
                }
                holder.username.setText(sublistVo.uname);
                // Only the value "g" selects the women icon; any other value, null included, gets
                // the man icon.
                if ("g".equals(sublistVo.usex)) {
                    holder.seximage.setImageResource(R.drawable.women);
                } else {
                    holder.seximage.setImageResource(R.drawable.man);
                }
                holder.usersign.setText(sublistVo.usummary);
                holder.add_button.setText("解除");
                // A new listener is set on each bind so the button acts on the user now in this
                // row, not on one the recycled row showed earlier.
                holder.add_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       unBlack(sublistVo);
                    }
                });
                return convertView;
            }
            private void unBlack(final User sublistVo) {
                // The result comes back through the callback. Null data means the request failed;
                // otherwise the response status decides between the success path and showing the
                // server's message.
                BlackController.getInstance().unBlack(ConfigDao.getInstance().getUserId(), sublistVo.uid, new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            ToastUtil.showLongToast(getContext(), R.string.common_neterror);
                        } else {
                            CommResEntity<SetBlackEntity> entity = (CommResEntity<SetBlackEntity>) data;
                            // On success the row is not removed here; the handler message triggers
                            // a fresh fetch that rebuilds the adapter.
                            if ("success".equals(entity.status)) {
                            OkToast.showToast("解除成功", Toast.LENGTH_SHORT);
                            ((BlackListActivity) getContext()).mHandler.sendEmptyMessage(BlackListActivity.FLAG_REFLASH_DATA);
                            } else {
                                ToastUtil.showLongToast(getContext(), entity.message);
                            }
                        }
                    }
                });
                
            }
            private void enterUserActivity(User subVo) {
                Intent intent = new Intent(getContext(), PersonalHomePageActivity.class);
                // The whole User object is passed under the "userid" key, with ismy set to
                // ISMY_OTHER.
                intent.putExtra("ismy", PersonalHomePageActivity.ISMY_OTHER);
                intent.putExtra("userid", subVo);
                getContext().startActivity(intent);
            }
        }
    private void getBlacklist() {
        BlackController.getInstance().getBlackYou(uid_my, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    ToastUtil.showLongToast(BlackListActivity.this, R.string.common_neterror);
                } else {
                    CommResEntity<User> entity = (CommResEntity<User>) data;
                    if ("success".equals(entity.status)) {
                        ArrayList<User> userlist = entity.rows;
                        // A success with no rows becomes an empty list, so the adapter never
                        // receives null and the list view is cleared of the old rows.
                        if (userlist != null) {
                            pictureListVoData = userlist;
                        } else {
                            pictureListVoData = new ArrayList<User>();
                        }
                        showPictureListDate();
                    } else {
                        ToastUtil.showLongToast(BlackListActivity.this, entity.message);
                    }
                }
            }
        });
    }
    private void showPictureListDate() {
        if (pictureListVoData == null) {
            pictureListVoData = new ArrayList<User>();
        }
        // A new adapter replaces the old one on every load; getView is overridden, so rows come
        // from blacklist_item rather than from the resource id given here.
        piclistAdapter = new BlackListAdapter(this, 1, pictureListVoData);
        mPullRefreshListView.setAdapter(piclistAdapter);
        piclistAdapter.notifyDataSetChanged();
    }
    public static class ViewHolder {
        NetworkImageView userimage;
        TextView add_button;
        ImageView vipimage;
        TextView username;
        TextView usersign;
        ImageView seximage;
    }
    @Override
    public void onClick(View v) {
        // Only the base handling runs; no view id has a case of its own here.
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }
}
