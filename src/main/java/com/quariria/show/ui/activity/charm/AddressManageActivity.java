/*
 * Lists the user's shipping addresses and toggles an edit mode from the title bar. It registers
 * for events in onCreate and unregisters in onDestroy. Create, update and delete events posted by
 * AddressEditActivity each reload the list and return to non-edit mode. A row click branches on
 * that entry's isdone flag: it either opens the entry in AddressEditActivity or resends it as an
 * update, which on success posts SetDefaultAddressEvent and closes the screen.
 */
package com.quariria.show.ui.activity.charm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quariria.show.controller.shop.AddressController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.address.AddressEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.adapter.address.AddressListAdapter;
import com.quariria.show.ui.event.AddressCreateEvent;
import com.quariria.show.ui.event.DeleteAddressEvent;
import com.quariria.show.ui.event.SetDefaultAddressEvent;
import com.quariria.show.ui.event.UpdateAddressEvent;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

public class AddressManageActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private ListView mListView;

	/**
	 * True means edit mode: the title's right label reads save instead of edit, and the flag is
	 * passed to the adapter.
	 */
	private boolean mIsDone;

	private AddressListAdapter mAdapter;

	private AddressController mAddressController;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_address_manage);
		mAddressController = new AddressController();
		// Paired with unregister in onDestroy so event delivery stops when the activity is
		// destroyed.
		register(this);
		initUI();
		initListener();
		initData();
	}

	public void onEvent(UpdateAddressEvent event)
	{
		// Each event handler reloads from the server and resets to non-edit mode, so the title bar
		// and adapter state match again.
		reqGetAddress();
		mIsDone = false;
		updateTitleBar();
	}

	public void onEvent(DeleteAddressEvent event)
	{
		reqGetAddress();
		mIsDone = false;
		updateTitleBar();
	}

	public void onEvent(AddressCreateEvent event)
	{
		reqGetAddress();
		mIsDone = false;
		updateTitleBar();
	}

	private void initUI()
	{
		// This runs before mAdapter is created, which is why updateTitleBar checks the adapter for
		// null.
		updateTitleBar();
		mListView = (ListView) findViewById(R.id.lv_address_mgr);
		mAdapter = new AddressListAdapter(mContext);
		mListView.setAdapter(mAdapter);
	}

	private void initListener()
	{
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btn_address_add).setOnClickListener(this);
	}

	private void updateTitleBar()
	{
		if (!mIsDone)
		{
			initTopBarForBoth("管理收货地址", "返回", null, "编辑", null);
		}
		else
		{
			initTopBarForBoth("管理收货地址", "返回", null, "保存", null);
		}
		if (mAdapter != null)
		{
			mAdapter.updateEditStatus(mIsDone);
		}
	}

	private void initData()
	{
		reqGetAddress();
	}

	private void reqGetAddress()
	{
		mAddressController.reqGetAddress(new SimpleCallback()
		{

			@Override
			public void onCallback(Object data)
			{
				// A null result leaves the list unchanged and shows no toast, unlike the other
				// requests.
				if (data != null)
				{
					RetRowsEntity<AddressEntity> entity = (RetRowsEntity<AddressEntity>) data;
					if ("success".equals(entity.status))
					{
						mAdapter.setListData(entity.rows);
					}
					else
					{
						ToastUtil.showLongToast(mContext, entity.getMsg());
					}
				}
			}
		});
	}

	/**
	 * Resends the entry's current field values unchanged, with area empty. On success it posts
	 * SetDefaultAddressEvent and finishes; otherwise it shows a network error or the server
	 * message.
	 */
	private void reqAddressEdit(AddressEntity editAddress)
	{
		String contact = editAddress.contact;
		String tel = editAddress.tel;
		String postcode = editAddress.postcode;
		String province = editAddress.province;
		String city = editAddress.city;
		String area = "";
		String address = editAddress.address;
		String uaid = editAddress.uaid;
		mAddressController.reqUpdateAddress(contact, tel, postcode, province, city, area, address, uaid, new SimpleCallback()
		{

			@Override
			public void onCallback(Object data)
			{
				if (data == null)
				{
					ToastUtil.showLongToast(mContext, R.string.common_neterror);
				}
				else
				{
					RetDataEntity<AddressEntity> entity = (RetDataEntity<AddressEntity>) data;
					if ("success".equals(entity.status))
					{
						post(new SetDefaultAddressEvent());
						finish();
					}
					else
					{
						ToastUtil.showLongToast(mContext, entity.getMsg());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
			case R.id.btn_address_add:
				startAnimActivity(new Intent(mContext, AddressEditActivity.class));
				break;
			case R.id.rl_title_bar_right:
				// Each click flips the mode. For example, false becomes true, the label shows save
				// and the adapter gets true; the next click reverses this.
				mIsDone = (!mIsDone);
				updateTitleBar();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		AddressEntity address = (AddressEntity) mAdapter.getItem(position);
		// The decision uses the entry's own isdone flag, not mIsDone.
		if (address.isdone)
		{
			// 编辑
			startAnimActivity(new Intent(mContext, AddressEditActivity.class).putExtra("extra_address_edit_entity", address));
		}
		else
		{
			reqAddressEdit(address);
		}
	}

	@Override
	protected void onDestroy()
	{
		unregister(this);
		super.onDestroy();
	}
}
