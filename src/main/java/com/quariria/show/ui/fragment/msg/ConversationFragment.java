/*
 * Lists conversations from the shared ConversationController, loading them once through a
 * SimpleTask and keeping the adapter current through the controller's change callback. Tapping a
 * row opens either the system message list or a private chat and passes the other user's name, id
 * and avatar. The change listener is registered in onActivityCreated and removed in onDestroy.
 */
package com.quariria.show.ui.fragment.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quariria.show.controller.msg.ConversationController;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.entity.msg.ConversationEntity;
import com.quariria.show.ui.activity.msg.PrivateMsgActivity;
import com.quariria.show.ui.activity.msg.SysMsgListActivity;
import com.quariria.show.ui.adapter.msg.ConversationAdapter;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class ConversationFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, ConversationController.IConvsChangedListener {


    private ListView mListView;

    private ConversationAdapter mAdapter;

    private ConversationController mConversationController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A shared instance, so the listener registered in initListener must be removed in
        // onDestroy.
        mConversationController = ConversationController.getInstance();
        // initView runs before initListener so that mAdapter exists when onConvChanged first
        // fires.
        initView();
        initListener();
        initData();
    }



    private void initListener() {
        mConversationController.registerConvsListener(this);
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        final SimpleTask<ArrayList<ConversationEntity>> simple = new SimpleTask<ArrayList<ConversationEntity>>() {

            @Override
            protected ArrayList<ConversationEntity> doInBackground() {
                return mConversationController.getConvsList();
            }

            @Override
            protected void onPostExecute(ArrayList<ConversationEntity> result) {
                mAdapter.setListData(result);
            }
        };
        simple.execute();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_msg_list);
        mAdapter = new ConversationAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header view, so position indexes the adapter directly.
        final ConversationEntity e = (ConversationEntity) mAdapter.getItem(position);

        Intent to = new Intent();
        // System conversations open the system message list and all others open a private chat;
        // both targets receive the same three extras.
        if (e.isSystem()) {
            to.setClass(getActivity(), SysMsgListActivity.class);
        } else {
            to.setClass(getActivity(), PrivateMsgActivity.class);
        }

        to.putExtra("from_user_name", e.userName);
        to.putExtra("from_user_id", e.userIdPk);
        to.putExtra("from_user_avatar", e.userAvatar);
        startAnimActivity(to);
    }

    @Override
    public void onDestroy() {
        mConversationController.unregisterConvsListener(this);
        super.onDestroy();
    }


    @Override
    public void onConvChanged(ConversationEntity conv, int status) {
        // status is not used; every change goes to addOrUpdateConv.
        mAdapter.addOrUpdateConv(conv);
    }
}
