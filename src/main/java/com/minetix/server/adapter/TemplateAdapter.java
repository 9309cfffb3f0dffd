/*
 * Binds each Template's content into a shared row layout and, when the adapter is built in modify
 * mode, shows edit and delete controls on every row. The edit control opens a dialog whose text
 * field starts with the template's content. Tapping a tag inserts that tag's label, wrapped in
 * braces, at the cursor. Saving writes the content back through DatabaseManager and rebinds the
 * row. The delete control confirms through TemplateDialog, then removes the template from the
 * database and from mData before refreshing the list.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.model.BackUps;
import com.minetix.server.model.Template;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.widget.TemplateDialog;
import com.minetix.server.widget.tagflow.FlowTagLayout;
import com.minetix.server.widget.tagflow.OnTagClickListener;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends NDAdapter<Template> {

    /**
     * Set once in the constructor; when false, getView hides both the edit and delete controls, so
     * the rows can only be read.
     */
    private boolean isModify;

    public TemplateAdapter(Context mAct, List<Template> mData, boolean isModify) {
        super(mAct, mData);
        this.isModify = isModify;
    }

    @Override
    public View getView(final int i, View converView, final ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // stored in the view's tag; otherwise the holder from the earlier inflation is reused and
        // findViewById is not repeated.
        if (converView == null) {
            converView = mInflater.inflate(R.layout.item_user_list, viewGroup, false);
            holder = new ViewHolder(converView);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        holder.mItemUserListNameTextView.setText(mData.get(i).content);

        // Captured so the save handler can rebind this same row view after the template is
        // updated.
        final View finalConverView = converView;
        holder.mItemUserListModifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Template template = mData.get(i);
                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                final View inflate = mInflater.inflate(R.layout.dialog_add_template, null, false);
                final FlowTagLayout tagGroup = inflate.findViewById(R.id.template_tag_group);
                final EditText addTemplateMsgEditText = inflate.findViewById(R.id.dialog_add_template_msg);

                // Tag labels in display order; the tag click handler indexes into this same list
                // by position, so its order must match what is handed to the tag adapter.
                final List<String> tags = new ArrayList<>();


                tags.add("时间");
                tags.add("上下行");
                tags.add("车站");

                // The names of BackUps rows whose up_id matches "0" follow the three fixed labels;
                // for example, two such rows give five tags.
                List<BackUps> backUpses = DatabaseManager.getInstance().getList(BackUps.class, "up_id", "0");
                for (BackUps backUp : backUpses) {
                    tags.add(backUp.name);
                }
                TagAdapter<String> tagAdapter = new TagAdapter<>(mAct);
                tagGroup.setAdapter(tagAdapter);
                tagAdapter.onlyAddAll(tags);
                tagGroup.setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onItemClick(FlowTagLayout parent, View view, final int position) {
                        // A negative cursor, or one at or past the end, appends the tag; otherwise
                        // it is inserted at the cursor. With text "abc", cursor 1 gives "a{tag}bc"
                        // and cursor 3 appends.
                        int index = addTemplateMsgEditText.getSelectionStart();
                        Editable edit = addTemplateMsgEditText.getEditableText();//获取EditText的文字
                        String str = "{"+tags.get(position)+"}";
                        if (index < 0 || index >= edit.length() ){
                            edit.append(str);
                        }else{
                            edit.insert(index,str);//光标所在位置插入文字
                        }
                    }
                });
                // Filled before the dialog is shown, so the field opens with the current template
                // text.
                addTemplateMsgEditText.setText(template.content);
                AutoUtils.auto(inflate);
                builder.setView(inflate);
                builder.setTitle("添加模板");
                // The null listener here, with the real one attached after show(), stops the
                // button from closing the dialog on its own; getButton only returns the button
                // once the dialog has been shown.
                builder.setPositiveButton("保存", null);
                builder.setNegativeButton("取消", null);
                final AlertDialog alertDialog = builder.setCancelable(false).create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String msg = addTemplateMsgEditText.getText().toString();

                        // Empty input shows an error toast and leaves the dialog open. Only a
                        // template with a non-zero id is updated and the dialog dismissed, while
                        // the success toast is shown for any non-empty input.
                        if (!TextUtils.isEmpty(msg)) {
                            if (template.id != 0) {
                                template.content = msg;
                                DatabaseManager.getInstance().update(template);
                                // Rebinds the captured row view directly so the new content
                                // appears without notifying the whole list.
                                getView(i, finalConverView, viewGroup);
                                alertDialog.dismiss();
                            }
                            ToastUtils.showShort("添加成功");
                        } else {
                            ToastUtils.showShort("模板内容不允许为空");
                        }
                    }
                });


            }
        });

        holder.mItemUserListDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TemplateDialog.showDeleteDialog(mAct, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i1) {
                        // Deletes from storage first, then from the in-memory list, then notifies
                        // the adapter so the ListView re-reads the count and the rows.
                        Template template = mData.get(i);
                        DatabaseManager.getLiteOrm().delete(template);
                        mData.remove(i);
                        notifyDataSetChanged();
                        ToastUtils.showShort("删除成功");
                    }
                });
            }
        });
        // Visibility is set on every bind because a recycled view keeps whatever state the
        // previous row left in it.
        if (isModify) {
            holder.mItemUserListDeleteImageView.setVisibility(View.VISIBLE);
            holder.mItemUserListModifyTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mItemUserListDeleteImageView.setVisibility(View.GONE);
            holder.mItemUserListModifyTextView.setVisibility(View.GONE);
        }
        return converView;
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
