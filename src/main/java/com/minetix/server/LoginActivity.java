/*
 * Login screen that checks a typed name and password against the local user store and, on success,
 * records the session in NDApplication's static fields before opening MainActivity. onCreate adds
 * a single super user when no User rows exist, so a first run has an account to match.
 */
package com.minetix.server;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.User;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;

/**
 * 登录控制器
 */
public class LoginActivity extends NDActivity {
    private EditText mEditNameEditText;
    private EditText mEditPwdEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AutoUtils.auto(this);
        mEditNameEditText = findViewById(R.id.login_edit_name);
        mEditPwdEditText = findViewById(R.id.login_edit_pwd);
        // The activity is its own click listener through NDActivity, and only the login button is
        // wired to it.
        findViewById(R.id.login_btn_login).setOnClickListener(this);

        // A fresh install holds one super user to log in with.
        if (DatabaseManager.getInstance().getQueryAll(User.class).isEmpty()) {
            User u = new User();
            u.name = "admin";
            u.password = "123456";
            u.isSuper = 1;
            DatabaseManager.getInstance().insert(u);
        }
    }

    @Override
    public void onClick(View view) {
        String name = mEditNameEditText.getText().toString();
        String pwd = mEditPwdEditText.getText().toString();
        // Empty fields are refused before any database lookup.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort("用户名或密码不能为空");
        } else if (!DatabaseManager.getInstance().login(name, pwd)) {
            ToastUtils.showShort("用户名或密码错误");
        } else {
            // These static fields are the session MainActivity reads: username and isSuper decide
            // which messages loadMessages shows.
            NDApplication.username = name;
            // get(0) needs at least one user with this name, which a successful login is taken to
            // guarantee.
            NDApplication.isSuper = DatabaseManager.getInstance().getUser(name).get(0).isSuper == 1;
            // The ANDROID_ID string is kept as NDApplication.IMEI and sent with every GPS upload
            // from MainActivity.
            NDApplication.IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            ActivityUtils.startActivity(MainActivity.class);
            // Finishing the login screen keeps Back from returning to it.
            ActivityUtils.finishActivity(this);
        }
    }
}
