/*
 * Shows an all-time ranking, either charm or rich depending on an int extra, as a pull-to-refresh
 * grid whose header holds the top three users. onCreate reads the extra, builds the views, wires
 * the listeners and then makes the first request. reqSortList also runs again on each pull-down.
 * Its callback fills the three header slots from the front of the returned rows, removing each
 * one, and hands the rest to CharmAdapter. Tapping a header avatar or a grid cell opens that
 * user's personal home page.
 */
package com.quariria.show.ui.activity.rank;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quariria.show.MainApp;
import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.rank.RankController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.RankCharmEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.adapter.ranking.CharmAdapter;
import com.quariria.show.ui.adapter.ranking.HeaderGridView;
import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshHeaderGridView;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**
 * 总排行页面
 */
public class AllRankActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    
    /**
     * Created in onCreate and reused for every ranking request, both the first load and each
     * pull-down.
     */
    public RankController mRankController;
    
    /**
     * Pull-to-refresh wrapper. The real HeaderGridView inside it, reached through
     * getRefreshableView, carries the header.
     */
    public PullToRefreshHeaderGridView mGridView;
    
    /**
     * Header layout holding the three top slots. It is inflated without a parent and attached to
     * the grid, so every slot lookup goes through this view rather than the activity.
     */
    public View mHeaderView;
    
    public CharmAdapter mCharmAdapter;
    
    /**
     * Name, value and avatar of header slot 1. Slots 2 and 3 below follow the same pattern and
     * show ranks 2 and 3 of the latest successful response.
     */
    public TextView tVLev1Name;
    public TextView tVLev1Value;
    public NetworkImageView iVLev1;
    
    public TextView tVLev2Name;
    public TextView tVLev2Value;
    public NetworkImageView iVLev2;
    
    public TextView tVLev3Name;
    public TextView tVLev3Value;
    public NetworkImageView iVLev3;
    /**
     * 1 selects the rich ranking. Any other value, including the default 0 when the extra is
     * missing, selects charm. Both the title and the request's sort type read it.
     */
    private int mPageIndex;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_rank);
        
        mRankController = new RankController();
        // Must be read before initView, which picks the title and the statistics event from it,
        // and before any request is made.
        mPageIndex = getIntent().getIntExtra("extra_ranking_page_index", 0);
        
        // Views have to exist before initListener, which attaches listeners to mGridView and
        // mHeaderView; swapping these two calls would hit null fields.
        initView();
        initListener();
        
        initData();
    };
    
    public void initListener() {
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                
                // Reuses the request from the first load. Its callback rebuilds the header and
                // grid from scratch and ends the refresh animation.
                reqSortList();
                
                // The label comes from the clock when the pull is handled, not from when the
                // response arrives. It shows both date and time in abbreviated form.
                String label = DateUtils.formatDateTime(MainApp.getContext(),
                        System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
             
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
            }
        });
        // Grid cell taps go to onItemClick. The three header avatars use this activity's onClick,
        // which reads the user from each view's tag.
        mGridView.setOnItemClickListener(this);
        mHeaderView.findViewById(R.id.iv_charm_top_1).setOnClickListener(this);
        mHeaderView.findViewById(R.id.iv_charm_top_2).setOnClickListener(this);
        mHeaderView.findViewById(R.id.iv_charm_top_3).setOnClickListener(this);
        
    }
    
    public void initView() {
        
        // Page index 1 gets the rich title and its statistics event; every other value is treated
        // as the charm list.
        if (mPageIndex == 1) {
            initTopBarForLeft("土豪总榜", "返回", null);
            StatWrapper.onEvent(this, "richRL_total_num");
        } else {
            initTopBarForLeft("魅力总榜", "返回", null);
            StatWrapper.onEvent(this, "amaRL_total_num");
        }
        
        mGridView = (PullToRefreshHeaderGridView) findViewById(R.id.gv_charm);
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.layout_charm_header, null);
        // The header is added to the inner grid, and onItemClick subtracts 3 from each position
        // before asking the adapter for an item.
        mGridView.getRefreshableView().addHeaderView(mHeaderView);
        mCharmAdapter = new CharmAdapter(mContext);
        mGridView.setAdapter(mCharmAdapter);
        
        tVLev1Name = (TextView) mHeaderView.findViewById(R.id.tv_charm_name_1);
        tVLev2Name = (TextView) mHeaderView.findViewById(R.id.tv_charm_name_2);
        tVLev3Name = (TextView) mHeaderView.findViewById(R.id.tv_charm_name_3);

        tVLev1Value = (TextView) mHeaderView.findViewById(R.id.tv_charm_value_1);
        tVLev2Value = (TextView) mHeaderView.findViewById(R.id.tv_charm_value_2);
        tVLev3Value = (TextView) mHeaderView.findViewById(R.id.tv_charm_value_3);
        
        iVLev1 = (NetworkImageView) mHeaderView.findViewById(R.id.iv_charm_top_1);
        iVLev2 = (NetworkImageView) mHeaderView.findViewById(R.id.iv_charm_top_2);
        iVLev3 = (NetworkImageView) mHeaderView.findViewById(R.id.iv_charm_top_3);
    }
    
    public void initData() {
        reqSortList();
    }
    
    public void reqSortList() {
        
        // Sort type defaults to charm and becomes rich only for page index 1. The duration is
        // fixed to all on this page.
        String sortType = "charm";
        if (mPageIndex == 1) {
            sortType = "rich";
            
        }
        String duration = "all";
        final String type = sortType;
        mRankController.reqSortList(sortType, duration, new SimpleCallback() {
            
            @Override
            public void onCallback(Object data) {
                // A null result stands for a failed request and only raises the network error
                // toast; the header and grid keep their previous contents.
                if (data == null) {
                    ToastUtil.showLongToast(mContext, R.string.common_neterror);
                } else {
                    @SuppressWarnings("unchecked")
                    CommResEntity<RankCharmEntity> entity = (CommResEntity<RankCharmEntity>) data;
                    // Any other status shows the server's message instead and also leaves the
                    // earlier ranking in place.
                    if ("success".equals(entity.status)) {
                        ArrayList<RankCharmEntity> cList = entity.rows;
                        // Slots are hidden first, so a refresh with fewer users shows no old ones.
                        mHeaderView.findViewById(R.id.layout_charm_top_1).setVisibility(View.INVISIBLE);
                        mHeaderView.findViewById(R.id.layout_charm_top_2).setVisibility(View.INVISIBLE);
                        mHeaderView.findViewById(R.id.layout_charm_top_3).setVisibility(View.INVISIBLE);
                        
                        if (cList != null) {
                            // append url
                            for (RankCharmEntity charm : cList) {
                                // URLs are rewritten for every row before any row is removed, so
                                // header avatars and grid items all get the appended picture
                                // address.
                                charm.url = BaseController.getPicAppendUrl(charm.url);
                            }
                            
                            // 第1名
                            if (!cList.isEmpty()) {
                                // Row 0 is the highest rank. Each slot block reads index 0 and
                                // then removes it, so the next block finds the following rank at
                                // index 0. With 5 rows, slots 1 to 3 get ranks 1 to 3 and the
                                // adapter gets the last two.
                                RankCharmEntity charm = cList.get(0);
                                tVLev1Name.setText(charm.uname);
                                String pre = "";
                                // The prefix follows the request's sort type. For a type not
                                // listed it stays empty and only the raw value is shown.
                                if(type.equals("charm") ){
                                    pre = "魅力值:";
                                }else if(type.equals("rich")){
                                    pre = "土豪值:";
                                }else if(type.equals("fans")){
                                    pre = "粉丝数:";
                                }else if(type.equals("level")){
                                    pre = "等级:";
                                }
                                tVLev1Value.setText(StringUtil.append(pre, charm.pvalue));
                                // Each slot has its own default drawable, shown until the avatar
                                // from the URL has loaded.
                                iVLev1.setDefaultImageResId(R.drawable.icon_charm_lev1_def);
                                iVLev1.setImageUrl(charm.url,
                                        ImageDownloader.getInstance().getImageLoader());
                                // The tag is what onClick reads to open this user's page. A slot
                                // without a user this time stays hidden, so it cannot be tapped.
                                mHeaderView.findViewById(R.id.iv_charm_top_1).setTag(charm);
                                mHeaderView.findViewById(R.id.layout_charm_top_1).setVisibility(
                                        View.VISIBLE);
                                
                                // 已经显示的就移除掉
                                cList.remove(0);
                            }
                            
                            // 第2名
                            if (cList != null && !cList.isEmpty()) {
                                RankCharmEntity charm = cList.get(0);
                                tVLev2Name.setText(charm.uname);
                                String pre = "";
                                if(type.equals("charm") ){
                                    pre = "魅力值:";
                                }else if(type.equals("rich")){
                                    pre = "土豪值:";
                                }else if(type.equals("fans")){
                                    pre = "粉丝数:";
                                }else if(type.equals("level")){
                                    pre = "等级:";
                                }
                                tVLev2Value.setText(StringUtil.append(pre, charm.pvalue));
                                iVLev2.setDefaultImageResId(R.drawable.icon_charm_lev2_def);
                                iVLev2.setImageUrl(charm.url,
                                        ImageDownloader.getInstance().getImageLoader());
                                mHeaderView.findViewById(R.id.iv_charm_top_2).setTag(charm);
                                mHeaderView.findViewById(R.id.layout_charm_top_2).setVisibility(
                                        View.VISIBLE);
                                
                                // 已经显示的就移除掉
                                cList.remove(0);
                            }
                            
                            // 第3名
                            if (cList != null && !cList.isEmpty()) {
                                RankCharmEntity charm = cList.get(0);
                                tVLev3Name.setText(charm.uname);
                                String pre = "";
                                if(type.equals("charm") ){
                                    pre = "魅力值:";
                                }else if(type.equals("rich")){
                                    pre = "土豪值:";
                                }else if(type.equals("fans")){
                                    pre = "粉丝数:";
                                }else if(type.equals("level")){
                                    pre = "等级:";
                                }
                                tVLev3Value.setText(StringUtil.append(pre, charm.pvalue));
                                iVLev3.setDefaultImageResId(R.drawable.icon_charm_lev3_def);
                                iVLev3.setImageUrl(charm.url,
                                        ImageDownloader.getInstance().getImageLoader());
                                mHeaderView.findViewById(R.id.iv_charm_top_3).setTag(charm);
                                mHeaderView.findViewById(R.id.layout_charm_top_3).setVisibility(
                                        View.VISIBLE);
                                
                                // 已经显示的就移除掉
                                cList.remove(0);
                            }
                            
                        }
                        
                        // The adapter gets the same sort type as the header prefixes, then only
                        // the rows left after the top three were removed. A null list is passed on
                        // as null.
                        mCharmAdapter.setType(type);
                        mCharmAdapter.setListData(cList);
                        
                    } else {
                        ToastUtil.showLongToast(mContext, entity.getMsg());
                    }
                }
                
                // Reached after a null reply, an error status or success alike, so the pull-down
                // indicator is stopped after any reply.
                mGridView.onRefreshComplete();
            }
        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid position minus 3 gives the adapter index. For example, position 3 opens adapter
        // item 0, the fourth-ranked user, since the top three were removed. A null item opens
        // nothing.
        RankCharmEntity e = (RankCharmEntity) mCharmAdapter.getItem(position - 3);
        if (e != null) {
            // The profile page is opened with ismy set to 0 and the user id taken from the tapped
            // row.
            startActivity(new Intent(mContext, PersonalHomePageActivity.class).putExtra("ismy", 0)
                    .putExtra("userid", e.getUser()));
        }

    }
    
    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first for every view; only the three header avatar
        // ids are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_charm_top_1:
            case R.id.iv_charm_top_2:
            case R.id.iv_charm_top_3:
                // The tag is the entity stored when the slot was filled. Before the first
                // successful response it is null and the tap does nothing.
                RankCharmEntity e = (RankCharmEntity) v.getTag();
                if (e != null) {
                    startActivity(new Intent(mContext, PersonalHomePageActivity.class).putExtra(
                            "ismy", 0).putExtra("userid", e.getUser()));
                }
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Frees the shared image loader's memory cache when the page goes away, before the base
        // class finishes destruction.
        ImageDownloader.getInstance().clearMemCache();
        super.onDestroy();
    }
    
}
