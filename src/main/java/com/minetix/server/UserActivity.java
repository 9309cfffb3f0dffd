/*
 * Lists the users stored in the local database and adds new users through a dialog that asks for a
 * name, a password and its confirmation. Users are loaded once in onCreate into a list shared with
 * the UserAdapter. After validation, each new user is inserted into the database and appended to
 * that list, which refreshes the view. The back button finishes the activity through
 * ActivityUtils.
 */
package com.minetix.server;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.adapter.UserAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.model.User;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends NDActivity {
    private ImageView mIvBackImageView;
    private TextView mTvAddUserTextView;
    private ListView mLvListListView;

    private UserAdapter adapter;
    /**
     * These dialog fields are reassigned every time the add dialog opens, so they always point at
     * the most recently inflated dialog.
     */
    private EditText mAddUserNameEditText;
    private EditText mAddUserPwdEditText;
    private EditText mAddUserNewPwdEditText;
    private ArrayList<User> users;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        AutoUtils.auto(this);
        mIvBackImageView = findViewById(R.id.user_iv_back);
        mTvAddUserTextView = findViewById(R.id.user_tv_add_user);
        mLvListListView = findViewById(R.id.user_lv_list);

        mIvBackImageView.setOnClickListener(this);
        mTvAddUserTextView.setOnClickListener(this);

        users = new ArrayList<>();
        List<User> userList = DatabaseManager.getInstance().getQueryAll(User.class);
        users.addAll(userList);
        // The adapter wraps the users list itself, so later additions show after
        // notifyDataSetChanged.
        adapter = new UserAdapter(this, users);
        mLvListListView.setAdapter(adapter);
        // Item clicks are received but do nothing.
        mLvListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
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
                View inflate = getLayoutInflater().inflate(R.layout.dialog_add_user, null, false);

                mAddUserNameEditText = inflate.findViewById(R.id.dialog_add_user_name);
                mAddUserPwdEditText = inflate.findViewById(R.id.dialog_add_user_pwd);
                mAddUserNewPwdEditText = inflate.findViewById(R.id.dialog_add_user_new_pwd);

                AutoUtils.auto(inflate);
                builder.setView(inflate);
                builder.setTitle("添加用户");
                builder.setPositiveButton("添加", null);
                builder.setNegativeButton("取消", null);
                // Cancel is disabled, so only the Cancel button or a successful add closes the
                // dialog. The positive listener set after show() keeps it open on validation
                // errors.
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = mAddUserNameEditText.getText().toString();
                        String pwd = mAddUserPwdEditText.getText().toString();
                        String newPwd = mAddUserNewPwdEditText.getText().toString();
                        // All three fields must be non-empty, and the confirmation must equal the
                        // password exactly. For example, "abc" and "abd" show the mismatch toast
                        // and the dialog stays open. Spaces count as characters, so a name of only
                        // spaces passes.
                        if (name.length() == 0 || pwd.length() == 0 || newPwd.length() == 0) {
                            ToastUtils.showShort("用户或者密码不能为空");
                        } else if (!newPwd.equals(pwd)) {
                            ToastUtils.showShort("两次密码不一致，请重新输入");
                        } else {

                            User u = new User();
                            u.name = name;
                            u.password = pwd;
                            // The value returned by insert is cast to int and kept as the user's
                            // id before the user is added to the list.
                            u.id = (int) DatabaseManager.getInstance().insert(u);
                            users.add(u);
                            adapter.notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                    }
                });
                break;
            }
            default:

        }
    }
}
