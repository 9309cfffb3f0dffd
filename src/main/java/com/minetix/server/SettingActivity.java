/*
 * Shows and saves the app's settings screen: the server domain and port, a GPS switch and the
 * gps_space value, plus entries that open the user, template, site, backup and instruction
 * screens. Values are read from SPUtils when the screen is created. The save button writes them
 * back under the same keys and also pushes domain and port into NDSoapUtil's static fields. What a
 * user can see depends on NDApplication.isSuper. The update check calls the GetApkUpgradeInfo SOAP
 * method and compares the returned version with the installed version code.
 */
package com.minetix.server;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDConst;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AppUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.LogUtils;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.utils.update.UpdateAppUtils;
import com.minetix.server.utils.update.VersionModel;
import com.minetix.server.widget.TemplateDialog;
import com.tencent.bugly.crashreport.CrashReport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

public class SettingActivity extends NDActivity {

    private ImageView mIvBackImageView;
    private TextView mTvSaveTextView;
    private EditText mEditDomainEditText;
    private EditText mEditPortEditText;
    private CheckBox mCbGpsCheckBox;
    private EditText mEditGpsSpaceEditText;
    private TextView mTvUserTextView;
    private TextView mTvTempleteTextView;
    private TextView mTvSiteTextView;
    private TextView mTvBackUpsTextView;

    private TextView mTvModifyTextView;
    private TextView mTvCheckTextView;
    private TextView mTvInstructionTextView;
    /**
     * Container for the service settings block; it is hidden together with the save button when
     * the user is not the super user.
     */
    private LinearLayout mLlSeriviceView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AutoUtils.auto(this);

        // Each preference falls back to a default when it is absent, for example port "8089" and
        // gps_space "180". The save branch in onClick writes these same four keys, so the screen
        // reopens showing the last saved values.
        String site = SPUtils.getInstance().getString("site", "www.server.example");
        String port = SPUtils.getInstance().getString("port", "8089");
        boolean gps = SPUtils.getInstance().getBoolean("gps", true);
        String gps_space = SPUtils.getInstance().getString("gps_space", "180");

        mIvBackImageView = findViewById(R.id.setting_iv_back);
        mTvSaveTextView = findViewById(R.id.setting_tv_save);
        mLlSeriviceView = findViewById(R.id.setting_ll_service);

        mEditDomainEditText = findViewById(R.id.setting_edit_domain);
        mEditPortEditText = findViewById(R.id.setting_edit_port);
        mCbGpsCheckBox = findViewById(R.id.setting_cb_gps);
        mEditGpsSpaceEditText = findViewById(R.id.setting_edit_gps_space);
        mTvUserTextView = findViewById(R.id.setting_tv_user);
        mTvTempleteTextView = findViewById(R.id.setting_tv_template);
        mTvSiteTextView = findViewById(R.id.setting_tv_site);
        mTvBackUpsTextView = findViewById(R.id.setting_tv_backups);
        mTvModifyTextView = findViewById(R.id.setting_tv_modify);
        mTvCheckTextView = findViewById(R.id.setting_tv_check);
        mTvInstructionTextView = findViewById(R.id.setting_tv_instruction);

        mEditDomainEditText.setText(site);
        mEditPortEditText.setText(port);
        mCbGpsCheckBox.setChecked(gps);
        mEditGpsSpaceEditText.setText(gps_space);

        // The site entry and its divider are hidden for every user here, not only in the non-super
        // branch below. While they stay GONE, SiteActivity cannot be opened from this screen, even
        // though a listener is registered on that view.
        mTvSiteTextView.setVisibility(View.GONE);
        findViewById(R.id.setting_tv_site_line).setVisibility(View.GONE);

        // Administration entries are only available to the super user
        if (!NDApplication.isSuper) {
            // Hiding the service block and the save button means a non-super user cannot change
            // the stored domain, port or GPS values. The modify-password, update-check and
            // instruction entries stay visible for everyone.
            mLlSeriviceView.setVisibility(View.GONE);
            mTvSaveTextView.setVisibility(View.GONE);
            mTvUserTextView.setVisibility(View.GONE);
            findViewById(R.id.setting_tv_user_line).setVisibility(View.GONE);
            mTvTempleteTextView.setVisibility(View.GONE);
            findViewById(R.id.setting_tv_template_line).setVisibility(View.GONE);
            mTvSiteTextView.setVisibility(View.GONE);
            findViewById(R.id.setting_tv_site_line).setVisibility(View.GONE);
            mTvBackUpsTextView.setVisibility(View.GONE);
            findViewById(R.id.setting_tv_backups_line).setVisibility(View.GONE);
        }

        // The activity itself is the listener for every entry, and onClick below dispatches by
        // view id. Hidden views keep their listeners but cannot be tapped while GONE.
        mIvBackImageView.setOnClickListener(this);
        mTvUserTextView.setOnClickListener(this);
        mTvTempleteTextView.setOnClickListener(this);
        mTvSiteTextView.setOnClickListener(this);
        mTvBackUpsTextView.setOnClickListener(this);
        mTvModifyTextView.setOnClickListener(this);
        mTvCheckTextView.setOnClickListener(this);
        mTvInstructionTextView.setOnClickListener(this);
        mTvSaveTextView.setOnClickListener(this);
    }

    /**
     * Asks ActivityUtils to finish all activities it tracks, closing the app's screens instead of
     * only this one.
     */
    public void exitApp(View view) {
        ActivityUtils.finishAllActivities();
    }

    @Override
    public void onClick(View view) {
        // Unknown ids fall through to the empty default branch, so clicks on other views are
        // ignored.
        switch (view.getId()) {
            case R.id.setting_iv_back:
                ActivityUtils.finishActivity(this);
                break;
            case R.id.setting_tv_save:
                // The fields are stored exactly as typed, with no validation. An empty or
                // non-numeric port is saved as is and passed to NDSoapUtil.
                String site = mEditDomainEditText.getText().toString();
                String port = mEditPortEditText.getText().toString();
                boolean isgps = mCbGpsCheckBox.isChecked();
                String gps_space = mEditGpsSpaceEditText.getText().toString();

                SPUtils.getInstance().put("site", site);
                SPUtils.getInstance().put("port", port);
                SPUtils.getInstance().put("gps", isgps);
                SPUtils.getInstance().put("gps_space", gps_space);

                // Setting NDSoapUtil's static fields makes later SOAP calls use the new address
                // straight away. The SPUtils writes above keep the values across restarts.
                NDSoapUtil.port = port;
                NDSoapUtil.domain = site;

                ToastUtils.showShort("保存成功");
                break;
            case R.id.setting_tv_user:
                ActivityUtils.startActivity(UserActivity.class);
                break;
            case R.id.setting_tv_template:
                ActivityUtils.startActivity(TemplateActivity.class);
                break;
            case R.id.setting_tv_site:
                ActivityUtils.startActivity(SiteActivity.class);
                break;
            case R.id.setting_tv_backups:
                ActivityUtils.startActivity(BackUpsActivity.class);
                break;
            case R.id.setting_tv_modify:
                TemplateDialog.showModifyDialog(this, NDApplication.username);
                break;
            case R.id.setting_tv_check:
                // The server returns the latest APK version, download URL and description. An
                // update dialog is launched only when the installed version code is lower.
                NDSoapUtil.connect("GetApkUpgradeInfo", NDConst.GetApkUpgradeInfo(), new com.minetix.server.socket.network.Callback() {
                    @Override
                    public void onResponse(SoapEnvelope envelope) {
                        try {
                            SoapObject bodyIn = (SoapObject) envelope.bodyIn;
                            // A missing or non-numeric nApkVer property throws here; the catch
                            // below handles it, and the user gets no message.
                            final int nApkVer = Integer.parseInt(bodyIn.getPropertyAsString("nApkVer"));
                            final String strApkUrl = bodyIn.getPropertyAsString("strApkUrl");
                            final String strApkDesc = bodyIn.getPropertyAsString("strApkDesc");
                            int versionCode = AppUtils.getAppVersionCode();
                            // For example, installed 5 and server 7 launches the update; installed
                            // 7 and server 7 shows the "already latest version" toast.
                            if (versionCode < nApkVer) {
                                // The update UI is posted with runOnUiThread because it must be
                                // built on the main thread. forced is always set to 1 for this
                                // update.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VersionModel versionModel = new VersionModel();
                                        versionModel.desc = strApkDesc;
                                        versionModel.url = strApkUrl;
                                        versionModel.forced = 1;
                                        versionModel.versionCode = nApkVer;
                                        UpdateAppUtils.launch(SettingActivity.this, versionModel);
                                    }
                                });
                            } else {
                                ToastUtils.showShort("已是最新版本");
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response is only reported through
                            // Bugly's CrashReport; nothing is shown on screen.
                            CrashReport.postCatchedException(e);
                        }
                    }

                    @Override
                    public void onFailure(Object obj) {
                        // On failure the result is only logged, so the user gets no feedback that
                        // the check did not complete.
                        LogUtils.i("失败" + obj);
                    }
                });
                break;
            case R.id.setting_tv_instruction:
                ActivityUtils.startActivity(InstructionActivity.class);
                break;
            default:

        }
    }
}
