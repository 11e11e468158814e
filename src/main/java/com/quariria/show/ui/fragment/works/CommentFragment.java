/*
 * Shows the comments (评论) on one work, identified by pgid, and reports their count.
 * onActivityCreated reads pgid from the arguments, creates the controller and adapter, then
 * requests the "com" list. The callback fills the adapter and posts a WorksCountEvent tagged 0. A
 * CommentEvent reloads the list, and each row lets the user reply to the commenter through the
 * host activity or open the commenter's personal page.
 */
package com.quariria.show.ui.fragment.works;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.userpage.DiscussListResultEntity;
import com.quariria.show.ui.activity.lookpic.CopyOfScrollPicViewActivity;
import com.quariria.show.ui.activity.theme.WorksDetailActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.adapter.common.CommonAdapter;
import com.quariria.show.ui.adapter.common.ViewHolder;
import com.quariria.show.ui.custom.my.MyListView;
import com.quariria.show.ui.event.CommentEvent;
import com.quariria.show.ui.event.WorksCountEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.DateUtils;
import com.quariria.ushow.R;

/**
 * <p>
 * Description:评论<br>
 * </p>
 */
public class CommentFragment extends BaseFragment {

    private Adapter mAdapter;
    private MyListView mListView;
    private WorksContrller mWorksContrller;
    private String pgid;

    public CommentFragment(){
    }

    /**
     * pgid also goes in the arguments bundle, so recreation through the no-argument constructor
     * reads it back.
     */
    public CommentFragment(String pgid){
        this.pgid = pgid;
        Bundle args = new Bundle();
        args.putString("pgid", pgid);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read from the arguments so the value survives recreation through the no-argument
        // constructor; with no arguments set, getArguments() returns null here.
        pgid = getArguments().getString("pgid");
        // Must exist before initData calls reqCommentList.
        mWorksContrller = new WorksContrller();
        register(this);
        // Runs before initData because the response callback fills mAdapter.
        initUI();
        initListener();
        initData();
    }

    private void initUI() {
        mListView = (MyListView) findViewById(R.id.discuss_signlist);
        mAdapter = new Adapter(getActivity());
        mListView.setAdapter(mAdapter);
    }

    private void initListener(){

    }

    private void initData() {
    	reqCommentList();
    }
    
    /**
     * Each CommentEvent refetches the full comment list; the event itself is not inspected.
     */
    public void onEvent(CommentEvent event){
    	reqCommentList();
    }

    public void reqCommentList(){
        // Same request as AskMoreFragment except for the "com" kind.
        mWorksContrller.reqCommentList(pgid, "com", new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data != null){
                    CommResEntity<DiscussListResultEntity> entity = (CommResEntity<DiscussListResultEntity>)data;
                    // A failed status leaves the current rows on screen, but the count below is
                    // still posted.
                    if("success".equals(entity.status)){
                        mAdapter.setListData(entity.rows);
                    }
                    // Null rows post 0, and five rows post WorksCountEvent(5, 0); the 0 marks this
                    // list, where AskMoreFragment uses 1.
                    post(new WorksCountEvent(entity.rows==null ? 0 : entity.rows.size(),0));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
    	// Balances register(this) from onActivityCreated before the fragment is torn down.
    	unregister(CommentFragment.this);
    	super.onDestroy();
    }
    
    class Adapter extends CommonAdapter<DiscussListResultEntity>{

        public Adapter(Context context) {
            super(context, R.layout.layout_discuss_item);
        }

        @Override
        public void convert(ViewHolder holder, final DiscussListResultEntity t) {
            holder.setImageUrl(R.id.avtar_user_image, BaseController.getPicAppendUrl(t.url), -1);
            holder.setVisible(R.id.avtar_vip,t.isVip());
            holder.setText(R.id.rechargename, t.uname);
            holder.setText(R.id.discussText, t.message);
            holder.setText(R.id.discussTime, DateUtils.formatDisplayTime(t.createdate, null));
            // Tapping a comment opens the host's reply editor addressed to its author.
            holder.setOnClickListener(R.id.discussText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any host that is not a CopyOfScrollPicViewActivity is cast to
                    // WorksDetailActivity, so the fragment expects one of these two hosts. Only
                    // the first host also receives the tapped TextView.
                    if (getActivity() instanceof CopyOfScrollPicViewActivity) {
                        ((CopyOfScrollPicViewActivity) getActivity()).setOpenDiscuss((TextView) v, t.uname);
                    } else {
                        ((WorksDetailActivity)getActivity()).showCommentEdit(t.uname);
                    }
                }
            });
            holder.setOnClickListener(R.id.avtar_user_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the commenter's page with ismy set to 0 and the id returned by
                    // getUser().
                    Intent intent = new Intent(getActivity(),PersonalHomePageActivity.class);
                    intent.putExtra("ismy", 0);
                    intent.putExtra("userid", t.getUser());
                    CommentFragment.this.startActivity(intent);
                }
            });
        }

    }

}
