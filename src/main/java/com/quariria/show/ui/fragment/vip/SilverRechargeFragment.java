/*
 * Shows a fixed list of silver packages and, when one is tapped, asks the server to exchange it,
 * with no outside payment step. The click handler sends the user id and the item's itemprice to
 * VipController.exchangemoney. For the current user, it then writes any returned "gold" and
 * "silver" values into the RegisterEntity cached by ConfigDao. As on the gold screen, the list
 * view is found in onActivityCreated before showPictureListDate attaches the adapter.
 */
package com.quariria.show.ui.fragment.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariria.show.controller.vip.VipController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.vip.VIPmoneyEntity;
import com.quariria.show.ui.adapter.vip.ReChargeListAdapter;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.vo.GoldItemListVO;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class SilverRechargeFragment extends BaseFragment{
    private static final String KEY_CONTENT = "GoldRechargeFragment:Content";

    private ListView lisview;
    
    ReChargeListAdapter piclistAdapter;
    ArrayList<GoldItemListVO> pictureListVoData = new ArrayList<GoldItemListVO>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_recharge, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Has to run before showPictureListDate, which sets the adapter on this view.
        lisview = (ListView) findViewById(R.id.discuss_signlist);
        showPictureListDate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static SilverRechargeFragment newInstance() {
        SilverRechargeFragment fragment = new SilverRechargeFragment();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Four fixed rows built in the same shape as the gold list; for example, the first row holds
     * 50 and 500, and its price label replaces a currency amount.
     */
    private void showPictureListDate() {
    	pictureListVoData=new ArrayList<GoldItemListVO>();
    	pictureListVoData.add(new GoldItemListVO("500银币",50,500,R.drawable.silveritem1,"50金币"));
    	pictureListVoData.add(new GoldItemListVO("1000银币",100,1000,R.drawable.silveritem2,"100金币"));
    	pictureListVoData.add(new GoldItemListVO("5000银币",500,5000,R.drawable.silveritem3,"500金币"));
    	pictureListVoData.add(new GoldItemListVO("20000银币",2000,20000,R.drawable.silveritem4,"2000金币"));
    	piclistAdapter = new ReChargeListAdapter(getActivity(), 1,pictureListVoData,new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GoldItemListVO item = (GoldItemListVO) v.getTag();
				// A click on a view with no tagged item does nothing.
				if(item!=null){
					// The amount sent is itemprice together with the stored user id; the reply is
					// handled in the callback below.
					VipController.getInstance().exchangemoney(ConfigDao.getInstance().getUserId(), item.itemprice, new SimpleCallback() {
						
						@Override
						public void onCallback(Object data) {
							CommResEntity<VIPmoneyEntity> entity=(CommResEntity<VIPmoneyEntity>) data;
							// A null reply is shown as a network error.
							if(entity == null){
								ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
							}else{
								if("success".equals(entity.status)){
									ArrayList<VIPmoneyEntity> rows = entity.rows;
									// A "success" reply with null rows updates nothing and shows
									// no toast.
									if(rows!=null){
										RegisterEntity registEntity = ConfigDao.getInstance().getUserInfo();
										// Each row holds one key and value for a uid; only rows
										// for the logged-in user touch the cache, only the keys
										// "gold" and "silver" are copied, and each copy is saved
										// through setUserInfo right away.
										for(VIPmoneyEntity en :rows){
											if(en.uid==ConfigDao.getInstance().getUserId() && registEntity!=null && registEntity!=null&&registEntity.retData!=null){
												if("gold".equals(en.pkey)){
													registEntity.retData.gold=en.pvalue;
													ConfigDao.getInstance().setUserInfo(registEntity);
												} else if("silver".equals(en.pkey)){
													registEntity.retData.silver=en.pvalue;
													ConfigDao.getInstance().setUserInfo(registEntity);
												}
											}
										}
										// Shown whenever rows is non-null, even when no row
										// matched the user.
										ToastUtil.showLongToast(getActivity(), "兑换成功");
									}					
								}else{
								    // Any other status shows the message field from the server's
								    // reply.
								    ToastUtil.showLongToast(getActivity(), entity.message);
								}
							}
						}
					});
				}
			
			}
		});		
		lisview.setAdapter(piclistAdapter);
		piclistAdapter.notifyDataSetChanged();			
	}



}
