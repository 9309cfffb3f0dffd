/*
 * Drives the screens that reach a DispatchServer, started on a free port for each test through
 * AppTest, and also calls that server directly as another terminal would. call() turns
 * NDSoapUtil.connect's callback into a CompletableFuture with a ten-second limit, which lets a
 * test set up server state or read it back. Server replies arrive off the UI thread and reach
 * views only when the main looper runs, so tests wait with waitFor and waitForPost before checking
 * lists. Holding the server's monitor while an activity is built keeps the reply back until the
 * screen is up, which lets a test see the empty list first.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDConst;
import com.minetix.server.model.Message;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.socket.tool.SoapEnvelopeUtil;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.TimeUtils;

import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Jobs that talk to the dispatch server: pick devices, send, states, detail, update check, GPS. */
public class ServerJobsTest extends AppTest {
    /**
     * Each entry is id, name and flag; D1 and D3 carry 1 and show the online mark, D2 carries 0
     * and does not.
     */
    private static final String D1 = "860000000000001:一号机:1", D2 = "860000000000002:二号机:0",
            D3 = "860000000000003:三号机:1";
    private static final String I1 = "860000000000001", I2 = "860000000000002", I3 = "860000000000003";

    @Test
    public void pickDevicesShowsOnlineMarksKeepsLastPickAndHandsBackIdsAndNames() throws Exception {
        // A first run with one device fills the list; that server is then replaced by one listing
        // three devices.
        startServer(1, D1);
        ListView one = Robolectric.setupActivity(ContactsActivity.class).findViewById(R.id.contacts_lv_list);
        waitFor(() -> one.getAdapter().getCount() == 1);
        server.stop();

        startServer(1, D1, D2, D3);
        Activity a;
        synchronized (server) { // the stand-in answers once the screen is up
            a = Robolectric.buildActivity(ContactsActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("devices", I2)).setup().get();
        }
        ListView list = a.findViewById(R.id.contacts_lv_list);
        TextView hint = a.findViewById(R.id.contacts_tv_hint);
        // The reply reaches the list only on the UI thread.
        waitForPost();
        // Before the looper runs the posted reply, the list is still empty.
        assertEquals(0, list.getAdapter().getCount());
        // The hint counts ticked rows; I2, passed in the devices extra, comes back ticked.
        waitFor(() -> hint.getText().toString().equals("已选择   1人"));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_contact_list_online).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.item_contact_list_online).getVisibility());
        assertEquals("二号机", ((TextView) row(list, 1).findViewById(R.id.item_contact_list_name)).getText().toString());
        assertEquals("[false, true, false]", ticks(list));

        // Tapping a row toggles its tick, and the select-all box ticks every row and then clears
        // them all.
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("[false, true, true]", ticks(list));
        assertEquals("已选择   2人", hint.getText().toString());
        CheckBox all = a.findViewById(R.id.contacts_cb_check);
        all.performClick();
        assertEquals("[true, true, true]", ticks(list));
        assertEquals("已选择   3人", hint.getText().toString());
        all.performClick();
        assertEquals("[false, false, false]", ticks(list));
        assertEquals("已选择   0人", hint.getText().toString());

        // Rows 2 and then 0 are ticked, yet the result lists I1 before I3: ids and names follow
        // list order, not tap order.
        list.performItemClick(row(list, 2), 2, 2);
        list.performItemClick(row(list, 0), 0, 0);
        a.findViewById(R.id.contacts_iv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(I1 + "," + I3, shadowOf(a).getResultIntent().getStringExtra("devices"));
        assertEquals("一号机,三号机", shadowOf(a).getResultIntent().getStringExtra("devices_name"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void sendTextRefusesBadInputStoresServerIdAndFailsWithoutServer() throws Exception {
        startServer(1, D1, D2);
        SendActivity a = Robolectric.setupActivity(SendActivity.class);
        EditText edit = a.findViewById(R.id.send_edit_msg);
        View send = a.findViewById(R.id.send_iv_send);
        edit.setText("你好");
        send.performClick();
        // With no device chosen, sending is refused before any length check.
        assertEquals("发送设备不能为空，请选择", toast());

        a.findViewById(R.id.send_iv_group).performClick();
        // The contacts screen is built from the intent passed to startActivityForResult, all
        // devices are ticked there and its result intent is fed back to the send screen.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
        ListView list = contacts.findViewById(R.id.contacts_lv_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        contacts.findViewById(R.id.contacts_cb_check).performClick();
        contacts.findViewById(R.id.contacts_iv_confirm).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("一号机,二号机", ((TextView) a.findViewById(R.id.send_tv_group)).getText().toString());

        // An empty text and 201 characters are both refused, so nothing is stored; 200 characters
        // are accepted below.
        for (String bad : new String[]{"", "x".repeat(201)}) {
            ShadowToast.reset();
            edit.setText(bad);
            send.performClick();
            assertEquals("发送信息的字数应大于0小于200", toast());
        }
        assertTrue(stored().isEmpty());

        String text = "y".repeat(200);
        edit.setText(text);
        send.performClick();
        waitForPost();
        // The new row reaches the list only through the main looper, so right after the post it is
        // still empty.
        assertEquals(0, a.<ListView>findViewById(R.id.send_lv_list).getAdapter().getCount());
        waitFor(() -> stored().size() == 1);
        Message m = stored().get(0);
        assertEquals(text, m.msg);
        assertEquals("admin", m.username);
        assertEquals(I1 + "," + I2, m.devices);
        assertEquals("一号机,二号机", m.devices_name);
        // A successful send clears the field and sets RESULT_OK on the send screen.
        waitFor(() -> edit.getText().length() == 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The server then reports state 1 for both chosen devices.
        assertEquals(I1 + ":一号机:1," + I2 + ":二号机:1", call(NDConst.GetMessageState, NDConst.GetMessageState(m.id)));

        server.stop();
        // Clearing the field keeps AppTest's @After from stopping the server twice; the next send
        // fails, toasts and stores no new row.
        server = null;
        edit.setText("再发一次");
        send.performClick();
        waitForToast("发送消息失败，请检查网络是否正常，否则请联系管理员。");
        assertEquals(1, stored().size());
    }

    @Test
    public void openingConversationShowsEachMessagesStateAsDot() throws Exception {
        startServer(1, D1, D2);
        // Three messages are sent through the server as another session would, and only two of
        // them get device states.
        int reached = serverMessage(), failed = serverMessage(), waiting = serverMessage();
        call(NDConst.SetMessageState, NDConst.SetMessageState(reached, I1, 3));
        call(NDConst.SetMessageState, NDConst.SetMessageState(reached, I2, 4));
        call(NDConst.SetMessageState, NDConst.SetMessageState(failed, I2, 5));
        Message bean = null;
        // Local rows reuse the server ids; the last bean opens the conversation, which lists all
        // three.
        for (int id : new int[]{reached, failed, waiting}) {
            bean = message(id, "admin", "消息" + id, TimeUtils.getNowString());
            DatabaseManager.getInstance().insert(bean);
        }
        SendActivity a = Robolectric.buildActivity(SendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendActivity.class).putExtra("bean", bean)).setup().get();
        ListView list = a.findViewById(R.id.send_lv_list);
        assertEquals(3, list.getAdapter().getCount());
        // The test expects states 3 and 4 to show the success dot, 5 the failed dot, and no state
        // the unknown dot.
        waitFor(() -> dot(list, 2) == R.drawable.shape_send_status_unknow);
        assertEquals(R.drawable.shape_send_status_success, dot(list, 0));
        assertEquals(R.drawable.shape_send_status_failed, dot(list, 1));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_send_iv_status).getVisibility());
    }

    @Test
    public void detailShowsReceiverStatesAndCancelsOrResends() throws Exception {
        startServer(1, D1, D2);
        int id = serverMessage();
        // I2 gets state 5, while I1 keeps the state the send gave it.
        call(NDConst.SetMessageState, NDConst.SetMessageState(id, I2, 5));
        Activity a;
        synchronized (server) { // the stand-in answers once the screen is up
            a = Robolectric.buildActivity(DetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("bean", message(id, "admin", "消息" + id, TimeUtils.getNowString()))).setup().get();
        }
        ListView list = a.findViewById(R.id.detail_lv_list);
        waitForPost();
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("一号机 待发送 取消", describe(list, 0));
        assertEquals("二号机 发送失败 重发", describe(list, 1));

        // The same button cancels a pending device or resends a failed one, and its label changes
        // with the state.
        row(list, 0).findViewById(R.id.item_detail_list_btn_cancel).performClick();
        waitForToast("已取消");
        assertEquals("一号机 已取消 重发", describe(list, 0));
        row(list, 1).findViewById(R.id.item_detail_list_btn_cancel).performClick();
        waitForToast("重新发送成功");
        assertEquals("二号机 待发送 取消", describe(list, 1));
        // The server then holds 6 for the cancelled device and 1 for the resent one.
        assertEquals(I1 + ":一号机:6," + I2 + ":二号机:1", call(NDConst.GetMessageState, NDConst.GetMessageState(id)));
    }

    @Test
    public void checkForUpdateOpensDialogOnlyForNewerVersion() throws Exception {
        // Version 2 on the server opens the update dialog with the notes as its message; version 1
        // only toasts.
        startServer(2);
        Activity a = Robolectric.setupActivity(SettingActivity.class);
        a.findViewById(R.id.setting_tv_check).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("修复若干问题", ((TextView) d.findViewById(android.R.id.message)).getText().toString());

        server.stop();
        startServer(1);
        a.findViewById(R.id.setting_tv_check).performClick();
        waitForToast("已是最新版本");
        // The latest dialog is still the first one, so the up-to-date case opened none.
        assertEquals(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gpsPositionGoesToServerEveryInterval() throws Exception {
        startServer(1);
        // GPS is on with a 30-second interval, the location permission is granted and a last known
        // position is set before MainActivity starts.
        SPUtils.getInstance().put("gps", true);
        SPUtils.getInstance().put("gps_space", "30");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(116.4, 39.9, 50.0));
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> "116.4,39.9,50.0".equals(position()));

        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(117.2, 31.8, 20.5));
        // At 29 seconds the server still has the first position; one more second brings the
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("116.4,39.9,50.0", position());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "117.2,31.8,20.5".equals(position()));
    }

    private static String position() throws Exception {
        // Reads the position the server holds for this device's IMEI, as longitude, latitude and
        // altitude joined by commas.
        return call(NDConst.GetDeviceGPSPos, NDConst.GetDeviceGPSPos(NDApplication.IMEI));
    }

    private static Location location(double lon, double lat, double alt) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAltitude(alt);
        return l;
    }

    private static View row(ListView list, int pos) {
        // A fresh row view from the adapter, so assertions do not depend on the list being laid
        // out.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String ticks(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins the row ticks as "[a, b, c]", the same form List.toString uses.
            s.append(s.length() == 0 ? "[" : ", ").append(((CheckBox) row(list, i).findViewById(R.id.item_contact_list_cb)).isChecked());
        }
        return s.append("]").toString();
    }

    private static int dot(ListView list, int pos) {
        View v = row(list, pos).findViewById(R.id.item_send_iv_status);
        // Returns the resource id the status background was created from, or 0 when the row has no
        // background.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String describe(ListView list, int pos) {
        View r = row(list, pos);
        Button b = r.findViewById(R.id.item_detail_list_btn_cancel);
        // Name, state text and button label, with "-" when the button is not visible.
        return ((TextView) r.findViewById(R.id.item_contact_list_tv_name)).getText() + " "
                + ((TextView) r.findViewById(R.id.item_contact_list_tv_status)).getText() + " "
                + (b.getVisibility() == View.VISIBLE ? b.getText() : "-");
    }

    private static List<Message> stored() {
        return DatabaseManager.getInstance().getQueryAll(Message.class);
    }

    /** A message to both devices as sent to the server by another session; returns its id. */
    private static int serverMessage() throws Exception {
        // The server replies with the new message's id as text.
        return Integer.parseInt(call(NDConst.SendMessage, NDConst.SendMessage("消息", "txt", I1 + "," + I2)));
    }

    /** Calls the server as a terminal would and returns the reply's text. */
    private static String call(String method, Map<String, Object> params) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        NDSoapUtil.connect(method, params, new Callback() {
            @Override
            public void onResponse(SoapEnvelope envelope) {
                reply.complete(SoapEnvelopeUtil.getTextFromResponse(envelope));
            }

            @Override
            public void onFailure(Object error) {
                // The error is cast to Throwable; get then throws ExecutionException, or
                // TimeoutException after ten seconds with no reply.
                reply.completeExceptionally((Throwable) error);
            }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }
}
