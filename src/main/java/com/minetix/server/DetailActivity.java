/*
 * Shows, for one message passed in the "bean" extra, the state reported for each device it was
 * sent to. onCreate builds an empty list and adapter and asks the server with GetMessageState for
 * the message id. The reply is parsed into MessageDetail rows, which are stored in the local
 * database and then shown. When no message is passed, no adapter is set and no request is made,
 * and only the back button works.
 */
package com.minetix.server;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.minetix.server.adapter.DetailAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDConst;
import com.minetix.server.model.Message;
import com.minetix.server.model.MessageDetail;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.tool.SoapEnvelopeUtil;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;

/**
 * 消息详情控制器
 */
public class DetailActivity extends NDActivity {
    private ImageView mIvBackImageView;
    private ListView mLvListListView;
    /**
     * The message passed in; its id and send_time are copied into every detail row.
     */
    private Message msg;
    private List<MessageDetail> details;
    private DetailAdapter adapter;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        AutoUtils.auto(this);
        mIvBackImageView = findViewById(R.id.detail_iv_back);
        mLvListListView = findViewById(R.id.detail_lv_list);
        msg = (Message) getIntent().getExtras().getSerializable("bean");
        mIvBackImageView.setOnClickListener(this);
        if (msg != null) {
            details = new ArrayList<>();
            // The Handler is bound to the UI thread's looper, since it is created here in
            // onCreate.
            adapter = new DetailAdapter(DetailActivity.this, details, msg, new Handler());
            mLvListListView.setAdapter(adapter);
            NDSoapUtil.connect("GetMessageState", NDConst.GetMessageState(msg.id),
                    new com.minetix.server.socket.network.Callback() {
                @Override
                public void onResponse(SoapEnvelope response) {
                    String responseStr = SoapEnvelopeUtil.getTextFromResponse(response);
                    LogUtils.i("获取消息状态："+responseStr);
                    // An empty reply adds no rows and leaves the list empty.
                    if (!TextUtils.isEmpty(responseStr)) {
                        final String[] split = responseStr.split(",");
                        // The rows are added, stored and shown on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        if (split.length>0){
                            for (String temp:split){
                                // Each comma-separated entry holds device id, name and a numeric
                                // state in fields 0, 1 and 2. For "111:Gate:2" the row gets
                                // device_id "111", name "Gate" and type 2, with the message's id
                                // and send time copied in.
                                String[] fields = temp.split(":");
                                MessageDetail d=new MessageDetail();
                                d.device_id=fields[0];
                                d.name=fields[1];
                                d.id=msg.id;
                                d.type=Integer.parseInt(fields[2]);
                                d.send_time=msg.send_time;
                                details.add(d);
                            }
                        }
                        if (details!=null&&!details.isEmpty()){
                            // All rows of the reply are written in one insertOrReplaceAll call
                            // before the list is refreshed.
                            DatabaseManager.getInstance().insertOrReplaceAll(details);
                        }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Object reasons) {

                }
            });
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_iv_back:
                ActivityUtils.finishActivity(this);
                break;
            default:
                break;
        }
    }
}
