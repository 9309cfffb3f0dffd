/*
 * Lists saved message templates and adds new ones through a dialog. In the dialog, tags can be
 * tapped to insert "{name}" placeholders into the text. The tags are a fixed "时间" (time) entry
 * followed by the names of BackUps rows whose up_id is "0", queried each time the dialog opens.
 * Saving inserts a Template row and appends it to the list that backs the TemplateAdapter.
 */
package com.minetix.server;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.adapter.TagAdapter;
import com.minetix.server.adapter.TemplateAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.model.BackUps;
import com.minetix.server.model.Template;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.widget.tagflow.FlowTagLayout;
import com.minetix.server.widget.tagflow.OnTagClickListener;

import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends NDActivity {
    private ImageView mIvBackImageView;
    private TextView mTitlebarTitleTextView;
    private TextView mTvAddUserTextView;
    private ListView mLvListListView;

    private TemplateAdapter adapter;
    private List<Template> templates;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the user-management layout and overrides its title and add-button text.
        setContentView(R.layout.activity_user);

        AutoUtils.auto(this);
        mIvBackImageView = findViewById(R.id.user_iv_back);
        mTitlebarTitleTextView = findViewById(R.id.titlebar_title);
        mTvAddUserTextView = findViewById(R.id.user_tv_add_user);
        mLvListListView = findViewById(R.id.user_lv_list);
        mTitlebarTitleTextView.setText("模板管理");
        mTvAddUserTextView.setText("添加模版");

        templates = new ArrayList<>();
        // Templates are loaded once in onCreate into a separate list, which the adapter then
        // wraps. Adding to templates later updates what the ListView shows.
        List<Template> ts = DatabaseManager.getInstance().getQueryAll(Template.class);
        templates.addAll(ts);
        adapter = new TemplateAdapter(this, templates, true);
        mLvListListView.setAdapter(adapter);

        mIvBackImageView.setOnClickListener(this);
        mTvAddUserTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_iv_back:
                ActivityUtils.finishActivity(this);
                break;
            case R.id.user_tv_add_user:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View inflate = getLayoutInflater().inflate(R.layout.dialog_add_template, null, false);
                FlowTagLayout flowTagLayout = inflate.findViewById(R.id.template_tag_group);
                final EditText editText = inflate.findViewById(R.id.dialog_add_template_msg);
                // The tag positions reported by the click listener index into this list. Its order
                // must match what was given to tagAdapter, so both are built from the same list.
                final List<String> tags = new ArrayList<>();
                tags.add("时间");
                // Only BackUps rows whose up_id is "0" become tags; others are left out.
                List<BackUps> backUpses = DatabaseManager.getInstance().getList(BackUps.class, "up_id", "0");
                for (BackUps backUp : backUpses) {
                    tags.add(backUp.name);
                }
                TagAdapter<String> tagAdapter = new TagAdapter<>(this);
                flowTagLayout.setAdapter(tagAdapter);
                tagAdapter.onlyAddAll(tags);
                // Insert the clicked tag as a "{tag}" placeholder at the cursor, or append it
                flowTagLayout.setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onItemClick(FlowTagLayout parent, View view, int position) {
                        int selectionStart = editText.getSelectionStart();
                        Editable editable = editText.getEditableText();
                        String s = "{" + tags.get(position) + "}";
                        // A cursor inside the text inserts there. For example, "ab" with the
                        // cursor at 1 and tag 时间 gives "a{时间}b". A cursor at the end (equal to
                        // length) or no selection (-1) falls to append.
                        if (selectionStart >= 0 && selectionStart < editable.length()) {
                            editable.insert(selectionStart, s);
                        } else {
                            editable.append(s);
                        }
                    }
                });
                AutoUtils.auto(inflate);
                builder.setView(inflate);
                builder.setTitle("添加模板");
                builder.setPositiveButton("保存", null);
                // A null listener still closes the dialog when Cancel is tapped, because
                // AlertDialog closes itself on button clicks. Cancel is the only way out besides
                // saving, since cancelable is false.
                builder.setNegativeButton("取消", null);
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Replacing the positive button's listener after show() stops the automatic close,
                // so the dialog closes only through the dismiss call inside.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No validation is done: empty content is saved as well. The success toast
                        // appears before the insert runs.
                        ToastUtils.showShort("添加成功");
                        Template template = new Template();
                        template.content = editText.getText().toString();
                        // The value returned by insert is cast to int and kept as the template's
                        // id.
                        template.id = (int) DatabaseManager.getInstance().insert(template);
                        templates.add(template);
                        adapter.notifyDataSetChanged();
                        alertDialog.dismiss();
                    }
                });
                break;
            }
            default:

        }
    }
}
