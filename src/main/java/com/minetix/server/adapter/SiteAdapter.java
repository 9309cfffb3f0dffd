/*
 * Lists saved sites by name in item_user_list rows, with the modify label hidden. Each row has a
 * delete icon; after confirmation in TemplateDialog, it removes the site from the database and
 * from the list. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.model.Site;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.widget.TemplateDialog;

import java.util.List;

public class SiteAdapter extends NDAdapter<Site> {

    public SiteAdapter(Context mAct, List<Site> mData) {
        super(mAct, mData);
    }


    /**
     * Caches one row's name, modify and delete views so that reused rows skip lookups.
     * AutoUtils.auto runs only for newly inflated rows.
     */
    class ViewHolder {
        private TextView mItemUserListNameTextView;
        private TextView mItemUserListModifyTextView;
        private ImageView mItemUserListDeleteImageView;

        public ViewHolder(View convertView) {
            mItemUserListNameTextView = convertView
                    .findViewById(R.id.item_user_list_name);
            mItemUserListModifyTextView = convertView
                    .findViewById(R.id.item_user_list_modify);
            mItemUserListDeleteImageView = convertView
                    .findViewById(R.id.item_user_list_delete);
            AutoUtils.auto(convertView);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row must be inflated and given a holder. Otherwise the
        // holder is read back from the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_user_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Site site = mData.get(position);
        holder.mItemUserListNameTextView.setText(site.name);
        // A new listener on every bind ties the recycled icon to the position the row currently
        // shows.
        holder.mItemUserListDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateDialog.showDeleteDialog(mAct, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Site site1 = mData.get(position);
                        // Database rows are matched on the name column, not an id, while mData
                        // loses only the entry at this position.
                        DatabaseManager.getInstance().delete(Site.class, "name", site1.name);
                        // The list entry is removed after the database delete, then
                        // notifyDataSetChanged redraws the remaining rows.
                        mData.remove(position);
                        notifyDataSetChanged();
                        ToastUtils.showShort("删除成功");
                    }
                });

            }
        });
        // Sites are not edited from this list, so the modify label is set to GONE and takes no
        // space.
        holder.mItemUserListModifyTextView.setVisibility(View.GONE);
        return convertView;
    }
}
