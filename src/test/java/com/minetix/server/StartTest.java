/*
 * Robolectric tests that drive the login screen and the main list through their views. loginAs
 * builds a new LoginActivity, fills the name and password fields and clicks the login button. save
 * inserts a Message through DatabaseManager, and row renders one adapter position to read its
 * text. Who is logged in is read back from the static NDApplication fields, so each test logs in,
 * or resets those fields, before it checks them.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1 and 2: log in, and the main screen's list and controls. */
public class StartTest extends AppTest {

    /**
     * Builds a new LoginActivity on each call, so every login starts from empty fields; the
     * activity is returned so callers can check the intent it started or reuse its fields.
     */
    private static Activity loginAs(String name, String password) {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_edit_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    /**
     * The Message is returned so a caller can compare its id with the Message the app later passes
     * on, as the conversation test does with the "bean" extra.
     */
    private static Message save(String username, String msg, String time) {
        Message m = message(0, username, msg, time);
        DatabaseManager.getInstance().insert(m);
        return m;
    }

    /**
     * Asks the adapter for a new view at the position, with no recycled view, and reads its
     * content TextView, so the text is what the list would show, including any sender prefix.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.item_main_tv_content)).getText().toString();
    }

    @Test
    public void freshInstallSuperUserLogsIn() {
        // Clears the static login state first, so the checks below show that this login set it and
        // not an earlier test.
        NDApplication.username = null;
        NDApplication.isSuper = false;
        // On a new database, admin with 123456 is accepted as the super user.
        Activity login = loginAs("admin", "123456");
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login both starts MainActivity and finishes the login screen.
        assertTrue(login.isFinishing());
        assertEquals("admin", NDApplication.username);
        assertTrue(NDApplication.isSuper);
        // The database is opened at the version its config gives.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(login.getDatabasePath("nd_server.db").getPath(), null, 0);
        assertEquals(2, db.getVersion());
        db.close();
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() {
        // An empty name gets the same toast as an empty password, which is checked next by
        // clearing only the password field.
        Activity login = loginAs("", "123456");
        assertEquals("用户名或密码不能为空", toast());
        ((EditText) login.findViewById(R.id.login_edit_name)).setText("admin");
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText("");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("用户名或密码不能为空", toast());
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText("654321");
        login.findViewById(R.id.login_btn_login).performClick();
        // A wrong password gets its own message, and none of the three attempts starts another
        // activity.
        assertEquals("用户名或密码错误", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userSeesOwnMessagesNewestFirstAndSuperUserSeesAllWithSender() {
        // One message by admin and two by zhang, each a day apart, so the expected order follows
        // the times: 晚 (01-03), then 中 (01-02), then 早 (01-01).
        save("admin", "早", "2026-01-01 08:00:00");
        save("zhang", "中", "2026-01-02 12:00:00");
        save("zhang", "晚", "2026-01-03 20:00:00");
        Robolectric.setupActivity(LoginActivity.class);
        addUser("zhang", "pw");
        loginAs("zhang", "pw");
        assertFalse(NDApplication.isSuper);
        ListView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.main_lv_list);
        // The plain user sees only their own two rows, with the newest first and no sender prefix.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("晚", row(list, 0));
        assertEquals("中", row(list, 1));

        // Logging in again as admin switches the static state, so a new MainActivity shows all
        // three rows with "sender：" before each text; 早 is the oldest and comes last, at position
        // 2.
        loginAs("admin", "123456");
        list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.main_lv_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("zhang：晚", row(list, 0));
        assertEquals("admin：早", row(list, 2));
    }

    @Test
    public void rowsOpenTheirConversationAndTheListIsFreshAfterASend() {
        Message old = save("admin", "旧", "2026-01-01 08:00:00");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(main);
        ListView list = main.findViewById(R.id.main_lv_list);
        // Clicking position 0 opens SendActivity for a result, with that row's Message as the
        // "bean" extra.
        list.performItemClick(null, 0, 0);
        Intent conversation = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SendActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(old.id, ((Message) conversation.getSerializableExtra("bean")).id);

        // The new-message control opens SendActivity with no bean.
        main.findViewById(R.id.main_tv_new).performClick();
        Intent send = shadow.getNextStartedActivityForResult().intent;
        assertNull(send.getSerializableExtra("bean"));
        // The message is saved before the result arrives, so a count of 2 with 新 on top shows that
        // the list reloads from the database on RESULT_OK.
        save("admin", "新", "2026-01-02 08:00:00");
        shadow.receiveResult(send, Activity.RESULT_OK, null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("admin：新", row(list, 0));

        // The settings icon opens SettingActivity.
        main.findViewById(R.id.main_iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
