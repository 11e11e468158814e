/*
 * Shows the signed-in user's profile on an edit screen and lets the user change each field. Name,
 * signature, favourite places and birthday are edited on other screens, while avatar, area and
 * game tags are handled here. On every resume the profile is read from ConfigDao and put into the
 * views; after a successful server update the stored RegisterEntity is patched, saved and shown
 * again. An avatar change runs as a chain of activity results: album pick or camera capture, then
 * a 200x200 crop, then a rotation fix for camera shots, a file write and an upload.
 * mLocAvatarPath, mIsFromCamera and mDegree carry state between those steps.
 */
package com.quariria.show.ui.activity.userpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.common.LabelType;
import com.quariria.show.core.common.RequestCode;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.upload.LabelActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.custom.my.SelectDialog;
import com.quariria.show.ui.custom.wheel.MyAlertDialog;
import com.quariria.show.ui.custom.wheelcity.AddressData;
import com.quariria.show.ui.custom.wheelcity.OnWheelChangedListener;
import com.quariria.show.ui.custom.wheelcity.WheelView;
import com.quariria.show.ui.custom.wheelcity.adapters.AbstractWheelTextAdapter;
import com.quariria.show.ui.custom.wheelcity.adapters.ArrayWheelAdapter;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.FileUtil;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 修改个人信息
 */
public class ChangeInfoActivity extends BaseActivity {
	public static final String EXTRA_PERSONALINFO = "UserPageEntity";
	
	/**
	 * Profile loaded by resetInfoToView; sendChangeAvater takes its uid and patches its avatar
	 * url, so it must be loaded before an upload, which onResume ensures.
	 */
	RegisterEntity userEntity;
	RelativeLayout userimage_layout, name_layout, add_layout, sing_layout, fun_button, uroAdd_button, starName_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemyinfo);
		
		userimage_layout = (RelativeLayout) findViewById(R.id.userimage_layout);
		userimage_layout.setOnClickListener(this);
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		name_layout.setOnClickListener(this);
		add_layout = (RelativeLayout) findViewById(R.id.add_layout);
		add_layout.setOnClickListener(this);
		sing_layout = (RelativeLayout) findViewById(R.id.sing_layout);
		sing_layout.setOnClickListener(this);
		fun_button = (RelativeLayout) findViewById(R.id.fun_button);
		fun_button.setOnClickListener(this);
		uroAdd_button = (RelativeLayout) findViewById(R.id.uroAdd_button);
		uroAdd_button.setOnClickListener(this);
		starName_button = (RelativeLayout) findViewById(R.id.starName_button);
		starName_button.setOnClickListener(this);

		// Restores the avatar-flow state, because this activity can be recreated while the camera
		// or crop screen is in front; without it the crop result would find no target path or
		// rotation.
		if(savedInstanceState != null) {
			mLocAvatarPath = savedInstanceState.getString("avatar_path");
			mIsFromCamera = savedInstanceState.getBoolean("from_camera");
			mDegree = savedInstanceState.getInt("degree");
		}

		initTopBarForLeft("编辑资料", "返回", null);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("avatar_path", mLocAvatarPath);
		outState.putBoolean("from_camera", mIsFromCamera);
		outState.putInt("degree", mDegree);
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume shows edits saved by the child screens (name, signature,
		// places, birthday) once the user comes back.
		resetInfoToView();
		super.onResume();
	}
	
	private void resetInfoToView() {
		userEntity = ConfigDao.getInstance().getUserInfo();
		// Each field comes from retData; if it is null, setUserInfoToView leaves every view as it
		// was.
		setUserInfoToView(userEntity.retData);
	}
	/** 设置View的数据 */
	private void setUserInfoToView(User pUserInfoEntity) {
		if(pUserInfoEntity != null) {
			setUserInfo_userImg(pUserInfoEntity);
			setUserInfo_nikename(pUserInfoEntity);
			setUserInfo_local(pUserInfoEntity);
			setUserInfo_summary(pUserInfoEntity);
			setUserInfo_funs(pUserInfoEntity);
			setUserInfo_ulocal(pUserInfoEntity);
			setUserInfo_star(pUserInfoEntity);
		}
	}
	
	private void setUserInfo_userImg(User pUserInfoEntity) {
		NetworkImageView user_image = (NetworkImageView) findViewById(R.id.avtar_user_image);
        // With no avatar url the image view keeps what it showed before; otherwise BaseController
        // turns the stored url into a full picture address, which is loaded through the shared
        // image loader.
        if(!TextUtils.isEmpty(pUserInfoEntity.url))
        	user_image.setImageUrl(BaseController.getPicAppendUrl(pUserInfoEntity.url), ImageDownloader.getInstance().getImageLoader());
		
		ImageView user_vip = (ImageView) findViewById(R.id.avtar_vip);
		if(pUserInfoEntity.isVip()) {
			user_vip.setVisibility(View.VISIBLE);
		} else {
			user_vip.setVisibility(View.GONE);
		}
	}
	
	private void setUserInfo_nikename(User pUserInfoEntity) {
		TextView user_name = (TextView) findViewById(R.id.rechargename);
		user_name.setText(pUserInfoEntity.uname);
	}
	
	private void setUserInfo_local(User pUserInfoEntity) {
		TextView user_area = (TextView) findViewById(R.id.tv_local);
		user_area.setText(pUserInfoEntity.area);
	}
	
	private void setUserInfo_summary(User pUserInfoEntity) {
		TextView user_summary = (TextView) findViewById(R.id.sign_text);
		user_summary.setText(pUserInfoEntity.usummary);
	}
	
	private void setUserInfo_funs(User pUserInfoEntity) {
		TextView user_game = (TextView) findViewById(R.id.fun_text);
		// The game field holds label keys joined by '-', built that way in onActivityResult; each
		// key is shown as its LabelType label.
		String game = pUserInfoEntity.game;

		if(!StringUtil.isEmpty(game)) {
			// Example: 'a--b' splits into a, '', b; the empty piece is skipped, giving
			// label(a)-label(b)- before the trailing dash is removed.
			String[] tags = game.split("-");

			StringBuffer pgtype=new StringBuffer();

			for(int i = 0; i < tags.length; i++) {
				if(!StringUtil.isEmpty(tags[i])){
					pgtype.append(LabelType.getLabel(tags[i])).append("-");
				}
			}

			// Removes the '-' left after the last label, so 'x-y-' becomes 'x-y'.
			pgtype.deleteCharAt(pgtype.length() - 1);
			user_game.setText(pgtype);
		} else {
			user_game.setText("");
		}
	}
	
	private void setUserInfo_ulocal(User pUserInfoEntity) {
		TextView user_local = (TextView) findViewById(R.id.uroAdd_text);
		user_local.setText(pUserInfoEntity.local);
	}
	
	private void setUserInfo_star(User pUserInfoEntity) {
		TextView user_star = (TextView) findViewById(R.id.starName_text);
		user_star.setText(pUserInfoEntity.constellat);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.userimage_layout : //个人头像
				// SelectClickListener gets the chosen string id; only the album and camera choices
				// lead to an action, and cancel falls to its default branch.
				SelectDialog selectdia = new SelectDialog(mContext, new int[] {R.string.dialoglist_phonealbum, R.string.dialoglist_takePhoto, -1, R.string.dialoglist_cancle}, R.string.dialoglist_changeavter);
				selectdia.registerSelectListener(new SelectClickListener());
				selectdia.show();
				break;
			case R.id.name_layout: //用户名
				startActivity(new Intent(mContext, ChangeUserNameActivity.class));
				break;
			case R.id.add_layout:
				// The area is edited in a wheel dialog on this screen, not on a separate one.
				showChangeArea();
				break;

			case R.id.sing_layout:  //个性签名
				Intent intent2 = new Intent(mContext, ChangeSignActivity.class);
				startActivity(intent2);
				break;
			case R.id.fun_button: //游戏项目
				Intent intent = new Intent(this, LabelActivity.class);
                intent.putExtra("ischarm", false);
				// LabelActivity returns the chosen tag keys under extra_label_choose, which
				// onActivityResult handles under REQ_UPLOAD_TO_LABEL.
				startActivityForResult(intent, RequestCode.REQ_UPLOAD_TO_LABEL);
				break;
			case R.id.uroAdd_button: // 常去场所
				Intent intent3 = new Intent(mContext, OfenPlaceActivity.class);
				startActivity(intent3);
				break;
			case R.id.starName_button: //星座
				Intent intent1 = new Intent(mContext, ChangeBirthdayActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// No branch runs when the child screen was cancelled, so backing out of the camera, album,
		// crop or label screen changes nothing.
		if(RESULT_CANCELED != resultCode) {
			switch(requestCode) {
				case RequestCode.REQ_REGISTER_AVATAR_CAMEAR : //拍照
					if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
						File file = new File(mLocAvatarPath);
						// The camera has already written its photo to mLocAvatarPath, set before
						// launch; its rotation is read now and applied to the cropped bitmap in
						// saveCropAvatar.
						mDegree = BitmapUtil.readPictureDegree(file.getAbsolutePath());
						startImageAction(Uri.fromFile(file), 200, 200, RequestCode.REQ_REGISTER_AVATAR_CROP, true);
						// Set before the crop result can arrive, so saveCropAvatar knows whether
						// the rotation fix applies.
						mIsFromCamera = true;
					}
					break;
				case RequestCode.REQ_REGISTER_AVATAR_ALBUM :  //选择相册
					if(null != data && android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
						Uri uri = data.getData();
						// mLocAvatarPath already holds a fresh avatar file from
						// SelectClickListener, so startImageAction keeps it as the crop target.
						startImageAction(uri, 200, 200, RequestCode.REQ_REGISTER_AVATAR_CROP, true);
						mIsFromCamera = false;
					}
					break;
				case RequestCode.REQ_REGISTER_AVATAR_CROP : //裁剪
					if(data != null){
						saveCropAvatar(data);
					}
					break;
				case RequestCode.REQ_UPLOAD_TO_LABEL://游戏标签
					if(data!=null)
					{
						// Raw tag keys are joined with '-', e.g. [a, b] gives 'a-b'; a missing or
						// empty list gives '', which sendGame sends nowhere.
						ArrayList<String> mTagList =(ArrayList<String>)data.getSerializableExtra("extra_label_choose");
						StringBuffer pgtype=new StringBuffer();

						if(mTagList != null && !mTagList.isEmpty()) {
							for(String tag : mTagList) {
								pgtype.append(tag).append("-");
							}
							pgtype.deleteCharAt(pgtype.length() - 1);
						}
						sendGame(pgtype.toString());
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Rotation in degrees read from the camera photo; used only when mIsFromCamera is true and it
	 * is not zero.
	 */
	private int mDegree;
	private boolean mIsFromCamera;
	/**
	 * Holds the camera photo, then the final cropped avatar; the same file is the one uploaded.
	 */
	private String mLocAvatarPath;

	/**
	 * Uses the bitmap returned inline under "data" (asked for through return-data); with no extras
	 * or no bitmap the flow ends silently, with no file write and no upload.
	 */
	private void saveCropAvatar(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				if(mIsFromCamera && (mDegree != 0)){
					bitmap = BitmapUtil.rotaingImageView(mDegree, bitmap);
				}
				// The avatar file is overwritten with the final bitmap, so the upload sends the
				// cropped and possibly rotated image.
				BitmapUtil.writeBitmap2File(bitmap, mLocAvatarPath);
				sendChangeAvater();
			}
        }
	}
	
	private void sendChangeAvater() {
		// The server reply carries the new avatar url; a null reply means the request failed.
		UserController.getInstance().reqChangeAvterRegister(userEntity.retData.uid, mLocAvatarPath, new SimpleCallback() {
			
			@Override
			public void onCallback(Object data) {
				if(data == null) {
					ToastUtil.showLongToast(ChangeInfoActivity.this, R.string.common_neterror);
				} else {
					RegisterEntity entity = (RegisterEntity) data;
					if("success".equals(entity.status)) {
						if(entity != null && entity.retData != null) {
							// Only the url is copied into the stored profile before saving, so the
							// other fields keep their local values.
							userEntity.retData.url = entity.retData.url;
							ConfigDao.getInstance().setUserInfo(userEntity);
							setUserInfoToView(userEntity.retData);
						}
					} else {
						ToastUtil.showLongToast(ChangeInfoActivity.this, R.string.common_neterror);
					}
				}
			}
		});
	}
	
	/**
	 * Builds a crop request with a 1:1 aspect and the given output size, or a content picker when
	 * isCrop is false; every caller here passes isCrop true and 200x200.
	 */
	private void startImageAction(Uri uri, int outputX, int outputY, int requestCode, boolean isCrop) {
        Intent intent = null;
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // Fallback when no target was prepared: the crop target becomes the source path plus
        // '_crop', e.g. /a/b.jpg gives /a/b.jpg_crop.
        if(StringUtil.isEmpty(mLocAvatarPath)) {
        	mLocAvatarPath = uri.getPath() + "_crop";
        }
        // The target is passed as a plain string path, while return-data also asks for the bitmap
        // inline; saveCropAvatar reads only the inline bitmap.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mLocAvatarPath);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }
	
	private void showChangeArea() {
		View view = getSelectAreaDialogView();
		// The cancel handler does nothing beyond what MyAlertDialog does on a button press.
		MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle("修改地区").setView(view).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
			}
		});
		
		dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Saves whatever cityTxt the wheel listeners last built.
            	sendChangeArea();
            }
        });
		dialog.show();
	}
	
	/**
	 * Province and city text from the area wheels, joined by three spaces; it stays null until a
	 * wheel listener fires, and then saving sends nothing.
	 */
	private String cityTxt;
	/** 网络请求 */
	private void sendChangeArea() {
		// Captured as final so the callback stores exactly the value that was sent, even if the
		// wheels move again.
		final String str = cityTxt;
		if(!StringUtil.isEmpty(str)) {
			UserController.getInstance().updateProp(ConfigDao.getInstance().getUserId(), "area", str, new SimpleCallback() {
				
				@Override
				public void onCallback(Object data) {
					BaseEntity entity = (BaseEntity) data;
					if(entity == null) {
						ToastUtil.showLongToast(ChangeInfoActivity.this, R.string.common_neterror);
					} else if("success".equals(entity.status)) {
						// Re-reads the stored profile instead of using userEntity, sets the area
						// and saves it; resetInfoToView then reloads userEntity and the views from
						// that saved copy.
						RegisterEntity myInfo = ConfigDao.getInstance().getUserInfo();
						myInfo.retData.area = str;
						ConfigDao.getInstance().setUserInfo(myInfo);
						OkToast.showToast("修改成功", Toast.LENGTH_SHORT);
						resetInfoToView();
					} else {
						ToastUtil.showLongToast(ChangeInfoActivity.this, R.string.common_neterror);
					}
				}
			});
		}
	}
	/**
	 * Same update flow as sendChangeArea, for the "game" property; an empty tag string sends no
	 * request.
	 */
	private void sendGame(String gameTag) {
		final String str = gameTag;
		if(!StringUtil.isEmpty(str)) {
			UserController.getInstance().updateProp(ConfigDao.getInstance().getUserId(), "game", str, new SimpleCallback() {

				@Override
				public void onCallback(Object data) {
					BaseEntity entity = (BaseEntity) data;
					if(entity == null) {
						ToastUtil.showLongToast(ChangeInfoActivity.this, R.string.common_neterror);
					} else if("success".equals(entity.status)) {
						//修改成功就写入配置文件
						RegisterEntity myInfo = ConfigDao.getInstance().getUserInfo();
						// Stores the raw joined keys; setUserInfo_funs maps them to labels for
						// display.
						myInfo.retData.game = str;
						ConfigDao.getInstance().setUserInfo(myInfo);
						OkToast.showToast("修改成功", Toast.LENGTH_SHORT);
						resetInfoToView();
					} else {
						ToastUtil.showLongToast(ChangeInfoActivity.this, R.string.common_neterror);
					}
				}
			});
		}
	}


	private View getSelectAreaDialogView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);
        // Three province rows are visible at once.
        country.setVisibleItems(3);
        country.setViewAdapter(new CountryAdapter(this));
        
        // CITIES is indexed by province, in the same order as PROVINCES, as the listeners below
        // read it.
        final String cities[][] = AddressData.CITIES;
        final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
        city.setVisibleItems(0);
        
        //省份滑动
        country.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Loads the new province's cities and resets the city wheel to index 0 before
                // city.getCurrentItem() is read, so the city index is valid for the new row.
                updateCities(city, cities, newValue);
                // Example: province index p and city index c give PROVINCES[p] + "   " +
                // CITIES[p][c].
                cityTxt = AddressData.PROVINCES[country.getCurrentItem()] 
                		+ "   " + AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
            }
        });
        //城市滑动
        city.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()] 
                		+ "   " + AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
			}
		});
        
        // Starts on province 1 and city 1; the city wheel gets its adapter only from updateCities
        // in the province listener.
        country.setCurrentItem(1);
        city.setCurrentItem(1);
        
		return contentView;
	}
	
	private void updateCities(WheelView city, String cities[][], int index) {
        // Builds a new adapter for the chosen province's city array each time the province
        // changes.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }

	/**
	 * 省份WheelView适配器
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		// Province names
		private String countries[] = AddressData.PROVINCES;
		
	    /**
	     * Constructor
	     */
	    protected CountryAdapter(Context context) {
	    	// Each row inflates wheelcity_country_layout and puts the province name into
	    	// wheelcity_country_name.
	    	super(context, R.layout.wheelcity_country_layout, 0);
	        setItemTextResource(R.id.wheelcity_country_name);
	    }

	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {
	        return super.getItem(index, cachedView, parent);
	    }

	    @Override
	    public int getItemsCount() {
	        // One row for each entry in AddressData.PROVINCES.
	        return countries.length;
	    }
	    
	    @Override
	    protected CharSequence getItemText(int index) {
	        return countries[index];
	    }
	}
	
	private class SelectClickListener implements SelectDialog.OnSelectClickListener {

		@Override
		public void onClick(int strid) {
			// Both branches first take a new avatar file named by the current time in
			// milliseconds, so each change gets its own path.
			switch(strid) {
			case R.string.dialoglist_phonealbum:
				File pathLoc = FileUtil.getMyAvatarFile(String.valueOf(System.currentTimeMillis()));
    			// Set before the album opens so the later crop writes into this avatar file and
    			// not next to the picked image.
    			mLocAvatarPath = pathLoc.getAbsolutePath();
				
    			Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, RequestCode.REQ_REGISTER_AVATAR_ALBUM);
				break;
				
			case R.string.dialoglist_takePhoto:
				File pathCamera = FileUtil.getMyAvatarFile(String.valueOf(System.currentTimeMillis()));
				 mLocAvatarPath = pathCamera.getAbsolutePath();
					
	        	 Uri imageUri = Uri.fromFile(pathCamera);
	        	 // The camera writes its photo to this file URI, and the result arrives under
	        	 // REQ_REGISTER_AVATAR_CAMEAR with the photo already at mLocAvatarPath.
	        	 startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri), RequestCode.REQ_REGISTER_AVATAR_CAMEAR);
				break;
				
			default:
				break;
			}
		}
		
	}
}
