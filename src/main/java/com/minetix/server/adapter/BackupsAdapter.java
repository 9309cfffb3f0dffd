/*
 * Shows backup entries as rows of item_user_list, each with the backup's name and a delete icon.
 * The modify label is hidden. A confirmed delete removes the backup from the database, then from
 * the in-memory list, then redraws. Rows are recycled through a ViewHolder kept as the row view's
 * tag, so reused rows skip the view lookups.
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
import com.minetix.server.model.BackUps;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.widget.TemplateDialog;

import java.util.List;

public class BackupsAdapter extends NDAdapter<BackUps> {

    public BackupsAdapter(Context mAct, List<BackUps> mData) {
        super(mAct, mData);
    }


    /**
     * Caches the name, modify and delete views of one row so that a recycled row needs no
     * findViewById calls. AutoUtils.auto runs once, only when a newly inflated row gets its
     * holder.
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
        // A null convertView means there is no row to reuse, so a new row is inflated and its
        // holder is stored as the tag. Otherwise the tag is read back, which relies on every row
        // from this adapter carrying a ViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_user_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BackUps backUps = mData.get(position);
        holder.mItemUserListNameTextView.setText(backUps.name);
        // A new listener is attached on every bind, so a recycled icon acts for the position it
        // currently shows rather than the one it was first built for.
        holder.mItemUserListDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateDialog.showDeleteDialog(mAct, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BackUps backUps1 = mData.get(position);
                        // Removes the backup by its id (a name may repeat under other parents),
                        // then removes rows whose up_id column holds this backup's id as text.
                        DatabaseManager.getInstance().delete(BackUps.class, "id", "" + backUps1.id);
                        DatabaseManager.getInstance().delete(BackUps.class, "up_id", "" + backUps1.id);
                        // The list entry is removed only after both database deletes are issued.
                        // notifyDataSetChanged then redraws the rows, so the list and the screen
                        // stay in step.
                        mData.remove(position);
                        notifyDataSetChanged();
                        ToastUtils.showShort("删除成功");
                    }
                });

            }
        });
        // Backups are not edited from this list, so the modify label is set to GONE and takes no
        // space in the row.
        holder.mItemUserListModifyTextView.setVisibility(View.GONE);
        return convertView;
    }
}
