/*
 * Lists the stations stored in the local database and lets the user add new ones. The screen
 * reuses the user-management layout and relabels its title and add button. The list backing the
 * adapter is filled from DatabaseManager once in onCreate. New stations are appended to that list
 * and inserted into the database only after the name passes validation in the dialog.
 */
package com.minetix.server;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.adapter.SiteAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.model.Site;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.ArrayList;

public class SiteActivity extends NDActivity {
    private ImageView mIvBackImageView;
    private TextView mTvTitleTextView;
    private TextView mTvAddUserTextView;
    private ListView mLvListListView;

    private SiteAdapter adapter;
    private ArrayList<Site> sites;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses activity_user, so the ids below are the user screen's. The title and add-button
        // text are changed to fit stations.
        setContentView(R.layout.activity_user);
        AutoUtils.auto(this);

        mIvBackImageView = findViewById(R.id.user_iv_back);
        mTvAddUserTextView = findViewById(R.id.user_tv_add_user);
        mTvTitleTextView = findViewById(R.id.titlebar_title);
        mLvListListView = findViewById(R.id.user_lv_list);

        mTvTitleTextView.setText("车站管理");
        mTvAddUserTextView.setText("添加车站");
        mIvBackImageView.setOnClickListener(this);
        mTvAddUserTextView.setOnClickListener(this);
        sites = new ArrayList<>();
        // The adapter holds the same ArrayList instance, so adding to sites and calling
        // notifyDataSetChanged is enough to refresh the list.
        adapter = new SiteAdapter(this, sites);

        // Rows are loaded once per creation; stations added elsewhere appear only after the
        // activity is recreated.
        sites.addAll(DatabaseManager.getInstance().getQueryAll(Site.class));
        mLvListListView.setAdapter(adapter);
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
                View inflate = getLayoutInflater().inflate(R.layout.dialog_add_site, null, false);
                // The name field uses the template dialog's id inside the dialog_add_site layout.
                final EditText nameEditText = inflate.findViewById(R.id.dialog_add_template_msg);

                AutoUtils.auto(inflate);
                builder.setView(inflate);
                builder.setTitle("添加车站");
                builder.setPositiveButton("保存", null);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // With cancel disabled, back presses and outside touches do not close the dialog;
                // only Cancel or a successful save does.
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Set after show() so the dialog stays open when validation fails
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = nameEditText.getText().toString();
                        // A name is accepted only if it is non-empty and no Site row already has
                        // exactly that name. Duplicates are checked against the database, not the
                        // in-memory list. A name of only spaces is not empty and is accepted.
                        if (!TextUtils.isEmpty(name) && DatabaseManager.getInstance().getList(Site.class, "name", name).size() == 0) {
                            Site site = new Site();
                            ToastUtils.showShort("添加成功");
                            site.name = name;
                            // The list and adapter are updated before the database insert. The id
                            // returned by insert is not kept on the object.
                            sites.add(site);
                            adapter.notifyDataSetChanged();
                            DatabaseManager.getInstance().insert(site);
                            alertDialog.dismiss();
                        } else if (TextUtils.isEmpty(name)) {
                            ToastUtils.showShort("车站不允许为空");
                        } else {
                            ToastUtils.showShort("该车站已添加");
                        }
                    }
                });
                break;
            }
            default:

        }
    }
}
