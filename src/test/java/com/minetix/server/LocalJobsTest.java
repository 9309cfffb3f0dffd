/*
 * Exercises the screens that work on this device alone: each test builds an activity, drives it
 * with clicks, typed dialog fields and the positive button of the latest dialog, then checks the
 * latest toast, the list adapter and the rows kept by DatabaseManager. The helpers share one rule:
 * dialog() is always ShadowDialog's latest dialog, so type and ok act on whatever dialog the last
 * click opened, and must be called in the order the screen opens its dialogs. ok idles the main
 * looper so posted listeners and toasts have run before the next assertion. Only the voice test
 * starts a DispatchServer.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.BackUps;
import com.minetix.server.model.Message;
import com.minetix.server.model.Site;
import com.minetix.server.model.Template;
import com.minetix.server.model.User;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.TimeUtils;
import com.minetix.server.utils.audiomanager.MediaManager;
import com.minetix.server.widget.tagflow.FlowTagLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 to 19 that run on this device: messages' context menu, templates, parameters, users, sites, settings, voice. */
public class LocalJobsTest extends AppTest {

    private static DatabaseManager db() {
        return DatabaseManager.getInstance();
    }

    /**
     * buildActivity(...).setup() runs the activity through create, start, resume and visible, so
     * the returned screen has its views; the tests pass it intents taken from
     * getNextStartedActivity to follow one screen to the next.
     */
    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the latest dialog, framework or support. */
    private static void ok() {
        // getButton(-1) is DialogInterface.BUTTON_POSITIVE; the instanceof picks the framework or
        // the support AlertDialog class, and any other Dialog type ends in a ClassCastException.
        Dialog d = dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(-1)
                : ((android.support.v7.app.AlertDialog) d).getButton(-1)).performClick();
        idle(); // the framework dialog posts its listener
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id is looked up in the latest dialog only, so it must belong to the dialog the last
     * click opened.
     */
    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** The list screens' add button: types name in the new dialog, saves, returns the toast. */
    private static String add(Activity a, String name) {
        // The site and parameter screens use the same add button and name field ids, which lets
        // one helper serve both; an empty name returns the refusal toast instead of the success
        // one.
        a.findViewById(R.id.user_tv_add_user).performClick();
        type(R.id.dialog_add_template_msg, name);
        ok();
        return toast();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.user_lv_list);
    }

    /**
     * A fresh row view is built from the adapter instead of reading a list child, so it works
     * before the list is laid out; the tests click buttons on these rows and see the effect on the
     * list and the database.
     */
    private static View row(Activity a, int pos, int id) {
        ListView l = list(a);
        return l.getAdapter().getView(pos, null, l).findViewById(id);
    }

    /**
     * upId 0 makes a top-level parameter and a parent's id makes it that parent's child; the tests
     * read b.id right after the call, relying on insert to fill it.
     */
    private static BackUps backUp(String name, long upId) {
        BackUps b = new BackUps();
        b.name = name;
        b.up_id = upId;
        db().insert(b);
        return b;
    }

    /**
     * Idling first gives the list its children; getChildAt counts on-screen children, which equals
     * the adapter position while the list is unscrolled. The context menu shows as an AlertDialog
     * and the item index picks the action: in the message test 0 copies and 1 deletes.
     */
    private static void longPressMenu(ListView list, int pos, int item) {
        idle(); // lays the list out
        list.showContextMenuForChild(list.getChildAt(pos));
        shadowOf((AlertDialog) dialog()).clickOnItem(item);
    }

    @Test
    public void longPressCopiesOrDeletesMessage() {
        Message m = message(5, "admin", "列车晚点", TimeUtils.getNowString());
        db().insert(m);
        SendActivity a = open(SendActivity.class, new Intent().putExtra("bean", m));
        ListView list = a.findViewById(R.id.send_lv_list);
        // Item 0 puts the message text on the clipboard and toasts at once, without a confirmation
        // dialog.
        longPressMenu(list, 0, 0);
        assertEquals("复制成功", toast());
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("列车晚点", cb.getPrimaryClip().getItemAt(0).getText().toString());

        // Item 1 asks for confirmation first, so ok() is needed before the row leaves the adapter
        // and the table.
        longPressMenu(list, 0, 1);
        ok();
        assertEquals("删除成功", toast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db().getQueryAll(Message.class).size());
    }

    @Test
    public void templateAsksTimeAndParameterAndRemembersChoice() {
        BackUps dir = backUp("方向", 0);
        backUp("上行", dir.id);
        backUp("下行", dir.id);
        Template t = new Template();
        // {时间} asks for a time and {方向}, the name of a top-level parameter, asks for one of that
        // parameter's children.
        t.content = "{时间}{方向}列车";
        db().insert(t);
        Template plain = new Template();
        plain.content = "全体人员注意安全";
        db().insert(plain);
        SendActivity a = Robolectric.setupActivity(SendActivity.class);
        EditText edit = a.findViewById(R.id.send_edit_msg);
        ListView templates = a.findViewById(R.id.main_lv_template);
        a.findViewById(R.id.send_iv_template).performClick();
        templates.performItemClick(null, 0, 0);
        ((TimePickerDialog) dialog()).updateTime(9, 5);
        ok();
        assertEquals(" 09:05 {方向}列车", edit.getText().toString());
        // The spinner holds the two children of 方向; index 1 is the second one inserted, 下行, which
        // then replaces {方向}.
        Spinner choice = dialog().findViewById(R.id.dialog_site_spinner);
        assertEquals(2, choice.getCount());
        choice.setSelection(1);
        ok();
        assertEquals(" 09:05 下行列车", edit.getText().toString());

        edit.setText("");
        a.findViewById(R.id.send_iv_template).performClick();
        // The second pick confirms the time dialog unchanged, and the parameter dialog then opens
        // with the last choice, 下行, already selected.
        templates.performItemClick(null, 0, 0);
        ok();
        assertEquals("下行", ((Spinner) dialog().findViewById(R.id.dialog_site_spinner)).getSelectedItem());

        edit.setText("");
        a.findViewById(R.id.send_iv_template).performClick();
        // A template without placeholders goes straight into the edit field with no dialog at all.
        templates.performItemClick(null, 1, 1);
        assertEquals("全体人员注意安全", edit.getText().toString());
    }

    @Test
    public void superUserAddsEditsAndDeletesTemplates() {
        backUp("方向", 0);
        TemplateActivity a = Robolectric.setupActivity(TemplateActivity.class);
        a.findViewById(R.id.user_tv_add_user).performClick();
        // One tag for the time placeholder plus one per top-level parameter gives two here; each
        // tap appends its placeholder, so tapping both yields {时间}{方向}.
        FlowTagLayout tags = dialog().findViewById(R.id.template_tag_group);
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        assertEquals("{时间}{方向}", ((TextView) dialog().findViewById(R.id.dialog_add_template_msg)).getText().toString());
        ok();
        assertEquals("添加成功", toast());
        assertEquals("{时间}{方向}", db().getQueryAll(Template.class).get(0).content);

        // Modify reopens the same dialog field for the first row, and delete asks for confirmation
        // before clearing list and table.
        row(a, 0, R.id.item_user_list_modify).performClick();
        type(R.id.dialog_add_template_msg, "{时间}到站");
        ok();
        assertEquals("{时间}到站", db().getQueryAll(Template.class).get(0).content);

        row(a, 0, R.id.item_user_list_delete).performClick();
        ok();
        assertEquals(0, list(a).getAdapter().getCount());
        assertEquals(0, db().getQueryAll(Template.class).size());
    }

    @Test
    public void parametersHaveTwoLevelsAndDeleteTakesChildren() {
        // Names are refused when empty and when already present at the same level.
        BackUpsActivity top = Robolectric.setupActivity(BackUpsActivity.class);
        assertEquals("模板参数不允许为空", add(top, ""));
        assertEquals("添加成功", add(top, "方向"));
        assertEquals("该模板参数已添加", add(top, "方向"));
        add(top, "车站");
        // Tapping a top-level row opens the same activity for that parameter's children, titled
        // with the name plus 设置.
        list(top).performItemClick(null, 0, 0);
        BackUpsActivity dir = open(BackUpsActivity.class, shadowOf(top).getNextStartedActivity());
        assertEquals("方向设置", ((TextView) dir.findViewById(R.id.titlebar_title)).getText().toString());
        add(dir, "上行");
        add(dir, "下行");
        // Duplicates are checked per parent: 上行 is refused twice under 方向 but accepted under 车站.
        assertEquals("该方向已添加", add(dir, "上行"));
        list(top).performItemClick(null, 1, 1);
        BackUpsActivity site = open(BackUpsActivity.class, shadowOf(top).getNextStartedActivity());
        assertEquals("添加成功", add(site, "上行"));
        assertEquals(2, list(dir).getAdapter().getCount());
        // Deleting a child keeps the same name under the other parent.
        row(dir, 0, R.id.item_user_list_delete).performClick();
        ok();
        assertEquals(1, db().getList(BackUps.class, "name", "上行").size());

        // Deleting 方向 also removes its remaining child 下行, leaving 车站 and its child 上行 in insert
        // order, and one row on the top list.
        row(top, 0, R.id.item_user_list_delete).performClick();
        ok();
        List<String> left = new ArrayList<>();
        for (BackUps b : db().getQueryAll(BackUps.class)) {
            left.add(b.name);
        }
        assertEquals(List.of("车站", "上行"), left);
        assertEquals(1, list(top).getAdapter().getCount());
    }

    @Test
    public void superUserManagesUsers() throws Exception {
        User admin = new User();
        admin.name = "admin";
        admin.password = "123456";
        // isSuper 1 marks the administrator, whose row shows neither modify nor delete.
        admin.isSuper = 1;
        db().insert(admin);
        UserActivity a = Robolectric.setupActivity(UserActivity.class);
        assertEquals(View.GONE, row(a, 0, R.id.item_user_list_modify).getVisibility());
        assertEquals(View.GONE, row(a, 0, R.id.item_user_list_delete).getVisibility());

        // Each try is name, password and repeated password: an empty password and a mismatch are
        // refused with a toast, while bob and carl are added, giving three rows.
        String[][] tries = {{"bob", "", "1"}, {"bob", "1", "2"}, {"bob", "1", "1"}, {"carl", "3", "3"}};
        String[] toasts = {"用户或者密码不能为空", "两次密码不一致，请重新输入", null, null};
        for (int i = 0; i < tries.length; i++) {
            a.findViewById(R.id.user_tv_add_user).performClick();
            type(R.id.dialog_add_user_name, tries[i][0]);
            type(R.id.dialog_add_user_pwd, tries[i][1]);
            type(R.id.dialog_add_user_new_pwd, tries[i][2]);
            ok();
            if (toasts[i] != null) {
                assertEquals(toasts[i], toast());
            }
        }
        assertEquals(3, list(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, row(a, 1, R.id.item_user_list_delete).getVisibility());

        // Rows follow insert order, so row 1 is bob and row 2 is carl: bob's password becomes 9
        // and carl is deleted.
        row(a, 1, R.id.item_user_list_modify).performClick();
        type(R.id.dialog_add_user_pwd, "9");
        type(R.id.dialog_add_user_new_pwd, "9");
        ok();
        assertEquals("修改成功", toast());
        row(a, 2, R.id.item_user_list_delete).performClick();
        ok();
        assertEquals("删除成功", toast());

        resetApp(); // a restart: the database is opened again
        // After the reopen, bob logs in with the new password, carl is gone and the list shows
        // admin and bob.
        assertTrue(db().login("bob", "9"));
        assertTrue(db().getUser("carl").isEmpty());
        assertEquals(2, list(Robolectric.setupActivity(UserActivity.class)).getAdapter().getCount());
    }

    @Test
    public void sitesRefuseEmptyAndDuplicateNames() {
        // A site is refused when its name is empty or already stored, and delete after
        // confirmation empties both the list and the table.
        SiteActivity a = Robolectric.setupActivity(SiteActivity.class);
        assertEquals("车站不允许为空", add(a, ""));
        assertEquals("添加成功", add(a, "东站"));
        assertEquals("该车站已添加", add(a, "东站"));
        assertEquals(1, db().getQueryAll(Site.class).size());
        row(a, 0, R.id.item_user_list_delete).performClick();
        ok();
        assertEquals(0, list(a).getAdapter().getCount());
        assertEquals(0, db().getQueryAll(Site.class).size());
    }

    @Test
    public void settingsSavedBySuperUserOnly() {
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        ((EditText) a.findViewById(R.id.setting_edit_domain)).setText("10.0.0.2");
        ((EditText) a.findViewById(R.id.setting_edit_port)).setText("9000");
        ((CheckBox) a.findViewById(R.id.setting_cb_gps)).setChecked(false);
        ((EditText) a.findViewById(R.id.setting_edit_gps_space)).setText("60");
        // Save writes the domain, port, GPS switch and GPS interval to SPUtils and also updates
        // NDSoapUtil at once, as the last assertion checks.
        a.findViewById(R.id.setting_tv_save).performClick();
        assertEquals("保存成功", toast());
        SPUtils sp = SPUtils.getInstance();
        assertEquals("10.0.0.2:9000:60", sp.getString("site") + ":" + sp.getString("port") + ":" + sp.getString("gps_space"));
        assertFalse(sp.getBoolean("gps", true));
        assertEquals("10.0.0.2:9000", NDSoapUtil.domain + ":" + NDSoapUtil.port);

        // For a user who is not super, the server settings, save and the four management entries
        // are hidden and only the own-password entry stays.
        login("bob", false);
        SettingActivity b = Robolectric.setupActivity(SettingActivity.class);
        for (int id : new int[]{R.id.setting_ll_service, R.id.setting_tv_save, R.id.setting_tv_user,
                R.id.setting_tv_template, R.id.setting_tv_backups, R.id.setting_tv_site}) {
            assertEquals(View.GONE, b.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, b.findViewById(R.id.setting_tv_modify).getVisibility());
    }

    @Test
    public void changeOwnPasswordChecksOldAndNew() {
        addUser("admin", "123456");
        Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.setting_tv_modify).performClick();
        String[][] tries = {{"111", "a", "a"}, {"123456", "a", "b"}, {"123456", "a", "a"}};
        String[] toasts = {"原密码错误", "两次新密码不一致，请重新输入", "修改成功"};
        // The same dialog is typed into on each round: a wrong old password and a mismatched new
        // pair each toast and keep it open, and the third round saves and closes it.
        for (int i = 0; i < tries.length; i++) {
            type(R.id.dialog_modify_old_pass, tries[i][0]);
            type(R.id.dialog_modify_new_pass, tries[i][1]);
            type(R.id.dialog_modify_new_check_pass, tries[i][2]);
            ok();
            assertEquals(toasts[i], toast());
        }
        assertFalse(dialog().isShowing());
        assertTrue(db().login("admin", "a"));
    }

    @Test
    public void instructionsPageLoadsItsAsset() throws Exception {
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        s.findViewById(R.id.setting_tv_instruction).performClick();
        InstructionActivity a = open(InstructionActivity.class, shadowOf(s).getNextStartedActivity());
        WebView web = a.findViewById(R.id.instruction_wb_info);
        // The WebView loads the packaged asset URL; reading one byte confirms instruction.html is
        // present among the assets.
        assertEquals("file:///android_asset/instruction.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = a.getAssets().open("instruction.html")) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void exitFinishesEveryOpenActivity() {
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        s.findViewById(R.id.setting_tv_user).performClick();
        UserActivity u = open(UserActivity.class, shadowOf(s).getNextStartedActivity());
        ArrayList<View> exit = new ArrayList<>();
        // The exit entry is found by its text; clicking it finishes the settings screen and the
        // user screen opened from it.
        s.getWindow().getDecorView().findViewsWithText(exit, "退出程序", View.FIND_VIEWS_WITH_TEXT);
        exit.get(0).performClick();
        assertTrue(s.isFinishing());
        assertTrue(u.isFinishing());
    }

    @Test
    public void voiceMessageIsRecordedSentAndPlayed() throws Exception {
        // One online device; openVoice is set so the send screen offers the voice switch.
        startServer(1, "860000000000001:一号机:1");
        NDApplication.openVoice = true;
        SendActivity a = Robolectric.setupActivity(SendActivity.class);
        a.findViewById(R.id.send_iv_group).performClick();
        // The pick result is fed back as ContactsActivity would return it, with the device id and
        // name.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("devices", "860000000000001").putExtra("devices_name", "一号机"));
        a.findViewById(R.id.send_iv_switch).performClick();
        View record = a.findViewById(R.id.send_btn_start_voice);
        assertEquals(View.VISIBLE, record.getVisibility());

        // ACTION_DOWN starts a recording into one voice*.amr file under the app's files directory.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File[] files = a.getFilesDir().listFiles((dir, name) -> name.startsWith("voice") && name.endsWith(".amr"));
        assertEquals(1, files.length);
        // Three known bytes are written so the stored message body can be compared with their
        // Base64 form.
        try (FileOutputStream out = new FileOutputStream(files[0])) {
            out.write(new byte[]{1, 2, 3});
        }
        // ACTION_UP ten milliseconds later ends the recording and starts the send.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView list = a.findViewById(R.id.send_lv_list);
        // The release posts its click to the UI thread, so wait for the stored row instead.
        waitOffLooper(() -> !db().getQueryAll(Message.class).isEmpty());
        // Even after the row is stored and a short pause, the list stays empty because its update
        // waits on the main looper.
        Thread.sleep(100);
        assertEquals(0, list.getAdapter().getCount());
        waitForToast("发送成功");
        Message m = db().getQueryAll(Message.class).get(0);
        // The id 1 comes from the server's first message; the body is the file's bytes in Base64
        // without line breaks.
        assertEquals("1:amr:" + files[0].getAbsolutePath(), m.id + ":" + m.type + ":" + m.filepath);
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP), m.msg);

        // ShadowMediaPlayer needs media info for the file path, here 1000 ms long with no
        // preparation delay, before playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.filepath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_send_tv_msg).performClick();
        assertTrue(MediaManager.isPlaying(m.filepath));
    }
}
