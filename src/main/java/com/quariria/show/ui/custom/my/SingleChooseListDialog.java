/*
 * Shows a dialog with a title and a single-choice list in which each row pairs a text label with a
 * radio button. The outer class owns the data list and the selected index, and the inner adapter
 * reads both when it draws rows, so each change to either is followed by notifyDataSetChanged. A
 * tap on a row or on its radio button records the position, redraws the checks and reports the
 * position to the registered listener. Callers can read the selected entry's object, or preset the
 * selection by position or by object.
 */
package com.quariria.show.ui.custom.my;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quariria.show.ui.callback.OnListDialogItemClickListener;
import com.quariria.show.ui.entity.UISingleChoiceEntity;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class SingleChooseListDialog {
	/** 单选列表数据结构 */
	private ArrayList<UISingleChoiceEntity> mListData;
	private Context mContext;

	private Dialog mDialog;
	private OnListDialogItemClickListener mClickListener;
	private ListView mListView;
	private SpinnerCommSingleChoiceAdapter mAdapter;
	/**
	 * The value -1 means nothing is selected, so no row is drawn checked until a selection is
	 * made.
	 */
	private int selectedIndex = -1;
	
	public SingleChooseListDialog(Context context, String listTitle) {
		mContext = context;
		mDialog = new Dialog(context, R.style.dialog_common);
		View v = LayoutInflater.from(context).inflate(R.layout.layout_unit_list_dialog, null);
		TextView t = (TextView) v.findViewById(R.id.tv_title);
		t.setText(listTitle);
		mListView = (ListView) v.findViewById(R.id.lv_single_list);
		// Row taps here and radio taps in getView do the same three steps, so both ways of
		// choosing keep the same state.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				mAdapter.notifyDataSetChanged();
				if (mClickListener != null) {
					mClickListener.onItemClick(position);
				}
			}
			
		});
		
		// The adapter's constructor replaces mListData with an empty list, so the list is non-null
		// from here until setListData replaces it.
		mAdapter = new SpinnerCommSingleChoiceAdapter();
		mListView.setAdapter(mAdapter);
		
		mDialog.setContentView(v);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void setCanceledOnTouchOutside(boolean cancel){
		mDialog.setCanceledOnTouchOutside(cancel);
	}
	
	public void registerListItemClickListener(OnListDialogItemClickListener l) {
		mClickListener = l;
	}

	/**
	 * Replacing the data always resets the selection to the first row.
	 */
	public void setListData(ArrayList<UISingleChoiceEntity> l) {
		mListData = l;
		setSelection(0);
	}

	public void setSelection(int position) {
		selectedIndex = position;
		// The list and adapter are checked for null before use, so the selected index is stored
		// either way.
		if (mListView !=null){
			mListView.setSelection(position);
		}
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setSelection(Object o){
		int index = getSelectIndexByObject(o);
		setSelection(index);
	}

	/**
	 * Each entry's object is matched with equals. When nothing matches or there is no data, the
	 * result is 0, so an unknown object selects the first row.
	 */
	private int getSelectIndexByObject(Object o) {
		if (mListData != null){
			for (int i = 0;i<mListData.size();i++){
				if (mListData.get(i).object.equals(o)){
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Returns null when the list is empty. Otherwise the position goes straight to the data list,
	 * so it must be in range.
	 */
	public Object getItem(int position){
		Object object = null;
		if (mAdapter != null && mAdapter.getCount()>0){
			UISingleChoiceEntity s = (UISingleChoiceEntity) mAdapter.getItem(position);
			object = s.object;
		}
		return object;
	}
	
	/**
	 * Reads through the adapter with the stored index, which setListData sets to 0.
	 */
	public Object getSelectedItem(){
		return getItem(selectedIndex);
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * This is an inner class, so it shares mListData, selectedIndex and mClickListener with the
	 * dialog rather than holding copies of them.
	 */
	public class SpinnerCommSingleChoiceAdapter extends BaseAdapter {

		public SpinnerCommSingleChoiceAdapter() {
			mListData = new ArrayList<UISingleChoiceEntity>();
		}

		public ArrayList<UISingleChoiceEntity> getListData() {
			return mListData;
		}

		@Override
		public int getCount() {
			return mListData != null ? mListData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (mListData != null && !mListData.isEmpty()) {
				return mListData.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 每一行的参照对象
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_unit_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UISingleChoiceEntity entity = (UISingleChoiceEntity) getItem(position);
			holder.content.setText(entity.showTxt);
			// A new listener is set on every bind because a recycled row can show a different
			// position, and the final position captured here is the one reported.
			holder.select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedIndex = position;
					notifyDataSetChanged();
					if (mClickListener != null) {
						mClickListener.onItemClick(position);
					}
				}
				
			});

			// The check state is set on every bind so that a recycled row never keeps another
			// row's check.
			if (position == selectedIndex) {
				holder.select.setChecked(true);
			}else {
				holder.select.setChecked(false);
			}

			return convertView;
		}

	}

	/**
	 * Holds the label and the radio button of one row, stored in the row's tag.
	 */
	static final class ViewHolder {
		TextView content;
		RadioButton select;

		public ViewHolder(View view) {
			content = (TextView) view.findViewById(R.id.tv_list_content);
			select = (RadioButton) view.findViewById(R.id.rb_list_select);
		}
	}
	
}
