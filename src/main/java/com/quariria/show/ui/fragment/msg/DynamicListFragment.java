/*
 * Shows a dynamics list in the same list layout as the conversation screen, fetched once through a
 * DynamicsController owned by this fragment and run on a SimpleTask. Clicking a type 1 entry only
 * shows a fixed toast, and other types do nothing.
 */
package com.quariria.show.ui.fragment.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quariria.show.controller.msg.DynamicsController;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.entity.msg.DynamicEntity;
import com.quariria.show.ui.adapter.msg.DynamicListAdapter;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class DynamicListFragment extends BaseFragment implements AdapterView.OnItemClickListener {



    private DynamicListAdapter mAdapter;
    private ListView mListView;

    private DynamicsController mDynamicsController;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new controller per fragment, unlike the shared conversation controller; it must exist
        // before loadData runs.
        mDynamicsController = new DynamicsController();
        initView();
        initData();
    }

    private void initData() {
        loadData();
    }



    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_msg_list);
        mAdapter = new DynamicListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void loadData() {
        final SimpleTask<ArrayList<DynamicEntity>> simple = new SimpleTask<ArrayList<DynamicEntity>>() {

            @Override
            protected ArrayList<DynamicEntity> doInBackground() {
                // Fetched in doInBackground and passed to the adapter in onPostExecute; this
                // single load is the only one, since nothing here triggers a refresh.
                return mDynamicsController.getDynaList();
            }

            @Override
            protected void onPostExecute(ArrayList<DynamicEntity> result) {
                mAdapter.setListData(result);
            }
        };
        simple.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no header view, so position maps straight to the adapter item.
        DynamicEntity d = (DynamicEntity) mAdapter.getItem(position);
        if (d.type == 1) {
            ToastUtil.showLongToast(getActivity(), "到礼品列表");
        }
    }
}
