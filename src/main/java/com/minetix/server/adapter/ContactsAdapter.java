/*
 * Binds device entries to item_contacts_list rows. Each row shows the device's name, its ischeck
 * flag as the checkbox state, and an online marker. Rows are recycled through a ViewHolder stored
 * as the view's tag. The adapter only displays data and attaches no listeners.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.model.Device;
import com.minetix.server.utils.AutoUtils;

import java.util.List;

public class ContactsAdapter extends NDAdapter<Device> {

    public ContactsAdapter(Context mAct, List<Device> mData) {
        super(mAct, mData);
    }


    /**
     * Holds one row's checkbox, name and online icon so that recycling avoids repeated lookups.
     * AutoUtils.auto is applied once per newly inflated row.
     */
    class ViewHolder {
        private CheckBox mItemContactListCbCheckBox;
        private TextView mItemContactListNameTextView;
        private ImageView mItemContactListOnlineImageView;

        public ViewHolder(View itemView) {
            mItemContactListCbCheckBox = itemView
                    .findViewById(R.id.item_contact_list_cb);
            mItemContactListNameTextView = itemView
                    .findViewById(R.id.item_contact_list_name);
            mItemContactListOnlineImageView = itemView
                    .findViewById(R.id.item_contact_list_online);
            AutoUtils.auto(itemView);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_contacts_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Device device = mData.get(position);
        holder.mItemContactListNameTextView.setText(device.name);
        // The checkbox is set from the model on every bind; otherwise a recycled row would keep
        // the previous device's checked state.
        holder.mItemContactListCbCheckBox.setChecked(device.ischeck);
        // INVISIBLE rather than GONE keeps the icon's space when the device is offline, so the row
        // keeps its shape in both states.
        if (device.online) {
            holder.mItemContactListOnlineImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mItemContactListOnlineImageView
                    .setVisibility(View.INVISIBLE);
        }


        return convertView;
    }
}
