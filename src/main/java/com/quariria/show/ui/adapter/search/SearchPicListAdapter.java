/*
 * Binds search-result works into list rows, reusing each row's views through a ViewHolder stored
 * as the row's tag. For each work it shows or hides a charm amount and loads a thumbnail with
 * Glide. The thumbnail is blurred when the work has a charm amount and belongs to another user. It
 * also shows the request count and attaches the shared click listener to the image, with the work
 * as the image's tag.
 */
package com.quariria.show.ui.adapter.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quariria.show.controller.BaseController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.StringUtil;
import com.quariria.ushow.R;

import java.util.List;

/**
 * @Description: 搜索结果 图片列表适配器
 * 
 */
public class SearchPicListAdapter extends ArrayAdapter<WorkEntity> {

	private LayoutInflater inflater;
	/**
	 * Shared listener attached to every row image; it can read the clicked work from the image's
	 * plain tag.
	 */
	View.OnClickListener mOnClickListener;
	private Context mContext;

	public SearchPicListAdapter(Context context, int textViewResourceId, List<WorkEntity> objects,
			View.OnClickListener mlister) {
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mOnClickListener = mlister;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WorkEntity sublistVo = getItem(position);
		boolean isCharm = false;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_result_pic, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (!StringUtil.isEmpty(sublistVo.pgje)) {
			holder.ll_charm.setVisibility(View.VISIBLE);
			// The stored amount is multiplied by ten for display, so a pgje of "5" shows as 50.
			int usermoney = Integer.parseInt(sublistVo.pgje) * 10;
			holder.tv_charm.setText(usermoney + "");
			// Only other users' charm works get blurred; the current user's own work is shown
			// sharp.
			if (sublistVo.uid == ConfigDao.getInstance().getUserId()) {
				isCharm = false;
			} else {
				isCharm = true;
			}
		} else {
			isCharm = false;
			holder.ll_charm.setVisibility(View.GONE);
		}
		// --------------------图片处理--------------------------
		final String imageUrl = BaseController.getSmallPicAppendUrl(sublistVo.pgurl);
		// The URL kept under R.id.image_tag records what this ImageView last requested; when it
		// already matches, the placeholder reset and the reload are skipped.
		final String resTag = (String) holder.pictureicon.getTag(R.id.image_tag);
		if (!imageUrl.equals(resTag)) {
			final boolean imgGauss = isCharm;
			// 先设置默认图片
			holder.pictureicon.setImageResource(R.drawable.piclist_lev);
			// 给imageview设置tag
			holder.pictureicon.setTag(R.id.image_tag, imageUrl);
			final ViewHolder holder1 = holder;
			// Glide decodes the bitmap at 342 by 295 pixels and hands it to this target
			// asynchronously instead of setting it on the view directly.
			Glide.with(this.getContext()).load(imageUrl).asBitmap().override(342, 295)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> f) {
							// Re-reading the tag when the bitmap arrives drops results for a row
							// that was recycled to another URL, so a late load cannot overwrite a
							// newer picture.
							String tag = (String) holder1.pictureicon.getTag(R.id.image_tag);
							// tag未变，说明该view没有被复用
							if (imageUrl.equals(tag)) {
								if (imgGauss) {
									holder1.pictureicon.setImageBitmap(BitmapUtil.setBlurBitmap(bitmap));
								} else {
									holder1.pictureicon.setImageBitmap(bitmap);
								}
							}
						}
					});
		}
		// 设置求更多数量
		holder.zan.setText(sublistVo.reqCount + "求更多");
		// The plain tag is separate from the keyed image_tag, so storing the work here leaves the
		// URL check above intact.
		holder.pictureicon.setTag(sublistVo);
		if (mOnClickListener != null)
			holder.pictureicon.setOnClickListener(mOnClickListener);
		return convertView;
	}

	public static class ViewHolder {
		TextView zan;
		ImageView pictureicon;
		LinearLayout ll_charm;
		TextView tv_charm;

		public ViewHolder(View convertView) {
			zan = (TextView) convertView.findViewById(R.id.tv_work_more);
			pictureicon = (ImageView) convertView.findViewById(R.id.iv_work_pic);
			ll_charm = (LinearLayout) convertView.findViewById(R.id.ll_lookwork_charm);
			tv_charm = (TextView) convertView.findViewById(R.id.tv_lookwork_charm);
		}
	}
}
