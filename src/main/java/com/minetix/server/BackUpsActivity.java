/*
 * Shows a two-level list of BackUps records kept in the local database and lets the user add
 * records to the level on screen. Opened with no "backups" extra, it lists records whose up_id is
 * 0, and tapping one reopens this activity with that record. The reopened screen then lists and
 * adds records whose up_id is that record's id. The level is fixed in onCreate through name and
 * up_id, which the add dialog also reads, so a new row always joins the list being shown.
 */
package com.minetix.server;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.minetix.server.adapter.BackupsAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.model.BackUps;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份设置控制器
 */
public class BackUpsActivity extends NDActivity {
    private ImageView mIvBackImageView;
    private TextView mTitlebarTitleTextView;
    private TextView mTvAddUserTextView;
    private ListView mLvListListView;
    private ArrayList<BackUps> backUps = new ArrayList<>();
    private BackupsAdapter adapter;
    /**
     * Label used in the title, the add button, the dialog hint and the toasts: the chosen parent's
     * name, or a fixed label at the top level.
     */
    private String name;//根据等级调整
    /**
     * Parent id of the rows on screen and of rows added here; 0 marks the top level, otherwise it
     * is the id of the record passed in.
     */
    private long up_id = 0; //父id

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        AutoUtils.auto(this);
        mIvBackImageView = findViewById(R.id.user_iv_back);
        mTitlebarTitleTextView = findViewById(R.id.titlebar_title);
        mTvAddUserTextView = findViewById(R.id.user_tv_add_user);
        mLvListListView = findViewById(R.id.user_lv_list);
        mIvBackImageView.setOnClickListener(this);
        mTvAddUserTextView.setOnClickListener(this);
        Intent intent=getIntent();
        BackUps backup= (BackUps) intent.getSerializableExtra("backups");
        if (backup!=null){
            name=backup.name;
            mTitlebarTitleTextView.setText(name+"设置");
            mTvAddUserTextView.setText("添加"+name);
            // For example, a record with id 5 gives up_id 5, so only its children are loaded and
            // new entries are stored with up_id 5.
            up_id=backup.id;
        }else {
            name="模板参数";
            up_id=0;
            mTitlebarTitleTextView.setText("参数设置");
            mTvAddUserTextView.setText("添加参数");
        }
        adapter = new BackupsAdapter(BackUpsActivity.this, backUps);
        mLvListListView.setAdapter(adapter);
        /*
        拿出来备份
         */
        List<BackUps> temp_backups = DatabaseManager.getInstance().getList(BackUps.class, "up_id", up_id + "");
        if (temp_backups != null && temp_backups.size() > 0) {
            backUps.addAll(temp_backups);
            adapter.notifyDataSetChanged();
        }
        // Only the top level opens children, so the chain stops at two levels, and rows on a child
        // screen do not react to taps.
        if (up_id==0){
            mLvListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BackUps backUp = backUps.get(position);
                    Intent intent = new Intent(mAct, BackUpsActivity.class);
                    intent.putExtra("backups",backUp);
                    ActivityUtils.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_iv_back:
                ActivityUtils.finishActivity(this);
                break;
            case R.id.user_tv_add_user:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialog = getLayoutInflater().inflate(R.layout.dialog_add_site, null, false);
                final EditText addTemplateMsgEditText = dialog.findViewById(R.id.dialog_add_template_msg);
                addTemplateMsgEditText.setHint("请输入"+name+"名称");
                AutoUtils.auto(dialog);
                builder.setView(dialog);
                builder.setTitle("添加"+name);
                // The positive button gets a null listener here and its real one after show(). A
                // listener set through the builder closes the dialog on every click, while one set
                // on the button itself leaves it open when the name is empty or taken.
                builder.setPositiveButton("保存", null);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                // getButton only yields the button once the dialog has been shown, so show() must
                // come before the listener below is set.
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = addTemplateMsgEditText.getText().toString();
                        QueryBuilder<BackUps> qbs=new QueryBuilder<>(BackUps.class);
                        // A name counts as taken only under the same parent, so it can appear once
                        // per level and again under other parents.
                        QueryBuilder<BackUps> backUpsQueryBuilder = qbs.whereEquals("up_id", up_id)
                                .whereAppendAnd().whereEquals("name", s);
                        ArrayList<BackUps> query = DatabaseManager.getLiteOrm().query(backUpsQueryBuilder);
                       if (!TextUtils.isEmpty(s)&&query.size()==0){
                           BackUps backUp=new BackUps();
                           ToastUtils.showShort("添加成功");
                           backUp.name=s;
                           backUp.up_id=up_id;
                           // insert returns the id stored for the new row. It is kept on the
                           // object so that a later tap on a new top-level entry passes the right
                           // id as the parent of its children.
                           backUp.id=DatabaseManager.getInstance().insert(backUp);
                           backUps.add(backUp);
                           adapter.notifyDataSetChanged();
                           alertDialog.dismiss();
                       }else if (TextUtils.isEmpty(s)){
                           ToastUtils.showShort(name+"不允许为空");
                       }
                       else {
                           ToastUtils.showShort("该"+name+"已添加");
                       }
                    }
                });
                break;
            default:
                break;
        }
    }
}
