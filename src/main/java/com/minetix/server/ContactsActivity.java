/*
 * Lets the user pick devices from a list fetched from the server and returns the picks to the
 * caller as comma-joined text. The caller may pass already chosen IMEIs in the "devices" extra,
 * and those devices are ticked when the reply arrives. Taps, the select-all box and the loading of
 * the reply all keep checksum, the number shown in the hint, in step with the ticked rows. Back
 * returns RESULT_CANCELED, and confirm returns RESULT_OK with the IMEIs under "devices" and the
 * names, in the same order, under "devices_name".
 */
package com.minetix.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.adapter.ContactsAdapter;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDConst;
import com.minetix.server.model.Device;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.tool.SoapEnvelopeUtil;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.SoapEnvelope;

/**
 * 终端选择
 */
public class ContactsActivity extends NDActivity {
    private ImageView mIvBackImageView;
    private TextView mTvHintTextView;
    private CheckBox mCbCheckCheckBox;
    private TextView mIvConfirmTextView;
    private ListView mLvListListView;
    private ContactsAdapter adapter;
    private List<Device> devices;
    /**
     * Count of ticked devices: moved by one per tap, set to the list size or to 0 by the
     * select-all box, and raised for each preselected device on load.
     */
    private int checksum = 0; //已选择数量
    /**
     * IMEIs to tick on arrival, split from the "devices" extra; stays null when no extra is given,
     * and then nothing is preselected.
     */
    private List<String> checkedImeis;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        AutoUtils.auto(this);
        mIvBackImageView = findViewById(R.id.contacts_iv_back);
        mTvHintTextView = findViewById(R.id.contacts_tv_hint);
        mCbCheckCheckBox = findViewById(R.id.contacts_cb_check);
        mIvConfirmTextView = findViewById(R.id.contacts_iv_confirm);
        mLvListListView = findViewById(R.id.contacts_lv_list);
        mIvBackImageView.setOnClickListener(this);
        mIvConfirmTextView.setOnClickListener(this);
        devices = new ArrayList<>();
        adapter = new ContactsAdapter(ContactsActivity.this, devices);
        mLvListListView.setAdapter(adapter);
        mLvListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device device = devices.get(position);
                // A tap flips the row's tick, and the count moves by one the same way: ticking
                // adds one, unticking takes one away.
                device.ischeck = !device.ischeck;
                devices.set(position, device);
                adapter.notifyDataSetChanged();
                if (device.ischeck) {
                    checksum++;
                } else {
                    checksum--;
                }
                mTvHintTextView.setText("已选择   " + checksum+"人");
            }
        });
        mCbCheckCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every row takes the box state, and the count jumps straight to all rows or none
                // instead of being stepped.
                for (int i = 0; i < devices.size(); i++) {
                    devices.get(i).ischeck = isChecked;
                }
                if (isChecked){
                    checksum= devices.size();
                }else {
                    checksum=0;
                }
                adapter.notifyDataSetChanged();
                mTvHintTextView.setText("已选择   " + checksum+"人");
            }
        });
        String checked = getIntent().getStringExtra("devices");
        if (checked != null) {
            // For example "111,333" yields ["111","333"]; Arrays.asList gives a fixed-size list,
            // which is only read here through contains.
            checkedImeis = Arrays.asList(checked.split(","));
        }
        // The reply is expected as comma-separated "imei:name:online" entries, with online "1"
        // meaning true. A single device comes without a comma; replies without a colon are not parsed.
        NDSoapUtil.connect("GetAllDevices", NDConst.GetAllDevices(NDApplication.IMEI),
                new com.minetix.server.socket.network.Callback() {
            @Override
            public void onResponse(SoapEnvelope response) {
                String responseStr = SoapEnvelopeUtil.getTextFromResponse(response);
                LogUtils.i(responseStr);
                if (TextUtils.isEmpty(responseStr)||!responseStr.contains(":")){
                    return;
                }else {
                    final String[] split = responseStr.split(",");
                    // The list, the count, the hint and the adapter are changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    for (String temp:split){
                        // Fields 0, 1 and 2 hold the IMEI, the name and the online flag. For
                        // "111:Gate:1" the device is marked online, and it is ticked and counted
                        // when "111" was preselected.
                        String[] fields = temp.split(":");
                        Device d = new Device();
                        d.imei = fields[0];
                        d.name = fields[1];
                        if (ContactsActivity.this.checkedImeis != null && ContactsActivity.this.checkedImeis.contains(d.imei)) {
                            d.ischeck = true;
                            checksum++;
                        }
                        d.online = fields[2].equals("1");
                        ContactsActivity.this.devices.add(d);
                    }
                            mTvHintTextView.setText("已选择   " + checksum+"人");
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object reasons) {
                LogUtils.i(reasons);
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_iv_back:
                // Cancelling attaches no Intent, so the caller gets neither "devices" nor
                // "devices_name" back.
                setResult(RESULT_CANCELED);
                ActivityUtils.finishActivity(this);
                break;
            case R.id.contacts_iv_confirm:
                StringBuilder imeis = new StringBuilder();
                StringBuilder names = new StringBuilder();
                // Only ticked rows are collected, in list order, so the IMEI string and the name
                // string line up position by position.
                for (Device d : ContactsActivity.this.devices) {
                    if (d.ischeck) {
                        imeis.append(d.imei).append(",");
                        names.append(d.name).append(",");
                    }
                }
                // Drops the trailing comma: with 111/Gate and 333/Hall ticked, the results are
                // "111,333" and "Gate,Hall". With nothing ticked, both stay empty and are still
                // returned with RESULT_OK.
                if (imeis.length() != 0) {
                    imeis.deleteCharAt(imeis.length() - 1);
                    names.deleteCharAt(names.length() - 1);
                }
                Intent data= new Intent();
                data.putExtra("devices", imeis.toString());
                data.putExtra("devices_name", names.toString());
                setResult(RESULT_OK,data);
                finish();
                break;
            default:
                break;
        }
    }
}
