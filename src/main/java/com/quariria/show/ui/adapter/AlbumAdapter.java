/*
 * Shows locally scanned photos in a grid and lets the user pick up to nine, numbering each pick.
 * Thumbnails come from a LocalThbumLoader whose finished callback sets the bitmap on the ImageView
 * that was passed to loadImage. Selection state lives on each AlbumPhotoEntity (isSelected,
 * selectedIndex), while mSelectedIndexList tracks which numbers from 1 to 9 are in use, so a new
 * pick gets the lowest free one. The count stored in ConfigDao also counts toward the limit of
 * nine. getSelectList and getSelectPathList read the picks back in number order.
 */
package com.quariria.show.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.entity.AlbumPhotoEntity;
import com.quariria.show.ui.helper.AsyncImageLoader;
import com.quariria.show.ui.helper.LocalThbumLoader;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 本地图片列表适配器
 *
 */
public class AlbumAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	/*包装了加载图片文件的方法*/
	private LocalThbumLoader mLocalImageLoader;
	private ArrayList<AlbumPhotoEntity> mListData;//扫描后的数据
	private Context mContext;
	/**已选中的序号**/
	private ArrayList<Integer> mSelectedIndexList;
	/**
	 * The numbers 1 through 9, the pool from which a free selection number is taken.
	 */
	private ArrayList<Integer> mAllIndexList;//1-9个顺序特征
	
	public AlbumAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		
		mLocalImageLoader = new LocalThbumLoader(context,30);
		
		/*实现接口，异步加载本地数据*/
		mLocalImageLoader.registerListener(new AsyncImageLoader.IMsgImageListener() {
			
			@Override
			public void onFinishedLoad(View view, Bitmap bmp) {
				((ImageView)view).setImageBitmap(bmp);
			}
		});
		
		mSelectedIndexList = new ArrayList<Integer>(9);
		mAllIndexList = new ArrayList<Integer>(9);
		for(int i=0;i<9;i++){
			mAllIndexList.add(i+1);
		}
	}
	
	/**
	 * Returns the smallest number not held by a selected photo: with picks 1 and 3, the copy of
	 * 1..9 loses those two and becomes 2,4,...,9, so 2 is returned. With nothing selected it
	 * returns 1 without building the copy.
	 */
	private int getMinIndex(){
		if(!mSelectedIndexList.isEmpty()){
			ArrayList<Integer> tempList = new ArrayList<Integer>(mAllIndexList);
			for(Integer index : mSelectedIndexList){
				if(tempList.contains(index)){
					// index is an Integer, so remove deletes that value rather than the element at
					// that position.
					tempList.remove(index);
				}
			}
			
			return tempList.get(0);
		}
		return 1;
	}
	
	/**
	 * 获取选中图片数据列表
	 */
	public ArrayList<String> getSelectPathList(){
		ArrayList<AlbumPhotoEntity> photos = getSelectList();
		ArrayList<String> pathList = new ArrayList<String>();
		for(AlbumPhotoEntity e : photos){
			pathList.add(e.path);
		}
		return pathList;
	}
	
	/**获取选中的列表*/
	public ArrayList<AlbumPhotoEntity> getSelectList(){
		ArrayList<AlbumPhotoEntity> select = new ArrayList<AlbumPhotoEntity>();
		for(AlbumPhotoEntity e : mListData){
			if(e.isSelected){
				select.add(e);
			}
		}
		
		// Sorting by selectedIndex gives the order of the assigned numbers, not the grid order, so
		// a photo numbered 1 near the bottom of the grid comes first.
		Collections.sort(select, new Comparator<AlbumPhotoEntity>() {

			@Override
			public int compare(AlbumPhotoEntity lhs, AlbumPhotoEntity rhs) {
				return lhs.selectedIndex.compareTo(rhs.selectedIndex);
			}
		});
		return select;
	}
	
	public void setListData(ArrayList<AlbumPhotoEntity> data){
		if(data != null){
			this.mListData = data;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds the current picks to the count stored in ConfigDao; with 3 stored and 6 picked the
	 * total is 9, and any further pick is refused.
	 */
	private boolean isSelectAll(){
		int cnt = ConfigDao.getInstance().getSelectCnt();
		return (mSelectedIndexList.size() + cnt) >= 9;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mListData != null?mListData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mListData != null && !mListData.isEmpty()?mListData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_album_photos, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final AlbumPhotoEntity entity = (AlbumPhotoEntity) getItem(position);
		
		// The ImageView is handed to the loader so the callback registered in the constructor can
		// set the bitmap on it later; whatever loadImage returns is shown right away.
		Bitmap bmp = mLocalImageLoader.loadImage(holder.photo, entity.id);
		holder.photo.setImageBitmap(bmp);
		
		holder.select.setText(entity.selectedIndex==null?"":String.valueOf(entity.selectedIndex));
		holder.select.setSelected(entity.selectedIndex != null);
		
		final ViewHolder holder1 = holder;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deselecting is never blocked; only a new pick is refused once the limit is
				// reached.
				if(isSelectAll() && !entity.isSelected){
					ToastUtil.showLongToast(mContext,"最多选择9张图片");
					return;
				}
				entity.isSelected = !entity.isSelected;
				if(entity.isSelected){
					entity.selectedIndex = getMinIndex();
					mSelectedIndexList.add(entity.selectedIndex);
				}else{
					// Frees the number by value before the entity drops it, so the next pick can
					// reuse it through getMinIndex.
					mSelectedIndexList.remove(entity.selectedIndex);
					entity.selectedIndex = null;
				}
				// Only the tapped row's views are updated here; the numbers shown on other rows
				// stay as they were.
				holder1.select.setText(entity.selectedIndex==null?"":String.valueOf(entity.selectedIndex));
				holder1.select.setSelected(entity.selectedIndex==null?false:true);
			}
		});
		return convertView;
	}
	
	static final class ViewHolder{
		ImageView photo;
		TextView select;
		
		public ViewHolder(View v) {
			photo = (ImageView) v.findViewById(R.id.iv_loc_photo);
			select = (TextView) v.findViewById(R.id.tv_loc_select_num);
		}
		
	}
	
	/*清除缓存*/
	public void release() {
		if(mLocalImageLoader != null){
			mLocalImageLoader.release();
		}
		
	}
}
