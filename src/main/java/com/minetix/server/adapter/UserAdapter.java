/*
 * Lists User rows in the shared row layout and shows edit and delete controls only for users whose
 * isSuper is not 1. The edit control opens a dialog that shows the name, disabled, above two
 * password fields. The password is stored through DatabaseManager.update only when both fields are
 * non-empty and equal. The delete control asks for confirmation in an AlertDialog, then deletes
 * the user from the database, removes it from mData and refreshes the list.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.model.User;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.List;

public class UserAdapter extends NDAdapter<User> {


    public UserAdapter(Context mAct, List<User> mData) {
        super(mAct, mData);
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_user_list, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        User user = mData.get(i);

        // An isSuper of 1 hides both controls, so such a user can be neither edited nor deleted
        // from this list. The else branch restores visibility because recycled rows keep the
        // previous row's state.
        if (user.isSuper == 1) {
            holder.mItemUserListModifyTextView.setVisibility(View.GONE);
            holder.mItemUserListDeleteImageView.setVisibility(View.GONE);
        } else {
            holder.mItemUserListModifyTextView.setVisibility(View.VISIBLE);
            holder.mItemUserListDeleteImageView.setVisibility(View.VISIBLE);
        }

        holder.mItemUserListNameTextView.setText(user.name);
        holder.mItemUserListModifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up again at click time by the position captured when the row was bound.
                final User target = mData.get(i);
                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                View inflate = mInflater.inflate(R.layout.dialog_add_user, null, false);
                EditText mAddUserNameEditText = inflate.findViewById(R.id.dialog_add_user_name);
                EditText mAddUserPwdEditText = inflate.findViewById(R.id.dialog_add_user_pwd);
                EditText mAddUserNewPwdEditText = inflate.findViewById(R.id.dialog_add_user_new_pwd);
                mAddUserNameEditText.setText(target.name);
                // The name is shown for context but disabled, so only the password can change.
                mAddUserNameEditText.setEnabled(false);
                builder.setView(inflate);
                builder.setTitle("编辑用户");
                // The null listener here, with the real one attached after show(), keeps the
                // dialog open when validation fails instead of closing it automatically.
                builder.setPositiveButton("修改", null);
                builder.setNegativeButton("取消", null);
                final AlertDialog alertDialog = builder.setCancelable(false).create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String pwd = mAddUserPwdEditText.getText().toString();
                        String newPwd = mAddUserNewPwdEditText.getText().toString();

                        // Checks run in order, empty fields first and then a mismatch. For
                        // example, "abc" and "abd" gives the mismatch toast, while "abc" twice
                        // saves.
                        if (pwd.length() == 0 || newPwd.length() == 0) {
                            ToastUtils.showShort("密码不能为空");
                        } else if (!newPwd.equals(pwd)) {
                            ToastUtils.showShort("两次密码不一致，请重新输入");
                        } else {
                            // Only the password field of the User object from mData is changed
                            // before the whole object is written back.
                            target.password = pwd;
                            DatabaseManager.getInstance().update(target);
                            notifyDataSetChanged();
                            alertDialog.dismiss();
                            ToastUtils.showShort("修改成功");
                        }

                    }
                });
            }
        });

        holder.mItemUserListDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                builder.setTitle("温馨提示");
                builder.setMessage("是否删除该用户");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // At confirmation the user is fetched by the captured position, deleted
                        // from storage and then dropped from mData before the list is notified.
                        final User target = mData.get(i);
                        DatabaseManager.getLiteOrm().delete(target);
                        mData.remove(i);
                        notifyDataSetChanged();
                        ToastUtils.showShort("删除成功");
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
        return view;
    }

    /**
     * Caches the three subviews of item_user_list; AutoUtils.auto runs once for each inflated row.
     */
    class ViewHolder {
        private TextView mItemUserListNameTextView;
        private TextView mItemUserListModifyTextView;
        private ImageView mItemUserListDeleteImageView;

        public ViewHolder(View itemView) {
            mItemUserListNameTextView = itemView.findViewById(R.id.item_user_list_name);
            mItemUserListModifyTextView = itemView.findViewById(R.id.item_user_list_modify);
            mItemUserListDeleteImageView = itemView.findViewById(R.id.item_user_list_delete);
            AutoUtils.auto(itemView);
        }
    }
}
