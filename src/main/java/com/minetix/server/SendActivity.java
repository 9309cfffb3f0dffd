/*
 * Composes and sends messages to a chosen device group, from typed text, a filled-in template or a
 * voice recording, and lists the messages already stored for that group. onCreate loads templates
 * and site names from the local database, takes the group from the optional "bean" extra, queries
 * the current user's messages for it, and then asks the server for their states through
 * refreshStatus. Both send paths call NDSoapUtil.connect with "SendMessage". A non-negative reply
 * becomes the new message id, and the message is inserted with status -1 and appended to the list
 * on the UI thread. The fields devices and devices_name hold the current target, which the
 * contacts screen can replace, and neither send path runs while devices is empty.
 */
package com.minetix.server;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.minetix.server.adapter.SendAdapter;
import com.minetix.server.adapter.TemplateAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDConst;
import com.minetix.server.model.Message;
import com.minetix.server.model.Site;
import com.minetix.server.model.Template;
import com.minetix.server.model.User;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.socket.tool.SoapEnvelopeUtil;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.KeyboardUtils;
import com.minetix.server.utils.LogUtils;
import com.minetix.server.utils.TimeUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.utils.audiomanager.MediaManager;
import com.minetix.server.widget.AudioRecorderButton;
import com.minetix.server.widget.TemplateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;

/**
 * Every change to messages is followed by adapter.notifyDataSetChanged, because SendAdapter is
 * built over that same list and the ListView only redraws when notified.
 */
public class SendActivity extends NDActivity {

    /**
     * Passed to startActivityForResult when ContactsActivity is opened, and matched in
     * onActivityResult so that only that screen's result replaces the target devices.
     */
    private static final int REQUEST_CONTACTS = 100;          //通讯录选择

    private ImageView mIvBackImageView;
    private TextView mTvGroupTextView;
    private ImageView mIvGroupImageView;
    private ListView mLvListListView;
    private ListView mLvTemlateListView;
    private ImageView mIvSwitchImageView;
    private EditText mEditMsgEditText;
    private AudioRecorderButton mStartVoiceBtn;
    private ImageView mIvTemplateImageView;
    private TextView mIvSendTextView;

    /**
     * Backs SendAdapter, so list positions here equal ListView positions; the context menu relies
     * on this to find the pressed message.
     */
    private ArrayList<Message> messages;
    private List<Template> templates;
    /**
     * Names of all stored Site rows, handed to TemplateDialog.showSiteDialog as the choices for a
     * template's site.
     */
    private ArrayList<String> sites;
    private SendAdapter adapter;
    /**
     * Target sent with every SendMessage request and stored on each new Message; while it is null
     * or empty both send paths stop with a toast.
     */
    private String devices;
    private String devices_name;
    /**
     * Message passed in as the "bean" extra; only its devices and devices_name are read, to set
     * the target and filter the stored history.
     */
    Message message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        AutoUtils.auto(this);

        mIvBackImageView = findViewById(R.id.send_iv_back);
        mTvGroupTextView = findViewById(R.id.send_tv_group);
        mIvGroupImageView = findViewById(R.id.send_iv_group);
        mLvListListView = findViewById(R.id.send_lv_list);
        mLvTemlateListView = findViewById(R.id.main_lv_template);
        mIvSwitchImageView = findViewById(R.id.send_iv_switch);
        mEditMsgEditText = findViewById(R.id.send_edit_msg);
        mStartVoiceBtn = findViewById(R.id.send_btn_start_voice);
        mIvTemplateImageView = findViewById(R.id.send_iv_template);
        mIvSendTextView = findViewById(R.id.send_iv_send);

        messages = new ArrayList<>();
        templates = new ArrayList<>();
        sites = new ArrayList<>();
        // The template adapter wraps the templates list itself, so rows added to that list show
        // after notifyDataSetChanged without building a new adapter.
        TemplateAdapter templateAdapter = new TemplateAdapter(this, templates, false);
        mLvTemlateListView.setAdapter(templateAdapter);
        List<Template> queryAll = DatabaseManager.getInstance().getQueryAll(Template.class);
        if (queryAll.size() > 0) {
            templates.addAll(queryAll);
            templateAdapter.notifyDataSetChanged();
        }
        // Only the name of each Site is kept; with no rows, sites stays empty and the site dialog
        // gets no choices.
        List<Site> querySite = DatabaseManager.getInstance().getQueryAll(Site.class);
        if (querySite.size() > 0) {
            for (int i = 0; i < querySite.size(); i++) {
                sites.add(querySite.get(i).name);
            }
        }
        adapter = new SendAdapter(this, messages);
        mLvListListView.setAdapter(adapter);


        // The extra is optional; without it devices stays null, the history stays empty and the
        // user must pick a group before sending.
        message = (Message) getIntent().getSerializableExtra("bean");
        if (null != message) {
            devices_name = message.devices_name;
            devices = message.devices;
            mTvGroupTextView.setText(message.devices_name);

            QueryBuilder<Message> mesqb = new QueryBuilder<>(Message.class);
            // The query filters on both the logged-in username and the devices value, so another
            // account's messages to the same group are not shown.
            mesqb.whereEquals("username", NDApplication.username).whereAppendAnd().whereEquals("devices", message.devices);
            ArrayList<Message> query = DatabaseManager.getLiteOrm().query(mesqb);
            messages.addAll(query);
            adapter.notifyDataSetChanged();
            // Scrolls to the last row in query order, which the send paths treat as the newest
            // because they append there.
            mLvListListView.smoothScrollToPosition(messages.size() - 1);
        }

        mIvBackImageView.setOnClickListener(this);
        mIvSwitchImageView.setOnClickListener(this);
        mIvSendTextView.setOnClickListener(this);
        mIvGroupImageView.setOnClickListener(this);
        mIvTemplateImageView.setOnClickListener(this);

        // Voice sending is wired up only when openVoice is set; otherwise the switch button is
        // hidden, so the record button can never be reached.
        if (NDApplication.openVoice) {
            mStartVoiceBtn.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
                @Override
                public void onFinish(float seconds, final String filePath, final String base64) {
                    // With no target, the recording just made is deleted so no unsent audio file
                    // is left behind, and nothing is sent.
                    if (TextUtils.isEmpty(devices)) {
                        File file = new File(filePath);
                        file.delete();
                        ToastUtils.showShort("发送设备不能为空，请选择");
                        return;
                    }
                    // The time is taken before the request, so send_time records when the user
                    // sent it, not when the server answered.
                    final String nowString = TimeUtils.getNowString();
                    // The recording goes to the server as its base64 text with type "amr", in the
                    // same request shape as a text message.
                    NDSoapUtil.connect("SendMessage", NDConst.SendMessage(base64, "amr", devices), new Callback() {
                        @Override
                        public void onResponse(SoapEnvelope response) {
                            String textFromResponse = SoapEnvelopeUtil.getTextFromResponse(response);
                            LogUtils.i("发送信息：" + textFromResponse);
                            if (!TextUtils.isEmpty(textFromResponse)) {
                                // The reply text is read as an integer: a value of 0 or more is
                                // the id the server gave the message, and a negative value means
                                // the send was refused. For example, a reply of "57" yields a
                                // stored message with id 57.
                                int status = Integer.valueOf(textFromResponse);
                                if (status >= 0) {
                                    final Message msg = new Message();
                                    msg.send_time = nowString;
                                    msg.devices = devices;
                                    msg.devices_name = devices_name;
                                    msg.msg = base64;
                                    msg.id = status;
                                    msg.type = "amr";
                                    // Status -1 marks a message whose delivery state is not yet
                                    // known; refreshStatus replaces it with the server's value on
                                    // the next visit.
                                    msg.status = -1;
                                    // The local recording path is kept next to the base64 body in
                                    // the same row.
                                    msg.filepath = filePath;
                                    msg.username = NDApplication.username;
                                    DatabaseManager.getInstance().insert(msg);

                                    // The list and the views are changed inside runOnUiThread, so
                                    // the adapter is only touched from the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            messages.add(msg);
                                            ToastUtils.showShort("发送成功");
                                            mEditMsgEditText.setText("");
                                            adapter.notifyDataSetChanged();
                                            mLvListListView.smoothScrollToPosition(messages.size() - 1);
                                        }
                                    });
                                } else {
                                    ToastUtils.showShort("发送消息失败，请检查网络是否正常，否则请联系管理员。");
                                }
                            } else {
                                ToastUtils.showShort("发送消息失败，请检查网络是否正常，否则请联系管理员。");
                            }
                        }

                        @Override
                        public void onFailure(Object error) {
                            ToastUtils.showShort("发送消息失败，请检查网络是否正常，否则请联系管理员。");
                        }
                    });
                }
            });
            // The switch button toggles between text and voice input and is visible only in this
            // branch, where a recording listener exists.
            mIvSwitchImageView.setVisibility(View.VISIBLE);
        } else {
            mIvSwitchImageView.setVisibility(View.GONE);
        }

        mEditMsgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text swaps the template button for the send button, and empty text
                // swaps them back. The visibility checks make each swap happen once, not on every
                // keystroke.
                if (s.length() > 0 && mIvTemplateImageView.getVisibility() == View.VISIBLE) {
                    mIvTemplateImageView.setVisibility(View.GONE);
                    mIvSendTextView.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && mIvSendTextView.getVisibility() == View.VISIBLE) {
                    mIvTemplateImageView.setVisibility(View.VISIBLE);
                    mIvSendTextView.setVisibility(View.GONE);
                }
            }
        });
        mLvTemlateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes templates directly because the template adapter is built over
                // that same list.
                final Template template = templates.get(position);
                // Placeholders are filled in on a copy, a separate object, so the entry in
                // templates keeps its "{时间}" and can be reused.
                final Template filled = new Template(template);
                final String content = filled.content;
                // The list is hidden before any dialog opens, so it does not stay over the editor.
                mLvTemlateListView.setVisibility(View.GONE);
                // A "{时间}" placeholder opens a time picker first; any other content goes straight
                // to the editor and the site dialog.
                if (content.contains("{时间}")) {
                    TemplateDialog.showTimeDialog(mAct, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                            // Hour and minute are padded to two digits and wrapped in spaces: 9
                            // and 5 become " 09:05 ", which replaces every "{时间}" in the text.
                            String hour, minutes;
                            if (hourOfDay < 10)
                                hour = "0" + hourOfDay;
                            else
                                hour = "" + hourOfDay;
                            if (minute < 10)
                                minutes = "0" + minute;
                            else
                                minutes = "" + minute;

                            filled.content = filled.content.replace("{时间}", " " + hour + ":" + minutes + " ");
                            mEditMsgEditText.setText(filled.content);
                            // The filled text is shown in the editor first; showSiteDialog then
                            // does more only if braces are still left in it.
                            showSiteDialog(filled.content, filled);
                        }
                    });
                } else {
                    mEditMsgEditText.setText(filled.content);
                    showSiteDialog(filled.content, filled);
                }
            }
        });

        // Long-pressing a message row opens the copy/delete menu built in onCreateContextMenu.
        registerForContextMenu(mLvListListView);

        // 刷新当前消息的状态
        refreshStatus(messages);
    }

    /**
     * Item ids for the message context menu. Only Menu_Copy and Menu_Delete are added.
     */
    final int Menu_Copy = 1;
    final int Menu_Delete = 2;
    final int Menu_3 = 3;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, Menu_Copy, 0, "复制");
        menu.add(0, Menu_Delete, 0, "删除");
    }


    /**
     * Fetched from the system on the first copy and reused for later copies.
     */
    private ClipboardManager mClipboard = null;

    //向剪切板粘贴内容
    private void copyToClipboard(String text) {// text为你想复制的内容
        //获取剪贴板管理器：
        if (null == mClipboard) {
            mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("simple text", text);
        // 将ClipData内容放到系统剪贴板里。
        mClipboard.setPrimaryClip(mClipData);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position is a row index into messages, since the list adapter is built over that
        // list.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int pos = menuInfo.position;
        switch (item.getItemId()) {
            // Only "txt" messages can be copied; for voice the msg field holds base64 audio, so a
            // toast is shown instead.
            case Menu_Copy:
                // 复制
                if (messages.get(pos).type.equals("txt")) {
                    String content = messages.get(pos).msg;
                    copyToClipboard(content);
                    ToastUtils.showShort("复制成功");
                } else {
                    ToastUtils.showShort("暂不支持语音复制");
                }
                break;
            case Menu_Delete:
                // 删除
                final Message message = messages.get(pos);
                AlertDialog.Builder b = new AlertDialog.Builder(mAct);//定义一个弹出框对象b
                if ("txt".equals(message.type)) {
                    b.setTitle("是否删除该信息");
                    b.setMessage(messages.get(pos).msg);
                } else {
                    b.setTitle("是否删除该语音信息");
                }
                b.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row is removed from the list by object, then from the database by
                        // its server-assigned id; other rows with that id would be deleted as
                        // well.
                        messages.remove(message);
                        DatabaseManager.getInstance().delete(Message.class, "id", "" + message.id);
                        ToastUtils.showShort("删除成功");
                        adapter.notifyDataSetChanged();
                    }
                });
                b.setNegativeButton("取消", null);//点击取消销毁对话框
                b.setCancelable(false);//用户只能选择，一定要选择一下，没有其他操作。
                b.show();//显示绑定
                break;
        }

        // The superclass result is returned for both handled items as well as for any others.
        return super.onContextItemSelected(item);
    }

    /**
     * 重新请求消息发送的状态，刷新消息状态。
     *
     * @param messages 当前界面上的消息列表
     */
    private void refreshStatus(ArrayList<Message> messages) {
        // Joins the message ids with commas and drops the trailing one: ids 12, 15 and 20 give
        // "12,15,20". An empty list builds nothing, and no request is sent.
        StringBuilder sb = new StringBuilder();
        for (Message msg : messages) {
            sb.append(msg.id).append(",");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
            NDSoapUtil.connect("GetBatchMessageState", NDConst.GetBatchMessageState(sb.toString()), new Callback() {
                @Override
                public void onResponse(SoapEnvelope response) {
                    String textFromResponse = SoapEnvelopeUtil.getTextFromResponse(response);
                    LogUtils.i("刷新状态：" + textFromResponse);
                    if (!TextUtils.isEmpty(textFromResponse)) {
                        // The reply is split on commas into "key:value" entries. The i-th entry's
                        // value after the colon becomes the status of the i-th message, so the
                        // order of entries must match the order of ids sent. For example,
                        // "12:1,15:0" sets message 0 to status 1 and message 1 to status 0.
                        String[] split = textFromResponse.split(",");
                        for (int i = 0; i < split.length; i++) {
                            String s = split[i];
                            String[] fields = s.split(":");
                            Message message = messages.get(i);
                            message.status = Integer.parseInt(fields[1]);
                            messages.set(i, message);
                        }
                        // Statuses are written into the list objects first, and the view is
                        // redrawn afterwards on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                // Failure is ignored, so statuses keep their stored values, -1 for messages never
                // confirmed.
                @Override
                public void onFailure(Object error) {

                }
            });
        }
    }


    /**
     * 选择传播方向和点位
     *
     * @param content  模板内容
     * @param template 模板
     */

    private void showSiteDialog(String content, Template template) {
        // Content needs both "{" and "}" to hold a placeholder; otherwise the editor text is
        // already final and no dialog is shown.
        if (!content.contains("{") || !content.contains("}"))
            return;
        User user = null;
        // The user's saved direction and site prefill the dialog; with no user row both start as
        // empty strings and nothing is saved afterwards.
        List<User> users = DatabaseManager.getInstance().getUser(NDApplication.username);
        String direction = "";
        String site = "";
        if (!users.isEmpty()) {
            user = users.get(0);
            direction = user.direction;
            site = user.site;
        }
        final User finalU = user;
        // The callback puts the final text into the template copy and the editor, and saves the
        // chosen direction and site on the user row so the next dialog starts from them.
        TemplateDialog.showSiteDialog(mAct, content, direction, site, sites, new TemplateDialog.SiteListener() {
            @Override
            public void callback(String direction, String site, String content) {
                template.content = content;
                mEditMsgEditText.setText(template.content);
                if (null != finalU) {
                    finalU.direction = direction;
                    finalU.site = site;
                    DatabaseManager.getInstance().update(finalU);
                }
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaManager is released only when voice is on, matching the only branch where recording
        // was wired up.
        if (NDApplication.openVoice) {
            MediaManager.release();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply replaces the target; cancelling the contacts screen keeps the
        // previous devices and title.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CONTACTS:
                    devices = data.getStringExtra("devices");
                    devices_name = data.getStringExtra("devices_name");
                    mTvGroupTextView.setText(devices_name);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按了模板就必须关闭模板
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mLvTemlateListView.getVisibility() == View.VISIBLE)
            mLvTemlateListView.setVisibility(View.GONE);
        else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_iv_back:
                ActivityUtils.finishActivity(SendActivity.this);
                break;
            case R.id.send_iv_group:
                // The current target is passed along so the contacts screen can start from the
                // present selection.
                Intent intent = new Intent(SendActivity.this, ContactsActivity.class);
                intent.putExtra("devices", devices);
                intent.putExtra("devices_name", devices_name);
                startActivityForResult(intent, REQUEST_CONTACTS);
                break;
            case R.id.send_iv_switch:
                // Voice mode hides the editor, template and send buttons and the keyboard. The
                // switch icon then shows the mode a second tap returns to.
                if (mStartVoiceBtn.getVisibility() == View.GONE) {
                    mEditMsgEditText.setVisibility(View.GONE);
                    mIvTemplateImageView.setVisibility(View.GONE);
                    mIvSendTextView.setVisibility(View.GONE);
                    mStartVoiceBtn.setVisibility(View.VISIBLE);
                    KeyboardUtils.hideSoftInput(this);
                    mIvSwitchImageView.setImageResource(R.mipmap.ic_send_keyword);
                } else {
                    mStartVoiceBtn.setVisibility(View.GONE);
                    mEditMsgEditText.setVisibility(View.VISIBLE);
                    KeyboardUtils.showSoftInput(mEditMsgEditText);
                    // On return to text mode, the template and send buttons follow the same rule
                    // as the TextWatcher, based on the text kept in the editor.
                    if (mEditMsgEditText.getText().length() == 0) {
                        mIvTemplateImageView.setVisibility(View.VISIBLE);
                        mIvSendTextView.setVisibility(View.GONE);
                    } else {
                        mIvTemplateImageView.setVisibility(View.GONE);
                        mIvSendTextView.setVisibility(View.VISIBLE);
                    }

                    mIvSwitchImageView.setImageResource(R.mipmap.ic_send_voice);

                }
                break;
            case R.id.send_iv_template:
                if (mLvTemlateListView.getVisibility() == View.VISIBLE) {
                    mLvTemlateListView.setVisibility(View.GONE);
                } else {
                    // The list is not opened while no templates exist; the toast points the user
                    // to settings.
                    if (templates.isEmpty()) {
                        ToastUtils.showShort("当前暂无模版，请在设置中添加");
                        return;
                    }
                    KeyboardUtils.hideSoftInput(this);
                    mLvTemlateListView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.send_iv_send:
                final String message = mEditMsgEditText.getText().toString();
                if (TextUtils.isEmpty(devices)) {
                    ToastUtils.showShort("发送设备不能为空，请选择");
                    return;
                }
                // Text of 1 to 200 characters is accepted: 200 characters pass, while 0 or 201
                // stop with a toast.
                if (message.length() == 0 || message.length() > 200) {
                    ToastUtils.showShort("发送信息的字数应大于0小于200");
                    return;
                }
                final String nowString = TimeUtils.getNowString();
                // Text goes out with type "txt"; the reply handling below mirrors the voice path,
                // except that no file path is stored.
                NDSoapUtil.connect("SendMessage", NDConst.SendMessage(message, "txt", devices), new Callback() {
                    @Override
                    public void onResponse(SoapEnvelope response) {
                        String textFromResponse = SoapEnvelopeUtil.getTextFromResponse(response);
                        LogUtils.i("发送信息：" + textFromResponse);
                        if (!TextUtils.isEmpty(textFromResponse)) {
                            int status = Integer.valueOf(textFromResponse);
                            if (status >= 0) {
                                final Message msg = new Message();
                                msg.send_time = nowString;
                                msg.devices = devices;
                                msg.devices_name = devices_name;
                                msg.msg = message;
                                msg.id = status;
                                msg.type = "txt";
                                msg.status = -1;
                                msg.username = NDApplication.username;
                                DatabaseManager.getInstance().insert(msg);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messages.add(msg);
                                        mEditMsgEditText.setText("");
                                        adapter.notifyDataSetChanged();
                                        mLvListListView.smoothScrollToPosition(adapter.getCount() - 1);
                                        // Only the text path sets RESULT_OK, telling the screen
                                        // that opened this one that a message was sent.
                                        setResult(RESULT_OK);
                                    }
                                });
                            } else {
                                ToastUtils.showShort("发送消息失败，请检查网络是否正常，否则请联系管理员。");
                            }
                        } else {
                            ToastUtils.showShort("发送消息失败，请检查网络是否正常，否则请联系管理员。");
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        ToastUtils.showShort("发送消息失败，请检查网络是否正常，否则请联系管理员。");
                    }
                });

                break;
        }
    }

}
