/*
 * Creates a new shipping address, or edits or deletes an existing one, depending on whether an
 * AddressEntity arrived in the intent extra. onCreate reads that extra before initUI and initData,
 * because both check it to show the delete area and to pre-fill fields. Province and city come
 * from two single-choice dialogs; choosing a province rebuilds the city dialog through setCity.
 * Saving validates the fields and calls AddressController; a "success" status posts an event that
 * AddressManageActivity listens for, then this screen finishes.
 */
package com.quariria.show.ui.activity.charm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quariria.show.controller.shop.AddressController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.ProvinceEntity;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.address.AddressEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.callback.OnListDialogItemClickListener;
import com.quariria.show.ui.custom.my.SingleChooseListDialog;
import com.quariria.show.ui.entity.UISingleChoiceEntity;
import com.quariria.show.ui.event.AddressCreateEvent;
import com.quariria.show.ui.event.DeleteAddressEvent;
import com.quariria.show.ui.event.UpdateAddressEvent;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class AddressEditActivity extends BaseActivity
{

	private EditText mEtName;

	private EditText mEtPhone;

	private AddressController mAddressController;

	private EditText mEtPostCode;

	private TextView mTvProvince;

	private TextView mTvCity;

	private EditText mEtDetail;

	private AddressEntity mAddress;

	private SingleChooseListDialog mListDialogProvince;

	private SingleChooseListDialog mListDialogCity;

	private ArrayList<ProvinceEntity> mProcinceList;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_edit_address);
		mAddressController = new AddressController();
		// A null mAddress means create mode; non-null means edit mode, which enables delete and
		// sends the entity's uaid with updates.
		mAddress = (AddressEntity) getIntent().getSerializableExtra("extra_address_edit_entity");
		initUI();
		initListener();
		initData();
	}

	private void initUI()
	{
		// The right-hand label is the save button, handled as rl_title_bar_right in onClick.
		initTopBarForBoth("添加收货地址", "返回", null, "保存", null);
		mEtName = (EditText) findViewById(R.id.et_address_uname);
		mEtPhone = (EditText) findViewById(R.id.et_address_utel);

		mEtPostCode = (EditText) findViewById(R.id.et_address_code);
		mEtDetail = (EditText) findViewById(R.id.et_address_detail);

		mTvCity = (TextView) findViewById(R.id.et_address_city);
		mTvProvince = (TextView) findViewById(R.id.et_address_province);
		mListDialogProvince = new SingleChooseListDialog(mContext, "请选择省");
		mListDialogCity = new SingleChooseListDialog(mContext, "请选择市");
		// The bottom delete area is shown only in edit mode.
		findViewById(R.id.ll_edit_address_bottom).setVisibility(mAddress == null ? View.GONE : View.VISIBLE);
	}

	private void initListener()
	{
		findViewById(R.id.btn_address_del).setOnClickListener(this);
		mTvProvince.setOnClickListener(this);
		mTvCity.setOnClickListener(this);
		mListDialogProvince.registerListItemClickListener(new OnListDialogItemClickListener()
		{

			@Override
			public void onItemClick(int position)
			{
				// setCity reads the province from the dialog's current selection, not from
				// position.
				setCity();
				mListDialogProvince.dismiss();
			}
		});

		mListDialogCity.registerListItemClickListener(new OnListDialogItemClickListener()
		{

			@Override
			public void onItemClick(int position)
			{
				// City items carry the city string itself as their object, so the selected item
				// casts to String.
				String currCity = (String) mListDialogCity.getSelectedItem();
				mTvCity.setText(currCity);
				mListDialogCity.dismiss();
			}
		});
	}

	private void initData()
	{
		// 初始化省，市数据
		mProcinceList = mAddressController.getProvinceList();
		// Each province is wrapped with its name as the label and the ProvinceEntity as the
		// object, so setCity can read its city list later.
		ArrayList<UISingleChoiceEntity> pList = new ArrayList<UISingleChoiceEntity>();
		for (ProvinceEntity p : mProcinceList)
		{
			pList.add(new UISingleChoiceEntity(p.getName(), p));
		}
		// 加入省
		mListDialogProvince.setListData(pList);
		if (mAddress != null)
		{
			mEtName.setText(mAddress.contact);
			mEtPhone.setText(mAddress.tel);
			mEtPostCode.setText(mAddress.postcode);
			mEtDetail.setText(mAddress.address);
			// The saved address stores only the province name, so it is matched by name; the loop
			// stops at the first match.
			for (UISingleChoiceEntity c : pList)
			{
				ProvinceEntity currPcoince = (ProvinceEntity) c.object;
				if (currPcoince.getName().equals(mAddress.province))
				{
					mListDialogProvince.setSelection(c.object);
					break;
				}
			}
			// This must run after the province selection is set so the city dialog lists that
			// province's cities. setCity also sets the city text to the first city, which the next
			// two lines replace with the saved city.
			setCity();
			mListDialogCity.setSelection(mAddress.city);
			mTvCity.setText(mAddress.city);
		}
	}

	private void setCity()
	{
		// Rebuilds the city dialog from the selected province, then writes the province name and
		// defaults the city text to its first city. For example, a province with cities [A, B]
		// shows A until another city is picked. Because get(0) is read, the province must have at
		// least one city.
		ArrayList<UISingleChoiceEntity> cList = new ArrayList<UISingleChoiceEntity>();
		ProvinceEntity currProce = (ProvinceEntity) mListDialogProvince.getSelectedItem();
		ArrayList<String> city = currProce.getCity();
		for (String c : city)
		{
			UISingleChoiceEntity cEntity = new UISingleChoiceEntity(c, c);
			cList.add(cEntity);
		}
		mListDialogCity.setListData(cList);
		mTvProvince.setText(currProce.getName());
		String currCity = currProce.getCity().get(0);
		mTvCity.setText(currCity);
	}

	private void reqAddressCreate()
	{
		String contact = mEtName.getText().toString();
		String tel = mEtPhone.getText().toString();
		String postcode = mEtPostCode.getText().toString();
		String province = mTvProvince.getText().toString();
		String city = mTvCity.getText().toString();
		// No area field exists on this screen, so area is always sent empty.
		String area = "";
		String address = mEtDetail.getText().toString();
		// Checks run in order and only the first empty field gets a toast; no request is sent
		// then. Postcode and city are not checked.
		if (TextUtils.isEmpty(contact))
		{
			ToastUtil.showLongToast(mContext, "请输入收货人");
		}
		else if (TextUtils.isEmpty(tel))
		{
			ToastUtil.showLongToast(mContext, "请输入手机号");
		}
		else if (TextUtils.isEmpty(province))
		{
			ToastUtil.showLongToast(mContext, "请选择所在省市");
		}
		else if (TextUtils.isEmpty(address))
		{
			ToastUtil.showLongToast(mContext, "请输入详细地址");
		}
		else
		{

			mAddressController.reqCreateAddress(contact, tel, postcode, province, city, area, address, new SimpleCallback()
			{

				@Override
				public void onCallback(Object data)
				{
					// A null result is reported as a network error. Otherwise "success" posts
					// AddressCreateEvent and closes the screen, and any other status shows the
					// server's message.
					if (data == null)
					{
						ToastUtil.showLongToast(mContext, R.string.common_neterror);
					}
					else
					{
						BaseEntity entity = (BaseEntity) data;
						if ("success".equals(entity.status))
						{
							post(new AddressCreateEvent());
							ToastUtil.showLongToast(mContext, "地址增加成功");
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
	}

	private void reqAddressEdit()
	{
		String contact = mEtName.getText().toString();
		String tel = mEtPhone.getText().toString();
		String postcode = mEtPostCode.getText().toString();
		String province = mTvProvince.getText().toString();
		String city = mTvCity.getText().toString();
		String area = "";
		String address = mEtDetail.getText().toString();
		// This path is only reached from onClick when mAddress is non-null, so uaid can be read
		// here.
		String uaid = mAddress.uaid;
		if (TextUtils.isEmpty(contact))
		{
			ToastUtil.showLongToast(mContext, "请输入收货人");
		}
		else if (TextUtils.isEmpty(tel))
		{
			ToastUtil.showLongToast(mContext, "请输入手机号");
		}
		else if (TextUtils.isEmpty(province))
		{
			ToastUtil.showLongToast(mContext, "请选择所在省市");
		}
		else if (TextUtils.isEmpty(address))
		{
			ToastUtil.showLongToast(mContext, "请输入详细地址");
		}
		else
		{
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
						// Only the status and message of the returned entity are read.
						RetDataEntity<AddressEntity> entity = (RetDataEntity<AddressEntity>) data;
						if ("success".equals(entity.status))
						{
							ToastUtil.showLongToast(mContext, "地址编辑成功");
							// UpdateAddressEvent makes the manage screen reload its list and leave
							// edit mode.
							post(new UpdateAddressEvent());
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
	}

	private void reqDelAddress()
	{
		// onClick calls this only when mAddress is non-null, which guards this read.
		String uaid = mAddress.uaid;
		mAddressController.reqDelAddress(uaid, new SimpleCallback()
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
					BaseEntity entity = (BaseEntity) data;
					if ("success".equals(entity.status))
					{
						ToastUtil.showLongToast(mContext, "地址删除成功");
						post(new DeleteAddressEvent());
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
			case R.id.et_address_province:
				mListDialogProvince.show();
				break;
			case R.id.et_address_city:
				mListDialogCity.show();
				break;
			case R.id.btn_address_del:
				if (mAddress != null)
				{
					reqDelAddress();
				}
				break;
			// Save either creates or updates, depending on whether an address was passed in.
			case R.id.rl_title_bar_right:
				if (mAddress == null)
				{
					reqAddressCreate();
				}
				else
				{
					reqAddressEdit();
				}
				break;
			default:
				break;
		}
	}
}
