/*
 * Backs a grid of photos to be submitted, holding at most nine real photos plus a trailing
 * placeholder cell that shows the add-photo image. setListData appends that placeholder when fewer
 * than nine photos are present, and getUploadData returns the list without it. Each photo's delete
 * button removes it, restores the placeholder and writes the remaining count to ConfigDao, which
 * AlbumAdapter adds to its own picks when enforcing the limit.
 */
package com.quariria.show.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.entity.GridPhotoEntity;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**
 * 提交图片列表适配器
 *
 */
public class UploadPhotoAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<GridPhotoEntity> mListData;//数据
	private Context mContext;
	
	public UploadPhotoAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	public void setListData(ArrayList<GridPhotoEntity> data){
		if(data != null){
			// The placeholder is appended to the caller's list itself; with exactly nine photos
			// none is added, so no add cell shows.
			if(data.size() < 9){
				data.add(new GridPhotoEntity(null, null, true));
			}
			this.mListData = data;
			notifyDataSetChanged();
		}
	}
	
	/**获取上传数据**/
	public ArrayList<GridPhotoEntity> getUploadData(){
		ArrayList<GridPhotoEntity> result = new ArrayList<GridPhotoEntity>();
		if(mListData != null){
			for(GridPhotoEntity g :mListData){
				// added marks the placeholder, so it is left out of the result.
				if(!g.added)
					result.add(g);
			}
		}
		return result;
	}
	
	/**释放未用的图片**/
	public void releaseBitmap(){
		// Only real photos lose their bitmap; mListData must have been set before this is called.
		for(GridPhotoEntity g : mListData){
			if(!g.added)
				g.bitmap = null;
		}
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
			convertView = mInflater.inflate(R.layout.item_task_photo, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final GridPhotoEntity entity = (GridPhotoEntity) getItem(position);
		// The placeholder shows the add image and hides its delete button, while real photos show
		// their bitmap.
		if(entity.added){
			holder.iv_photo.setImageResource(R.drawable.sel_upload_add_photo);
		}else{
			holder.iv_photo.setImageBitmap(entity.bitmap);
		}
		holder.iv_delete.setVisibility(entity.added?View.GONE:View.VISIBLE);
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With 9 photos there was no placeholder, so removing one adds the add cell back;
				// the stored count follows, so the album lets the photo be picked again.
				mListData.remove(entity);
				entity.bitmap = null;
				// With nine photos and no placeholder, deleting one leaves eight real photos last,
				// so a placeholder is added; if the placeholder is already last, nothing is added.
				if(!mListData.get(mListData.size() - 1).added)
					mListData.add(new GridPhotoEntity(null, null, true));
				ConfigDao.getInstance().setSelectCnt(getUploadData().size());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	static final class ViewHolder{
		ImageView iv_photo;
		ImageView iv_delete;
		
		public ViewHolder(View v) {
			iv_photo = (ImageView) v.findViewById(R.id.iv_photo);
			iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
		}
		
	}
}
