/*
 * Shows in a grid the gift list that another screen passes as a serialized CommResEntity extra,
 * with a title made of the username extra and a fixed suffix. A missing extra, or one with no
 * rows, gives an empty grid.
 */
package com.quariria.show.ui.activity.gift;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.gift.GiftEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.adapter.gift.GiftListAdapter;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**
 * 礼物列表
 */
public class GiftListActivity extends BaseActivity {

    public static final String EXTRA_username = "username";
    public static final String EXTRA_GIFT_LIST = "GIFT_LIST";
    

    /**
     * 列表
     */
    private GridView mPullRefreshListView;

    GiftListAdapter piclistAdapter;

    /**
     * 照片列表
     */
    ArrayList<GiftEntity> pictureListVoData = new ArrayList<GiftEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftlist);
        String username =  getIntent().getStringExtra(EXTRA_username) ;
        initTopBarForLeft(username + "的礼物", "返回", null);
        mPullRefreshListView = (GridView) findViewById(R.id.pull_refresh_grid);
        // The cast cannot check the element type, so the rows are assumed to hold GiftEntity.
        @SuppressWarnings("unchecked")
        CommResEntity<GiftEntity> giftData = (CommResEntity<GiftEntity>) getIntent().getSerializableExtra(EXTRA_GIFT_LIST);
        if(giftData != null && giftData.rows != null) {
            pictureListVoData = giftData.rows;
        } else {
            pictureListVoData = new ArrayList<GiftEntity>();
        }
       showPictureListDate();
        
    		
    }
    

    private void showPictureListDate() {

        // Builds a new adapter over pictureListVoData on each call. It must run after
        // mPullRefreshListView is found in onCreate.
        piclistAdapter = new GiftListAdapter(GiftListActivity.this, 1, pictureListVoData);
        mPullRefreshListView.setAdapter(piclistAdapter);
        piclistAdapter.notifyDataSetChanged();

    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        default:
            break;
        }
    }
}
