/*
 * Shows a fixed list of gold packages and, when one is tapped, runs a chain of requests.
 * reqAliKeyCfg fetches the payment config from the server, startAliPay builds and signs an order
 * from it and runs PayTask off the main thread, reqNotifyGoldPayResult tells the server about a
 * paid order, and reflashUserData reloads the user's own page data into ConfigDao. Each step
 * starts only from the success branch of the step before it, so null data or a status other than
 * "success" ends the chain with a toast. The list view is looked up in onActivityCreated before
 * showPictureListDate attaches the adapter to it.
 */
package com.quariria.show.ui.fragment.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.quariria.show.controller.pay.PayController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.core.pay.AlipayOrder;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.pay.AliPayCfg;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.ui.adapter.vip.ReChargeListAdapter;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.vo.GoldItemListVO;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GoldRechargeFragment extends BaseFragment{
    private static final String KEY_CONTENT = "GoldRechargeFragment:Content";

    private ListView lisview;
    
    /**
     * One controller per fragment instance serves both the config request and the payment-result
     * notification.
     */
    private PayController mPayController = new PayController();
    
    ReChargeListAdapter piclistAdapter;
    /**
     * showPictureListDate replaces this with a new list each time it runs, and the adapter it
     * builds gets that new list.
     */
    ArrayList<GoldItemListVO> pictureListVoData = new ArrayList<GoldItemListVO>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The inflated layout must contain discuss_signlist, which onActivityCreated looks up.
    	return inflater.inflate(R.layout.fragment_recharge, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lisview = (ListView) findViewById(R.id.discuss_signlist);
        // Runs only after lisview has been found, because showPictureListDate calls setAdapter on
        // it.
        showPictureListDate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static GoldRechargeFragment newInstance() {
        GoldRechargeFragment fragment = new GoldRechargeFragment();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * The product is captured so the callback can pass it on once the config arrives; null data is
     * shown as a network error, and only status "success" goes on to startAliPay.
     */
    private void reqAliKeyCfg(final GoldItemListVO product){
    	mPayController.reqAliKeyCfg(new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if(data==null){
					ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
				}else{
					RetDataEntity<AliPayCfg> entity = (RetDataEntity<AliPayCfg>)data;
					if("success".equals(entity.status)){
						startAliPay(entity.retData,product);
					}else{
						ToastUtil.showLongToast(getActivity(), entity.getMsg());
					}
				}
			}
    		
		});
    }
    
    /**
     * The order text uses the product's itemname as both name and detail and its itemprice as the
     * price, with partner and seller taken from the server config; it is signed with the config's
     * private key inside the background task, and the reply is parsed with the config's public
     * key.
     */
    private void startAliPay(AliPayCfg config,final GoldItemListVO product){
    	
    	// 商户PID
		final String PARTNER = config.PARTNER;
		// 商户收款账号
		final String SELLER = config.SELLER;
                                
        final String productname = product.itemname;
        final String productDetail = product.itemname;
        final String price = String.valueOf(product.itemprice);
        
		final String aliorder = AlipayOrder.getTestOrderInfo(productname, productDetail, price,PARTNER,SELLER);
		
		 /**
         * 公钥
         */
        final String publicKey = config.RSA_PUBLIC;
        
        /**
         * 私钥
         */
        final String privateKey = config.RSA_PRIVATE;
        
        // PayTask.pay is called in doInBackground so that it does not run on the main thread, and
        // onPostExecute then handles the reply on the main thread.
        SimpleTask<String> alitask = new SimpleTask<String>(){
			
			@Override
			protected String doInBackground() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口
				String result = alipay.pay(AlipayOrder.signOrder(aliorder, privateKey));
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				com.quariria.show.core.pay.Result alisres = new com.quariria.show.core.pay.Result(result);
				alisres.parseResult(publicKey);
				// Only result code "9000" leads to the stats event and the server notification;
				// any other code shows the parsed result status as a toast.
				if(alisres.rs.equals("9000")){
					String sorderId = alisres.getOrderId();
					String sprice = alisres.getTotalFee();
					
					if (sorderId.startsWith("\"") && sorderId.endsWith("\"")) {
						sorderId.substring(1,
								sorderId.length() - 1);
					}

					if (sprice.startsWith("\"") && sprice.endsWith("\"")) {
						sprice.substring(1,
								sprice.length() - 1);
					}					
					
					// The stats event carries the product name under the key "quantity" and uses
					// itemprice as its numeric value.
					HashMap<String,String> map=new HashMap<String, String>();
					map.put("quantity", productDetail);
					
					StatWrapper.onEventValue(getActivity(), "gold", map, product.itemprice);
					
					// The server is sent product.exchangenum as a string, not the price that was
					// paid.
					reqNotifyGoldPayResult(String.valueOf(product.exchangenum));
				}else{
					ToastUtil.showLongToast(getActivity(), alisres.getResultStatus());
				}
			}
        	
        };
        
        alitask.execute();
    }

    /**
     * Runs only after a "9000" payment result; a "success" reply shows a toast and refreshes the
     * cached user data, and any other reply shows the server's message.
     */
    private void reqNotifyGoldPayResult(String pvalue){
    	mPayController.reqNotifyGoldPayResult(pvalue, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if(data==null){
					ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
				}else{
					BaseEntity entity = (BaseEntity)data;
					if("success".equals(entity.status)){
						ToastUtil.showLongToast(getActivity(), "恭喜充值成功");
						reflashUserData();
					}else{
						ToastUtil.showLongToast(getActivity(), entity.getMsg());
					}
				}
			}
    		
		});
    }
    
    /**
     * Requests the current user's own page, passing the stored uid as both arguments, then copies
     * its retData into the RegisterEntity kept by ConfigDao so later reads see the refreshed
     * account data.
     */
    private void reflashUserData() {

		long myUid = ConfigDao.getInstance().getUserId();
		UserController.getInstance().getpersonPage(myUid, myUid, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				UserPageEntity entity = (UserPageEntity) data;
				if (data == null) {
					ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
				} else {
					if ("success".equals(entity.status)) {
						if (entity != null) {
							RegisterEntity myInfo = ConfigDao.getInstance().getUserInfo();
							myInfo.retData = entity.retData;
							ConfigDao.getInstance().setUserInfo(myInfo);
							
						}
					} else {
						ToastUtil.showLongToast(getActivity(), entity.getMsg());
					}
				}
			}
		});
	}

    
    /**
     * Builds six fixed rows, each from a label, two numbers, an icon and a price label; for
     * example, the first row holds 6 and 600.
     */
    private void showPictureListDate() {
    	pictureListVoData=new ArrayList<GoldItemListVO>();
    	pictureListVoData.add(new GoldItemListVO("600金币",6,600,R.drawable.golditem1,"￥6.00"));
    	pictureListVoData.add(new GoldItemListVO("3300金币",30,3300,R.drawable.golditem2,"￥30.00"));
    	pictureListVoData.add(new GoldItemListVO("10800金币",98,10800,R.drawable.golditem3,"￥98.00"));
    	pictureListVoData.add(new GoldItemListVO("22800金币",198,22800,R.drawable.golditem4,"￥198.00"));
    	pictureListVoData.add(new GoldItemListVO("58600金币",488,58600,R.drawable.golditem5,"￥488.00"));
    	pictureListVoData.add(new GoldItemListVO("81000金币",648,81000,R.drawable.golditem6,"￥648.00"));
    	// The click handler reads the row's GoldItemListVO from the clicked view's tag and starts
    	// the payment chain with it.
    	piclistAdapter = new ReChargeListAdapter(getActivity(), 1,pictureListVoData,new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GoldItemListVO item = (GoldItemListVO) v.getTag();
				reqAliKeyCfg(item);
			}
		});		
		lisview.setAdapter(piclistAdapter);
		piclistAdapter.notifyDataSetChanged();			
	}

}
