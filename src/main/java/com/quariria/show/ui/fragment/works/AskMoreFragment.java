/*
 * Shows the list of "ask for more" (求更多) entries for one work, identified by pgid, and reports how
 * many there are. onActivityCreated reads pgid from the arguments, builds the controller and list
 * adapter, then requests the list. The request callback fills the adapter and posts a
 * WorksCountEvent tagged 1. A WorksEvent triggers the same request again, and tapping a row's
 * avatar opens the poster's personal page.
 */
package com.quariria.show.ui.fragment.works;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.userpage.DiscussListResultEntity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.adapter.common.CommonAdapter;
import com.quariria.show.ui.adapter.common.ViewHolder;
import com.quariria.show.ui.event.WorksCountEvent;
import com.quariria.show.ui.event.WorksEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.DateUtils;
import com.quariria.ushow.R;

/**
 * <p>
 * Description:求更多<br>
 * </p>
 */
public class AskMoreFragment extends BaseFragment {

    private Adapter mAdapter;
    private ListView mListView;
    private WorksContrller mWorksContrller;
    private String pgid;

    public AskMoreFragment(){
    }

    /**
     * pgid also goes in the arguments bundle, so it is read back when the system recreates the
     * fragment through its no-argument constructor.
     */
    public AskMoreFragment(String pgid){
        this.pgid = pgid;
        Bundle args = new Bundle();
        args.putString("pgid", pgid);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_askmore, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken from the arguments rather than the field, so the value survives recreation; after
        // the no-argument constructor with no arguments set, getArguments() returns null here.
        pgid = getArguments().getString("pgid");
        // Created before initData, because reqCommentList uses it at once.
        mWorksContrller = new WorksContrller();
        register(this);
        // initUI must run before initData, since the request callback writes into mAdapter.
        initUI();
        initListener();
        initData();
    }

    private void initUI() {
        mListView = (ListView) findViewById(R.id.discuss_signlist);
        mAdapter = new Adapter(getActivity());
        mListView.setAdapter(mAdapter);
    }

    private void initListener(){
        
    }

    private void initData() {
    	reqCommentList();
    }
    
    /**
     * Reloads the whole list for every WorksEvent delivered while registered; the event's contents
     * are not read.
     */
    public void onEvent(WorksEvent event){
    	reqCommentList();
    }

    public void reqCommentList(){
        // The "may" kind selects this list; CommentFragment makes the same call with "com".
        mWorksContrller.reqCommentList(pgid, "may", new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data != null){
                    CommResEntity<DiscussListResultEntity> entity = (CommResEntity<DiscussListResultEntity>)data;
                    // On a non-success status the adapter keeps its previous rows.
                    if("success".equals(entity.status)){
                        mAdapter.setListData(entity.rows);
                    }
                    // The count is posted whenever a response arrives, even one with a failed
                    // status, and null rows count as 0. Three rows post WorksCountEvent(3, 1),
                    // while CommentFragment posts 0 as the second value.
                    post(new WorksCountEvent(entity.rows==null ? 0 : entity.rows.size(),1));
                }
            }
        });
    }
    
    @Override
    public void onDestroy() {
    	// Pairs with register(this) in onActivityCreated.
    	unregister(AskMoreFragment.this);
    	super.onDestroy();
    }
    
    class Adapter extends CommonAdapter<DiscussListResultEntity>{

        public Adapter(Context context) {
            super(context, R.layout.layout_askmore_item);
        }

        @Override
        public void convert(ViewHolder holder, final DiscussListResultEntity t) {
            holder.setImageUrl(R.id.avtar_user_image, BaseController.getPicAppendUrl(t.url), -1);
            holder.setVisible(R.id.avtar_vip, t.isVip());
            holder.setText(R.id.may_username, t.uname);
            holder.setText(R.id.may_sendtime, DateUtils.formatDisplayTime(t.createdate, null));
            // Any usex other than "m", including null, shows the female icon.
            holder.setImageResource(R.id.may_usex, "m".equals(t.usex) ? R.drawable.icon_msg_male : R.drawable.icon_msg_female);
            holder.setOnClickListener(R.id.avtar_user_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the poster's home page with ismy set to 0 and the user id returned by
                    // getUser().
                    Intent intent = new Intent(getActivity(),PersonalHomePageActivity.class);
                    intent.putExtra("ismy", 0);
                    intent.putExtra("userid", t.getUser());
                    AskMoreFragment.this.startActivity(intent);
                }
            });
        }
    }
    

}
