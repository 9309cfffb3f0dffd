/*
 * On process start, sets up the utilities, the database context and crash reporting, then loads
 * the SOAP port and site from preferences into NDSoapUtil. The static fields hold the current
 * user's name, super flag and device IMEI for other classes, such as the parameter builders in
 * NDConst.
 */
package com.minetix.server.base;

import android.app.Application;

import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.Utils;
import com.tencent.bugly.crashreport.CrashReport;

public class NDApplication extends Application {


    public static String username;//用户名
    public static boolean isSuper;//是否为超级用户
    public static String IMEI;//设备imei
    public static boolean  openVoice=false;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        // Must run before any DatabaseManager.getInstance call, because the database configuration
        // is built from this context.
        DatabaseManager.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The defaults apply only when no "port" or "site" value has been saved.
        NDSoapUtil.port = SPUtils.getInstance().getString("port", "8089");
        NDSoapUtil.domain=SPUtils.getInstance().getString("site","www.server.example");

    }
}
