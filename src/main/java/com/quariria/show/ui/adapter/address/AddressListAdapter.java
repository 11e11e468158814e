/*
 * Feeds a list with address rows built from AddressEntity items, each showing the receiver, the
 * address text, the phone and one icon on the right. setListData swaps in the backing list and
 * redraws. updateEditStatus flips every entry's isdone flag, which switches the icon between two
 * modes: in normal mode it is a default marker, shown only for the default address, and in edit
 * mode it is a modify icon on every row. The list is kept by reference, so later changes the
 * caller makes to it show after the next redraw.
 */
package com.quariria.show.ui.adapter.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.entity.address.AddressEntity;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**
 * address list Adapter
 *
 */
public class AddressListAdapter extends BaseAdapter {

    /**
     * Null until setListData is called, and getCount treats that as zero rows.
     */
    private ArrayList<AddressEntity> mListData;
    private LayoutInflater           mInflater;
    private Context                  mContext;

    public AddressListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Passing null empties the list, because getCount then returns 0.
     */
    public void setListData(ArrayList<AddressEntity> list) {
        this.mListData = list;
        notifyDataSetChanged();
    }

    /**
     * The flag is written into each entity, so the edit state travels with the data and survives
     * row recycling. With no list set, nothing changes and no redraw happens.
     */
    public void updateEditStatus(boolean status) {
        if (mListData != null) {
            for (AddressEntity address : mListData) {
                address.isdone = status;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null when no list is set or the list is empty; otherwise it indexes the list
        // directly with the position the list view asks for.
        return mListData != null && !mListData.isEmpty() ? mListData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_address_list_item, null);
            // The holder caches the child lookups and is stored in the tag, so a recycled view
            // skips findViewById.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddressEntity item = (AddressEntity) getItem(position);
        holder.tv_address_receiver.setText(item.contact);
        holder.tv_address_detail.setText(item.getAddress());
        holder.tv_address_tel.setText(item.tel);
        // Both branches set visibility and background, so a recycled row never keeps the icon of
        // the row it showed before. For example, in normal mode isdefault "y" or "Y" shows the
        // default icon and "N" hides it; in edit mode every row shows the modify icon.
        if (item.isdone == false) {
            if (item.isdefault.equalsIgnoreCase("Y")) {
                holder.iv_tttttttt_right.setVisibility(View.VISIBLE);
            } else {
                holder.iv_tttttttt_right.setVisibility(View.GONE);
            }
            holder.iv_tttttttt_right.setBackgroundResource(R.drawable.icon_address_default);
        } else {
            holder.iv_tttttttt_right.setVisibility(View.VISIBLE);
            holder.iv_tttttttt_right.setBackgroundResource(R.drawable.icon_address_modify);
        }
        return convertView;
    }

    /**
     * Holds the four child views, found once per inflated row.
     */
    static final class ViewHolder {
        TextView  tv_address_receiver;
        TextView  tv_address_detail;
        TextView  tv_address_tel;
        ImageView iv_tttttttt_right;

        public ViewHolder(View view) {
            tv_address_receiver = (TextView) view.findViewById(R.id.tv_address_receiver);
            tv_address_detail = (TextView) view.findViewById(R.id.tv_address_detail);
            tv_address_tel = (TextView) view.findViewById(R.id.tv_address_tel);
            iv_tttttttt_right = (ImageView) view.findViewById(R.id.iv_tttttttt_right);
        }
    }
}
