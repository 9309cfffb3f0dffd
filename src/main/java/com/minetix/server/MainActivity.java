/*
 * Shows the messages sent from this device, newest first, and keeps uploading the device position
 * in the background. loadMessages refills the messages list the adapter was built on. Tapping an
 * item or the new button opens SendActivity for a result, and a RESULT_OK reply reloads the list.
 * gpsTask runs right after onCreate and then reschedules itself on mHandler every gps_space
 * seconds until onDestroy removes it. Uploads need the fine location permission, which onCreate
 * asks for when the gps setting is on.
 */
package com.minetix.server;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minetix.server.adapter.MainAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDConst;
import com.minetix.server.model.Message;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.LogUtils;
import com.minetix.server.utils.SPUtils;

import org.ksoap2.SoapEnvelope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 主界面：已发送的消息
 */
public class MainActivity extends NDActivity {
    /**
     * Both the new button and a list tap use this code, so either path reloads the list on
     * RESULT_OK.
     */
    private static final int REQUEST_SEND = 100;          //发送消息

    private ListView mLvListListView;
    /**
     * The adapter holds this same list, so loadMessages refills it in place instead of replacing
     * it.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private MainAdapter adapter;
    /**
     * Created with the activity on the main thread, so gpsTask runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    // Sends this device's last known position every gps_space seconds while the gps setting is on.
    private Runnable gpsTask = new Runnable() {
        @Override
        public void run() {
            // A setting that was never saved counts as on.
            if (SPUtils.getInstance().getBoolean("gps", true)) {
                uploadGps();
            }
            // An interval saved empty in settings falls back to the default.
            String space = SPUtils.getInstance().getString("gps_space", "180");
            // The task reschedules itself even while the setting is off, so turning gps on takes
            // effect at the next run; "180" gives 180 × 1000 = 180000 ms.
            mHandler.postDelayed(this, Long.parseLong(TextUtils.isEmpty(space) ? "180" : space) * 1000);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AutoUtils.auto(this);
        mLvListListView = findViewById(R.id.main_lv_list);
        findViewById(R.id.main_tv_new).setOnClickListener(this);
        findViewById(R.id.main_iv_setting).setOnClickListener(this);

        adapter = new MainAdapter(this, messages);
        mLvListListView.setAdapter(adapter);
        mLvListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mAct, SendActivity.class);
                // Message is Serializable, which lets it travel as an Intent extra.
                intent.putExtra("bean", messages.get(position));
                startActivityForResult(intent, REQUEST_SEND);
            }
        });
        loadMessages();

        // The permission result is not awaited here: uploadGps checks the permission on every run
        // and returns until it is granted.
        if (SPUtils.getInstance().getBoolean("gps", true)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        // Posted without delay, so the first upload happens on the next pass of the main loop.
        mHandler.post(gpsTask);
    }

    /**
     * 加载消息，最新的在前；超级用户看到所有人的消息
     */
    private void loadMessages() {
        // Super users get every stored message; others get only the rows whose username column
        // equals the logged-in name.
        List<Message> list = NDApplication.isSuper
                ? DatabaseManager.getInstance().getQueryAll(Message.class)
                : DatabaseManager.getInstance().getList(Message.class, "username", NDApplication.username);
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message m1, Message m2) {
                // send_time is compared as text with m2 first, which gives newest first for
                // fixed-width times such as TimeUtils' yyyy-MM-dd HH:mm:ss.
                return m2.send_time.compareTo(m1.send_time);
            }
        });
        messages.clear();
        messages.addAll(list);
        // Needed because the list changed under the adapter.
        adapter.notifyDataSetChanged();
    }

    private void uploadGps() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Takes the GPS provider's cached fix without asking for a new one; it is null when there
        // has been none, and then nothing is sent.
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            return;
        }
        // Runs on NDSoapUtil's worker thread with longitude before latitude; both callbacks only
        // log, so a failed upload waits for the next interval.
        NDSoapUtil.connect(NDConst.UploadDeviceGPSPos, NDConst.UploadDeviceGPSPos(NDApplication.IMEI,
                location.getLongitude(), location.getLatitude(), location.getAltitude()), new Callback() {
            @Override
            public void onResponse(SoapEnvelope envelope) {
                LogUtils.i("上传位置成功");
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.i("上传位置失败" + error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled send leaves the list as it is.
        if (requestCode == REQUEST_SEND && resultCode == RESULT_OK) {
            loadMessages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the self-rescheduling gpsTask would keep running, and keep a reference to
        // the activity, after it is gone.
        mHandler.removeCallbacks(gpsTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_tv_new:
                startActivityForResult(new Intent(this, SendActivity.class), REQUEST_SEND);
                break;
            case R.id.main_iv_setting:
                ActivityUtils.startActivity(SettingActivity.class);
                break;
            default:
                break;
        }
    }
}
