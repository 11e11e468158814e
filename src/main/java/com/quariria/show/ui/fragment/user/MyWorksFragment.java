/*
 * Shows the signed-in user's works in a pull-to-refresh grid, backed by a local store reached
 * through UserController. On start, on each RefreshMeEvent and on each pull-down, the server list
 * is fetched, replaces the stored published rows, and the grid is reloaded from the store; a
 * MeCountEvent then reports the row count. Each cell shows counts, a time, an optional charm value
 * and a Glide-loaded image, which is blurred for other users' priced works. A failed publish can
 * be retried from its cell: performUpload compresses the saved files in a background task, then
 * reqUpload sends them and records the outcome in the store before posting refresh events. Event
 * handling starts in initData and stops in onDestroy.
 */
package com.quariria.show.ui.fragment.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.UploadController;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.UploadEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.custom.my.CustomDialog;
import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.show.ui.entity.UploadParamEntity;
import com.quariria.show.ui.event.MeCountEvent;
import com.quariria.show.ui.event.RefreshMeEvent;
import com.quariria.show.ui.event.RefreshMeWorkLocalEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.FileUtil;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.io.File;
import java.util.ArrayList;

public class MyWorksFragment extends BaseFragment {

    /**
     * Set up in initUI; the server callback also uses it to end the refresh animation.
     */
    private PullToRefreshGridView mPullRefreshListView;
    /**
     * Created in initUI, so initUI must run before initData, whose loadLocalWorks writes into it.
     */
    private Adapter mAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views inside this layout are looked up later, in onActivityCreated, once the fragment's
        // view exists.
        return inflater.inflate(R.layout.fragment_picture, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initUI creates the grid and adapter that initListener and initData both
        // use.
        initUI();
        initListener();
        initData();
    }

    private void initUI() {
        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mAdapter = new Adapter();
        mPullRefreshListView.setAdapter(mAdapter);
    }

    private void initListener() {
        // OnRefreshListener2 gives separate handlers for pulling down and pulling up.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                
                // The refresh indicator is ended in the request callback, not here, so it stays
                // visible until the server answers.
                getWorkListDate();
                
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                

                // Pulling up only updates the label; no further page is requested.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
            }
        });
    }

    /**
     * Called by the event bus on the main thread once register(this) has run; it refetches the
     * server list.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshMeEvent event) {
        
        getWorkListDate();
        
    }
    
    /**
     * Reloads the grid from the local store only, with no network request.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshMeWorkLocalEvent event){
        loadLocalWorks();
    }

    private void initData() {
        
        // Registration comes first so that the events this fragment posts itself, such as those
        // from reqUpload, reach its handlers.
        register(this);
        
        // Cached works appear at once; the server fetch below then replaces them when it returns.
        loadLocalWorks();
        
        getWorkListDate();
        
    }

    private void loadLocalWorks() {

        // The whole local store is shown, including entries that exist only locally.
        mAdapter.setListData(UserController.getInstance().getAll());

    }

    private void getWorkListDate() {
        
        long userId = ConfigDao.getInstance().getUserId();
        // With no positive user id no request is sent, and the grid keeps whatever the store
        // holds.
        if (userId > 0) {
            
            UserController.getInstance().getWorksList(userId, new SimpleCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void onCallback(Object data) {
                    // Runs for every outcome, so the pull-down indicator stops whether the request
                    // succeeded or not.
                    mPullRefreshListView.onRefreshComplete();
                    // A null result is treated as a network error: a toast is shown and the local
                    // store is left unchanged.
                    if (data == null) {
                        ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
                    } else {
                        CommResEntity<WorkEntity> entity = (CommResEntity<WorkEntity>) data;
                        if (entity != null && "success".equals(entity.status)) {
                            
                            // The published works in the local store are replaced by the server
                            // rows; local-only entries (still publishing or failed) stay.
                            UserController.getInstance().delete();
                            UserController.getInstance().insert(entity.rows);
                            
                            loadLocalWorks();
                            
                            // The second argument is the number of server rows: for example, 3
                            // rows post MeCountEvent(0, 3), and null rows post a count of 0.
                            post(new MeCountEvent(0, entity.rows != null ? entity.rows.size() : 0));
                        }else{
                            // A non-success status reports a count of 0 but keeps the locally
                            // stored works on screen.
                            post(new MeCountEvent(0, 0));
                        }
                    }

                }
            });
        }
        
    }

    /**
     * Adapter over its own list of WorkEntity; the delete handler in getView edits that list
     * directly.
     */
    public class Adapter extends BaseAdapter{

        private LayoutInflater mInflater;
        private ArrayList<WorkEntity> mListData;

        public Adapter() {
            mInflater = LayoutInflater.from(getActivity());
        }
        
        /**
         * Copies the elements into the adapter's own list, so removals made by the delete handler
         * do not touch the caller's list; null data empties the grid.
         */
        public void setListData(ArrayList<WorkEntity> data) {
            if (mListData == null) {
                mListData = new ArrayList<WorkEntity>();
            }
            mListData.clear();
            
            if (null != data) {
                for (WorkEntity w : data) {
                    mListData.add(w);
                }
            }
            
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mListData != null ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when the list is missing or empty; otherwise the position must be
            // in range.
            return mListData != null && !mListData.isEmpty() ? mListData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is given, and its ViewHolder
            // rides in the view tag.
            if (convertView == null) {
                
                convertView = mInflater.inflate(R.layout.item_works, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final WorkEntity sublistVo = (WorkEntity) getItem(position);
            holder.tv_work_more.setText(sublistVo.reqCount + " 求更多");
            // Uses the project's DateUtils, not the android.text.format.DateUtils imported above,
            // hence the full name.
            holder.tv_work_time.setText(
                    com.quariria.show.util.DateUtils.formatDisplayTime(sublistVo.createdate, null));

            holder.tv_groupnum.setText(String.valueOf(sublistVo.picCount));
            
            // A non-empty pgje is shown as ten times its integer value: for example, "5" displays
            // 50. An empty value hides the charm row.
            if (!StringUtil.isEmpty(sublistVo.pgje)) {
                holder.ll_charm.setVisibility(View.VISIBLE);
                int charm = Integer.parseInt(sublistVo.pgje) * 10;
                holder.tv_charm.setText(String.valueOf(charm));
            } else {
                holder.ll_charm.setVisibility(View.GONE);
            }

            
            // The delete icon shows only on works whose uid matches the signed-in user.
            if(sublistVo.uid == ConfigDao.getInstance().getUserId()){
                holder.iv_work_delet.setVisibility(View.VISIBLE);
            }else{
                holder.iv_work_delet.setVisibility(View.GONE);
            }
            // Status 2 is what reqUpload stores after a failed upload; it reveals the retry
            // banner.
            if(sublistVo.publishStatus == 2){

                holder.ll_send_error_alert.setVisibility(View.VISIBLE);
            }else{

                holder.ll_send_error_alert.setVisibility(View.GONE);
            }
            
            // The retry uses the upload parameters saved in ConfigDao, not this cell's entity.
            holder.ll_send_error_alert.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    
                    performUpload();
                    
                }
            });

            if (!TextUtils.isEmpty(sublistVo.pgurl)) {

                String imageUrl;
                // Status 0 entries load a small-picture URL built by BaseController; all other
                // statuses use pgurl unchanged.
                if (sublistVo.publishStatus == 0) {
                    imageUrl = BaseController.getSmallPicAppendUrl(sublistVo.pgurl);
                } else {
                    imageUrl = sublistVo.pgurl;
                }
                // Blur applies only to another user's work that has a pgje value.
                final boolean needBlur = sublistVo.uid != ConfigDao.getInstance().getUserId() 
                        && !StringUtil.isEmpty(sublistVo.pgje);
                
                final ViewHolder holder1 = holder;
                // The image_tag slot remembers the URL last requested for this ImageView.
                String resTag = (String) holder.iv_work_pic.getTag(R.id.image_tag);
                
                final String expectedUrl = imageUrl;
                // If the same URL was already requested for this view, nothing reloads, so
                // scrolling does not reset the image to the placeholder.
                if(!imageUrl.equals(resTag)){
                    
                    holder.iv_work_pic.setImageResource(R.drawable.piclist_lev);
                    holder.iv_work_pic.setTag(R.id.image_tag, imageUrl);
                    // The bitmap is decoded at 342 by 295 rather than at full size.
                    Glide.with(MyWorksFragment.this.getActivity())
                    .load(imageUrl)
                    .asBitmap()
                    .override(342, 295)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap,
                                GlideAnimation<? super Bitmap> glideAnimation) {
                            String tag = (String) holder1.iv_work_pic.getTag(R.id.image_tag);
                            // The row may have been recycled for another URL while loading; in
                            // that case this bitmap is dropped.
                            if(expectedUrl.equals(tag)){

                                if(needBlur){
                                    holder1.iv_work_pic.setImageBitmap(BitmapUtil.setBlurBitmap(bitmap));
                                }else{
                                    holder1.iv_work_pic.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }
                  
                // Set only when pgurl is non-empty; a cell without one gets no listener.
                holder.iv_work_pic.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Status 1 shows a toast instead of opening the work group.
                        if (sublistVo.publishStatus == 1) {
                            ToastUtil.showLongToast(getActivity(), "正在发布中...");
                        } else {
                            new WorksContrller().reqWorksGroup(sublistVo, getActivity());
                        }
                        
                    }
                });
            } else {
                // Clearing the tag ensures that the next non-empty URL given to this view always
                // starts a load.
                holder.iv_work_pic.setImageResource(R.drawable.piclist_lev);
                holder.iv_work_pic.setTag(R.id.image_tag, null);
                holder.iv_work_pic.setOnClickListener(null);
            }

            holder.iv_work_delet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Dialog deleteDialog = CustomDialog.createCommonCustomDialog(getActivity(),
                            "删除作品？", null, "取消", "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    // Only the right-hand button confirms; the dialog is closed
                                    // whichever button was pressed.
                                    if (which == CustomDialog.RIGHT_BUTTON_CLICK) {
                                        
                                        // Works with status other than 1 or 2 are deleted on the
                                        // server and the list is then refetched; entries that
                                        // exist only locally are removed from the list and the
                                        // store directly.
                                        if(sublistVo.publishStatus != 1 && sublistVo.publishStatus != 2){
                                            UserController.getInstance().deleteWorks(sublistVo.uid, sublistVo.pgid,
                                                    new SimpleCallback() {
        
                                                        @Override
                                                        public void onCallback(Object data) {
                                                            if (data == null) {
                                                                ToastUtil.showLongToast(getActivity(),
                                                                        R.string.common_neterror);
                                                            } else {
                                                                BaseEntity resp = (BaseEntity) data;
                                                                if ("success".equals(resp.status)) {
        
                                                                    getWorkListDate();
        
                                                                } else {
                                                                    ToastUtil.showLongToast(getActivity(),
                                                                            R.string.common_neterror);
        
                                                                }
                                                            }
                                                            
                                                            getWorkListDate();
                                                        }
                                                    });
                                            
                                        }else{
                                            // Removes the row from the adapter and from the store
                                            // by its local id, then reports the remaining row
                                            // count.
                                            mListData.remove(sublistVo);
                                            UserController.getInstance().delete(sublistVo.id);
                                            notifyDataSetChanged();

                                            post(new MeCountEvent(0, getCount()));
                                        }
                                    }
                                }
                            });
                    deleteDialog.show();
                }
            });

            return convertView;
        }
        
    }
    
    /**
     * Caches the child views of one grid row so that getView does not look them up again on each
     * bind.
     */
    static final class ViewHolder {

        TextView tv_work_more;
        ImageView iv_work_pic;
        TextView tv_work_time;
        ImageView iv_work_delet;
        TextView tv_groupnum;
        LinearLayout ll_charm;
        TextView tv_charm;
        LinearLayout ll_send_error_alert;

        public ViewHolder(View convertView) {
            tv_work_more = (TextView) convertView.findViewById(R.id.tv_work_more);
            iv_work_pic = (ImageView) convertView.findViewById(R.id.iv_work_pic);
            tv_work_time = (TextView) convertView.findViewById(R.id.tv_work_time);
            iv_work_delet = (ImageView) convertView.findViewById(R.id.iv_work_delete);
            ll_charm = (LinearLayout) convertView.findViewById(R.id.ll_lookwork_charm);
            tv_charm = (TextView) convertView.findViewById(R.id.tv_lookwork_charm);
            tv_groupnum = (TextView) convertView.findViewById(R.id.tv_lookpic_photocound);            ll_send_error_alert = (LinearLayout) convertView.findViewById(R.id.ll_send_error);
        }
    }

    @SuppressLint("DefaultLocale")
    private void performUpload() {

        // Parameters saved earlier by the upload flow; when none exist, nothing happens.
        final UploadParamEntity params = ConfigDao.getInstance().getUploadParam();
        
        if(params != null){
            
            ToastUtil.showLongToast(getActivity(), "正在重新上传");
            
            SimpleTask<ArrayList<String>> task = new SimpleTask<ArrayList<String>>() {
    
                @Override
                protected ArrayList<String> doInBackground() {
    
                    ArrayList<String> retList = new ArrayList<String>();
    
                    // Each file gets a compressed copy in a new file named after the current time
                    // in milliseconds; the resulting paths keep the order of fileToUpload.
                    for (String path : params.fileToUpload) {
                        File cosPath = FileUtil.getMyCosFile(String.valueOf(System.currentTimeMillis()));
                        // When no such file can be made, the photo itself is uploaded.
                        if (cosPath == null) {
                            retList.add(path);
                            continue;
                        }
                        Bitmap bitmap = BitmapUtil.createPurgeableBitmap(path);
                        // Writes the compressed bitmap to cosPath, whose path is what gets
                        // uploaded.
                        BitmapUtil.compressBitmap(bitmap, cosPath.getAbsolutePath(), 300);
                        
                        retList.add(cosPath.getAbsolutePath());
                    }
                    return retList;
                }
    
                protected void onPostExecute(ArrayList<String> result) {
                    super.onPostExecute(result);
                    // Hands the prepared paths and the saved summary, type and charm to reqUpload
                    // once the background work has returned.
                    reqUpload(params.pgsummary, params.pgtype, params.charm, result);
                };
            };
            
            task.execute();
        }
    }

    private void reqUpload(String pgsummary, String pgtype, int charm, ArrayList<String> fileToUpload) {

        UploadController upCtl = new UploadController();
        upCtl.uploadPhotoList(pgsummary, pgtype.toString(), charm,
                fileToUpload, new SimpleCallback() {
        
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onCallback(Object data) {
        
                        // Reads the saved parameters again at callback time to reach the pending
                        // local entry.
                        UploadParamEntity params = ConfigDao.getInstance().getUploadParam();
                        
                        if (data == null) {
                            
                            ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
                            // Marks the pending local entry as failed (status 2), so its cell
                            // shows the retry banner.
                            params.workEntity.publishStatus = 2;
                            UserController.getInstance().update(params.workEntity);
                            
                            post(new RefreshMeWorkLocalEvent());
                            post(new RefreshMeEvent());
                        } else {
                            CommResEntity<UploadEntity> entity = (CommResEntity<UploadEntity>) data;
                            if ("success".equals(entity.status)) {
                                
                                // On success the local placeholder is removed; the published row
                                // arrives from the server through the RefreshMeEvent refetch.
                                UserController.getInstance().delete(params.workEntity.id);
                                
                            }else{
                                ToastUtil.showLongToast(getActivity(), entity.getMsg());
                                params.workEntity.publishStatus = 2;
                                UserController.getInstance().update(params.workEntity);
                            }
                            
                            // First reloads the grid from the store, then refetches the server
                            // list to pick up the new state.
                            post(new RefreshMeWorkLocalEvent());
                            post(new RefreshMeEvent());
                        }
                    }
                });

    }

    @Override
    public void onDestroy() {
        // Stops event delivery, so no handler runs after the fragment is destroyed.
        unregister(this);
        super.onDestroy();
    }
}
